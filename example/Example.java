/*
 * Builds one window holding a FileListPanel above a RuleTextPane, with a Compile button at the
 * bottom. The panel's array-valued property changes and each compile result are printed to
 * standard output. The pane knows the keywords put in by AbstractParserEnvironment plus the
 * functions and variables that Environment adds. The RuleEditorDialog is built from the finished
 * pane because its constructor clones that pane.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import un.asygate.mmutils.client.FileListPanel;
import un.kernel.util.AbstractParserEnvironment;
import un.kernel.util.RuleEditorDialog;
import un.kernel.util.RuleTextPane;

/**
 * Shows both controls as a caller uses them. Started from the project folder after the build:
 * java -cp target/classes example/Example.java
 */
public class Example {

    /** The functions and variables that rules may use. */
    static class Environment extends AbstractParserEnvironment {
        /**
         * tokenList is a raw ArrayList, so each add is an unchecked call.
         */
        @SuppressWarnings("unchecked")
        Environment() {
            // Runs after the base constructor has added the keywords, so these tokens join the
            // same list. Function codes step by whole thousands, as RuleFunction describes.
            tokenList.add(new RuleFunction("MAX", 1000));
            tokenList.add(new RuleFunction("ROUND", 2000));
            // Per RuleVariable, '%' marks a number variable and '$' a text one; each variable gets
            // its own small code.
            tokenList.add(new RuleVariable("TOTAL", '%', 1));
            tokenList.add(new RuleVariable("COUNT", '%', 2));
            tokenList.add(new RuleVariable("LABEL", '$', 3));
            tokenList.add(new RuleVariable("NAME", '$', 4));
        }
    }

    public static void main(String[] args) {
        // Every Swing component is created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FileListPanel files = new FileListPanel();
                files.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        // Keeps only the panel's file events, whose new value is the params array;
                        // other property changes are skipped.
                        if (e.getNewValue() instanceof Object[]) {
                            System.out.println(e.getPropertyName() + " " + Arrays.toString((Object[]) e.getNewValue()));
                        }
                    }
                });

                // Declared final so the Compile listener can capture it.
                final RuleTextPane rule = new RuleTextPane(new Environment());
                // The dialog clones the pane here, but it reloads the copy from the pane's text
                // each time it is shown, so the setText below still reaches it.
                rule.setEditorDialog(new RuleEditorDialog(rule));
                rule.setText("IF TOTAL > 100 THEN LABEL = \"high\" ; ELSE LABEL = \"low\" ; ENDIF ;");
                JButton compile = new JButton("Compile");
                compile.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // A getError of 0 means the rule compiled, the same test the dialog's OK
                        // button uses.
                        byte[] bytes = rule.parseText();
                        System.out.println("error " + rule.getError() + ", bytes " + Arrays.toString(bytes));
                        System.out.println(rule.decodeRule(bytes));
                    }
                });

                JFrame frame = new JFrame("Example");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // Two rows give the list and the rule pane equal halves.
                JPanel controls = new JPanel(new GridLayout(2, 1));
                controls.add(files);
                controls.add(new JScrollPane(rule));
                // Goes to the centre of the content pane's default BorderLayout, leaving the south
                // for the button.
                frame.getContentPane().add(controls);
                frame.getContentPane().add(compile, BorderLayout.SOUTH);
                frame.setSize(520, 480);
                frame.setVisible(true);
            }
        });
    }
}
