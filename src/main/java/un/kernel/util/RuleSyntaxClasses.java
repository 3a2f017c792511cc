package un.kernel.util;

import java.util.Comparator;

/**
 * The tokens of the rule language and the orders in which their lists are
 * searched.  A token list holds objects of class RuleKeyword, RuleFunction
 * and RuleVariable.
 */
public interface RuleSyntaxClasses {

    /**
     * A keyword of the language: its name in the text and its mnemonic in the
     * compiled rule.
     */
    class RuleKeyword {
        public String name;
        public String mnemonic;

        public RuleKeyword(String name, String mnemonic) {
            this.name = name;
            this.mnemonic = mnemonic;
        }
    }

    /**
     * A function: its name and its code, a whole thousand up to 255000.
     */
    class RuleFunction {
        public String name;
        public int code;

        public RuleFunction(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

    /**
     * A variable: its name, its type ('$' text, '%' number) and its code,
     * below 65280.
     */
    class RuleVariable {
        public String name;
        public char type;
        public int code;

        public RuleVariable(String name, char type, int code) {
            this.name = name;
            this.type = type;
            this.code = code;
        }
    }

    /**
     * Orders tokens by name.  Collections.binarySearch passes its String key
     * as the second argument.
     */
    class sortByName implements Comparator {
        public int compare(Object o1, Object o2) {
            return key(o1).compareTo(key(o2));
        }

        String key(Object o) {
            if (o instanceof RuleKeyword) {
                return ((RuleKeyword) o).name;
            } else if (o instanceof RuleFunction) {
                return ((RuleFunction) o).name;
            } else if (o instanceof RuleVariable) {
                return ((RuleVariable) o).name;
            }
            return (String) o;
        }
    }

    /**
     * Orders tokens by their form in the compiled rule: a keyword by its
     * mnemonic, a function or variable by its code as a decimal string.
     * Collections.binarySearch passes its String key as the second argument.
     */
    class sortByCode extends sortByName {
        String key(Object o) {
            if (o instanceof RuleKeyword) {
                return ((RuleKeyword) o).mnemonic;
            } else if (o instanceof RuleFunction) {
                return String.valueOf(((RuleFunction) o).code);
            } else if (o instanceof RuleVariable) {
                return String.valueOf(((RuleVariable) o).code);
            }
            return (String) o;
        }
    }
}
