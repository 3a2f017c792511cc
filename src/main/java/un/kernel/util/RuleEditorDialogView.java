package un.kernel.util;

/**
 * A RuleEditorDialog that only shows the rule: the text cannot be changed and
 * there is no OK.
 */
public class RuleEditorDialogView extends RuleEditorDialog {
    private static final long serialVersionUID = 1L;

    public RuleEditorDialogView(RuleTextPane pane) {
        super(pane);
        copy.setEditable(false);
        okButton.setVisible(false);
    }
}
