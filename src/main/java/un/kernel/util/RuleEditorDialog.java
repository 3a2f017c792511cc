package un.kernel.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The dialog in which the rule of a RuleTextPane is edited.  It edits a copy
 * of the pane; OK compiles the copy and, when the rule is valid, puts its
 * text back into the pane and closes, while an invalid rule stays open with
 * the error marked.  Cancel closes without a change.
 */
public class RuleEditorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final RuleTextPane pane;
    protected final RuleTextPane copy;
    protected final JButton okButton = new JButton("OK");

    public RuleEditorDialog(RuleTextPane pane) {
        this.pane = pane;
        setTitle("Rule editor");
        copy = pane.clone();
        copy.setEnabledForEditing(true);
        JScrollPane scrollPane = new JScrollPane(copy);
        scrollPane.setPreferredSize(new Dimension(480, 240));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JButton cancelButton = new JButton("Cancel");
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copy.parseText();
                if (copy.getError() == 0) {
                    RuleEditorDialog.this.pane.setText(copy.getText());
                    setVisible(false);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        pack();
    }

    /**
     * Loads the pane's current text into the copy before the dialog is shown.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            copy.setText(pane.getText());
            setLocationRelativeTo(pane);
        }
        super.setVisible(visible);
    }

    /**
     * Moves the focus from the pane to the next component.
     */
    public void forcePageToFocusNextComponent() {
        pane.transferFocus();
    }
}
