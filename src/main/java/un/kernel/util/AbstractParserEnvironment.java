package un.kernel.util;

import java.util.ArrayList;

/**
 * The tokens a RuleTextPane knows.  This class puts in the keywords of the
 * language, which the rule grammar depends on; a subclass adds its own
 * functions and variables to tokenList.
 */
public abstract class AbstractParserEnvironment implements RuleSyntaxClasses {

    protected ArrayList tokenList = new ArrayList();

    public AbstractParserEnvironment() {
        String[][] keywords = {
            {"IF", "I"}, {"THEN", "T"}, {"ELSE", "E"}, {"ENDIF", "N"},
            {";", ":"}, {"AND", "&"}, {"OR", "|"}, {"NOT", "!"}, {"<>", "!="},
            {"=", "="}, {"<", "<"}, {">", ">"}, {"<=", "<="}, {">=", ">="},
            {"+", "+"}, {"-", "-"}, {"*", "*"}, {"/", "/"},
            {"(", "("}, {")", ")"}, {",", ","}
        };
        for (int i = 0; i < keywords.length; i++) {
            tokenList.add(new RuleKeyword(keywords[i][0], keywords[i][1]));
        }
    }

    public ArrayList getTokenList() {
        return tokenList;
    }
}
