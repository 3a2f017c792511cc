package un.kernel.util;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * The document of a RuleTextPane.  Text inserted into it takes the pane's
 * "Normal" style, so a word marked as an error does not colour what is typed
 * next, and it shows the popup table from which functions, variables and
 * keywords are inserted.
 */
public class RuleSyntaxDocument extends DefaultStyledDocument implements RuleSyntaxClasses {
    private static final long serialVersionUID = 1L;

    public final ArrayList allKeywords;	// the tokens the popup table lists
    private final RuleTextPane pane;
    private EditorPopupTable popup;

    public RuleSyntaxDocument(RuleTextPane pane, ArrayList tokenList) {
        this.pane = pane;
        allKeywords = tokenList;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offs, str, getStyle("Normal"));
    }

    public void setPopupMenu(EditorPopupTable popup) {
        this.popup = popup;
    }

    public boolean isPopupVisible() {
        return popup != null && popup.isVisible();
    }

    public void showFunctionPopup(Point p) {
        popup.show(RuleFunction.class, pane, p);
    }

    public void showVariablePopup(Point p) {
        popup.show(RuleVariable.class, pane, p);
    }

    public void showKeywordPopup(Point p) {
        popup.show(RuleKeyword.class, pane, p);
    }
}
