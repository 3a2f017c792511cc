package un.kernel.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A popup over a RuleTextPane with a table of the sorted names of one group
 * of tokens: functions, variables or keywords.  Choosing a name, with Enter
 * or a click, inserts it at the pane's caret and closes the popup.
 */
public class EditorPopupTable extends JPopupMenu implements RuleSyntaxClasses {
    private static final long serialVersionUID = 1L;

    private final RuleTextPane pane;
    private final ArrayList allKeywords;
    private final DefaultTableModel names = new DefaultTableModel(0, 1) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(names);

    public EditorPopupTable(RuleTextPane pane, ArrayList allKeywords) {
        this.pane = pane;
        this.allKeywords = allKeywords;
        table.setTableHeader(null);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "chooseName");
        table.getActionMap().put("chooseName", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                choose(table.getSelectedRow());
            }
        });
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                choose(table.rowAtPoint(e.getPoint()));
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(160, 160));
        add(scrollPane);
    }

    /**
     * Lists the names of the tokens of the given class and shows the table at
     * the given point over the invoker.
     */
    public void show(Class group, JComponent invoker, Point p) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < allKeywords.size(); i++) {
            Object token = allKeywords.get(i);
            if (group.isInstance(token)) {
                list.add(token);
            }
        }
        sortByName byName = new sortByName();
        Collections.sort(list, byName);
        names.setRowCount(0);
        for (int i = 0; i < list.size(); i++) {
            names.addRow(new Object[] {byName.key(list.get(i))});
        }
        table.changeSelection(0, 0, false, false);
        show(invoker, p.x, p.y);
        table.requestFocusInWindow();
    }

    private void choose(int row) {
        if (row >= 0) {
            setVisible(false);
            pane.replaceSelection((String) names.getValueAt(row, 0));
            pane.requestFocusInWindow();
        }
    }
}
