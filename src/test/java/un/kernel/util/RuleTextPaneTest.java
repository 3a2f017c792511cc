/*
 * Tests a rule editor pane against a small parser environment. They cover compiling rule text to
 * bytes and decoding it back, red marking and selection of errors, error codes, inserting names
 * from a popup, the edit and view dialogs, Tab focus and cloning. Each test runs its Swing work
 * through edt, which carries failures back to the JUnit thread. Every test instance gets a fresh
 * pane and frame, and the frame is disposed after each test.
 */
package un.kernel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Test;

public class RuleTextPaneTest {

    /**
     * Gives the parser one function and two variables; the rule texts below use only these names,
     * so any other word, such as COUNT, is unknown.
     */
    static class Environment extends AbstractParserEnvironment {
        Environment() {
            tokenList.add(new RuleFunction("MAX", 1000));
            tokenList.add(new RuleVariable("TOTAL", '%', 1));
            // Code 50100 is stored as the bytes C4 B4, a valid UTF-8 pair
            tokenList.add(new RuleVariable("LABEL", '$', 50100));
        }
    }

    private final RuleTextPane pane = new RuleTextPane(new Environment());
    private final JFrame frame = new JFrame();

    @After
    public void dispose() {
        // Frees the frame that show made visible, so windows from one test do not pile up across
        // tests.
        frame.dispose();
    }

    /**
     * The tests expect 0 on success, 1 for an unknown word, a parser stop or a lexer error, 2 for
     * a type mismatch and 3 for a bad assignment target.
     */
    private int compile(String text) {
        pane.setText(text);
        pane.parseText();
        return pane.getError();
    }

    /**
     * Checks only the first occurrence of word, taking the foreground of the character element at
     * its start; in "TOTAL = 1 + ;" the single ";" is therefore the one tested.
     */
    private boolean isRed(RuleTextPane pane, String word) {
        int pos = pane.getText().indexOf(word);
        return StyleConstants.getForeground(
                pane.getStyledDocument().getCharacterElement(pos).getAttributes()) == Color.RED;
    }

    /**
     * Depth-first search that returns the first component of the given type whose button text
     * matches; a non-null text is only valid for AbstractButton types, because of the cast.
     */
    public static Component find(Container c, Class type, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return child;
            }
            // Descends into every container, including one that matched the type but not the text.
            Component found = (child instanceof Container) ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public interface Block {
        void run() throws Exception;
    }

    /** Runs the block on the event dispatch thread and throws what it throws. */
    public static void edt(final Block block) throws Throwable {
        // A one-element array lets the lambda hand its throwable out, since it cannot assign a
        // local variable.
        final Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                block.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        // invokeAndWait blocks until the block ends, so the throwable is rethrown here and a
        // failed assertion fails the test instead of being lost on the event thread.
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    private void show(Component c) {
        // FlowLayout keeps the pane at its preferred size; a visible frame is needed for the
        // popup, mouse and focus tests.
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(c);
        frame.setSize(400, 300);
        frame.setVisible(true);
    }

    @Test
    public void compilesAndDecodesBackToIndentedText() throws Throwable {
        edt(() -> {
            pane.setText("IF TOTAL > 100 THEN LABEL = \"high\" ; ELSE LABEL = \"low\" ; ENDIF ;");
            byte[] rule = pane.parseText();
            assertEquals(0, pane.getError());
            // Each statement under THEN or ELSE is decoded on its own line, indented four spaces.
            assertEquals("IF TOTAL > 100 THEN\n    LABEL = \"high\" ;\nELSE\n    LABEL = \"low\" ;\nENDIF ;\n",
                    pane.decodeRule(rule));
            // Stored bytes may end with a number.
            assertEquals("TOTAL = 5 ", pane.decodeRule(new byte[] {'%', 1, 1, '=', '5'}));
        });
    }

    @Test
    public void marksAnUnknownWord() throws Throwable {
        edt(() -> {
            assertEquals(1, compile("TOTAL = COUNT ;"));
            assertTrue(isRed(pane, "COUNT"));
            // Besides colouring it red, the error mark selects the unknown word.
            assertEquals("COUNT", pane.getSelectedText());
            // what is typed over the mark is not red
            pane.setEnabledForEditing(true);
            pane.replaceSelection("X");
            assertFalse(isRed(pane, "X"));
        });
    }

    @Test
    public void marksWhereTheParserStops() throws Throwable {
        edt(() -> {
            // The parser stops at ";" where an operand is due, so only that token is red.
            assertEquals(1, compile("TOTAL = 1 + ;"));
            assertTrue(isRed(pane, ";"));
            assertFalse(isRed(pane, "1"));
            // an unterminated string is an error of the lexer
            assertEquals(1, compile("LABEL = \"abc ;"));
        });
    }

    @Test
    public void checksTypes() throws Throwable {
        edt(() -> {
            // Assigning a string to TOTAL, a non-boolean condition and arithmetic on LABEL are
            // each type errors.
            assertEquals(2, compile("TOTAL = \"abc\" ;"));
            assertEquals(2, compile("IF TOTAL + 1 THEN TOTAL = 1 ; ENDIF ;"));
            assertEquals(2, compile("TOTAL = LABEL * 2 ;"));
            // a function's result fits anywhere
            assertEquals(0, compile("LABEL = MAX ( TOTAL , 2 ) ; TOTAL = - MAX ( ) ;"));
        });
    }

    @Test
    public void refusesToAssignToAnythingButAVariable() throws Throwable {
        edt(() -> {
            // The left side is an expression, not a variable, which gives code 3.
            assertEquals(3, compile("TOTAL + 1 = 2 ;"));
        });
    }

    @Test
    public void insertsANameFromThePopup() throws Throwable {
        edt(() -> {
            pane.setEnabledForEditing(true);
            show(pane);
            pane.setText("TOTAL = ");
            pane.setCaretPosition(8);
            // Fetches the action bound to Ctrl+2 while focused and fires it directly with a null
            // event, opening the name popup at the caret.
            pane.getActionMap().get(pane.getInputMap(JComponent.WHEN_FOCUSED).get(
                    KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.CTRL_MASK))).actionPerformed(null);
            RuleSyntaxDocument doc = (RuleSyntaxDocument) pane.getDocument();
            assertTrue(doc.isPopupVisible());
            Component popup = null;
            // Scans the open windows in order until one holds the popup table.
            for (int i = 0; popup == null; i++) {
                popup = find(Window.getWindows()[i], EditorPopupTable.class, null);
            }
            JTable table = (JTable) find((Container) popup, JTable.class, null);
            // Row 1 is chosen; the expected text shows that it inserts TOTAL at the caret, after
            // which the popup closes.
            table.changeSelection(1, 0, false, false);
            table.getActionMap().get("chooseName").actionPerformed(null);
            assertEquals("TOTAL = TOTAL", pane.getText());
            assertFalse(doc.isPopupVisible());
        });
    }

    @Test
    public void editsInTheDialog() throws Throwable {
        edt(() -> {
            pane.setText("TOTAL = 1 ;");
            RuleEditorDialog dialog = new RuleEditorDialog(pane);
            pane.setEditorDialog(dialog);
            show(pane);
            // A double click (click count 2) at (5, 5) opens the edit dialog on a copy of the
            // rule.
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            assertTrue(dialog.isVisible());
            RuleTextPane copy = (RuleTextPane) find(dialog.getContentPane(), RuleTextPane.class, null);
            assertEquals("TOTAL = 1 ;", copy.getText());

            copy.setText("TOTAL = COUNT ;");
            ((JButton) find(dialog.getContentPane(), JButton.class, "OK")).doClick();
            // OK with an error keeps the dialog open and marks the word in the copy rather than in
            // the pane.
            assertTrue(dialog.isVisible());
            assertTrue(isRed(copy, "COUNT"));

            copy.setText("TOTAL = 2 ;");
            ((JButton) find(dialog.getContentPane(), JButton.class, "OK")).doClick();
            // Valid text closes the dialog and writes the copy's text back to the pane.
            assertFalse(dialog.isVisible());
            assertEquals("TOTAL = 2 ;", pane.getText());

            // A typed key goes to the pane's first key listener, which opens the dialog instead of
            // editing in place.
            pane.getKeyListeners()[0].keyTyped(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
            assertTrue(dialog.isVisible());
            copy.setText("TOTAL = 3 ;");
            ((JButton) find(dialog.getContentPane(), JButton.class, "Cancel")).doClick();
            assertFalse(dialog.isVisible());
            // Cancel closes the dialog and leaves the pane's text as it was.
            assertEquals("TOTAL = 2 ;", pane.getText());
            dialog.dispose();
        });
    }

    @Test
    public void viewDialogOnlyShowsTheRule() throws Throwable {
        edt(() -> {
            pane.setText("TOTAL = 1 ;");
            RuleEditorDialogView dialog = new RuleEditorDialogView(pane);
            pane.setEditorDialogView(dialog);
            pane.getKeyListeners()[0].keyTyped(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
            assertTrue(dialog.isVisible());
            RuleTextPane copy = (RuleTextPane) find(dialog.getContentPane(), RuleTextPane.class, null);
            assertEquals("TOTAL = 1 ;", copy.getText());
            // The view dialog shows a read-only copy and hides its OK button.
            assertFalse(copy.isEditable());
            assertFalse(find(dialog.getContentPane(), JButton.class, "OK").isVisible());
            dialog.dispose();
        });
    }

    @Test
    public void tabMovesTheFocusOn() throws Throwable {
        final JButton next = new JButton("next");
        edt(() -> {
            pane.setText("TOTAL = 1 ;");
            pane.setEditorDialog(new RuleEditorDialog(pane));
            frame.getContentPane().add(next);
            show(pane);
            pane.requestFocusInWindow();
        });
        // Focus arrives asynchronously, so the test polls off the event thread for up to 5 seconds
        // (50 × 100 ms).
        for (int i = 0; i < 50 && !pane.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        edt(() -> {
            // Both the press and the typed event are sent; the unchanged text afterwards shows the
            // Tab was not inserted but moved the focus on to the next button.
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
            pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\t'));
        });
        for (int i = 0; i < 50 && !next.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        edt(() -> {
            assertTrue(next.isFocusOwner());
            assertEquals("TOTAL = 1 ;", pane.getText());
        });
    }

    @Test
    public void cloneCopiesTheRule() throws Throwable {
        edt(() -> {
            pane.setText("TOTAL = 1 ;");
            RuleTextPane clone = pane.clone();
            assertEquals("TOTAL = 1 ;", clone.getText());
            // The clone must compile to the same bytes, compared here as strings.
            assertEquals(new String(pane.parseText()), new String(clone.parseText()));
        });
    }
}
