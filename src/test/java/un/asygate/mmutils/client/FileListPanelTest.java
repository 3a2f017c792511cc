/*
 * JUnit 4 tests that drive a FileListPanel through its buttons, table, popup menu, keys and the
 * clipboard inside edt. Files are created in a per-test temporary folder, and every array-valued
 * property change is recorded so assertions can read the newest event's name and params. A modal
 * dialog is answered by a background thread that polls the open windows, notes any option-pane
 * message and acts on the matching component. Such a thread must be started before the action that
 * opens its dialog and joined afterwards.
 */
package un.asygate.mmutils.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static un.kernel.util.RuleTextPaneTest.edt;
import static un.kernel.util.RuleTextPaneTest.find;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileListPanelTest
{
	/**
	 * Each test gets a fresh folder, deleted when the test ends.
	 */
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();
	
	/**
	 * Shared by every panel shown in a test, so lastEvent also sees events from a second panel.
	 */
	private final List<PropertyChangeEvent> events=new ArrayList<PropertyChangeEvent>();
	/**
	 * Option-pane messages in the order their dialogs were answered.
	 */
	private final List<Object> messages=new ArrayList<Object>();
	private final List<JFrame> frames=new ArrayList<JFrame>();
	private FileListPanel panel;
	private JTable table;
	
	@Before
	public void showPanel() throws Throwable
	{
		edt(() -> {
			panel=show(new FileListPanel());
			table=table(panel);
		});
	}
	
	@After
	public void dispose() throws Throwable
	{
		edt(() -> {
			for (JFrame frame : frames)
			{
				frame.dispose();
			}
		});
	}
	
	private FileListPanel show(FileListPanel panel)
	{
		panel.addPropertyChangeListener(e -> {
			if (e.getNewValue() instanceof Object[])
			{
				events.add(e);
			}
		});
		JFrame frame=new JFrame();
		frame.add(panel);
		frame.setSize(400,300);
		frame.setVisible(true);
		frames.add(frame);
		return panel;
	}
	
	private JTable table(FileListPanel panel)
	{
		return (JTable)find(panel,JTable.class,null);
	}
	
	private JButton button(String text)
	{
		return (JButton)find(panel,JButton.class,text);
	}
	
	private File file(String folderName, String name, String content) throws Exception
	{
		// Creating the same name in folders "one" and "two" gives two distinct files with one
		// name, which is what triggers a replace.
		File dir=new File(folder.getRoot(),folderName);
		dir.mkdirs();
		File file=new File(dir,name);
		FileOutputStream out=new FileOutputStream(file);
		// The contents are ASCII, so the byte length equals the character count, e.g. "abc" is 3
		// bytes.
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}
	
	/**
	 * Waits in another thread for a dialog that holds the given component, notes the dialog's
	 * message and runs the action on that component.
	 */
	private Thread onDialog(final Class type, final String text, final Consumer<Object> action)
	{
		// Polls up to 200 times, 50 ms apart (about 10 s). If no dialog appears it simply ends,
		// and the caller's assertions then fail.
		Thread thread=new Thread(() -> {
			for (int i=0;i<200;i++)
			{
				for (Window window : Window.getWindows())
				{
					// Only showing windows are searched, so a dialog already closed is not matched
					// again.
					Object component=window.isShowing() ? find(window,type,text) : null;
					// Requiring a JDialog keeps the search out of the test frames, which hold the
					// panel's own buttons.
					if ((window instanceof JDialog)&&(component!=null))
					{
						// Read before the action runs, since clicking a button closes the dialog.
						JOptionPane pane=(JOptionPane)find(window,JOptionPane.class,null);
						if (pane!=null)
						{
							messages.add(pane.getMessage());
						}
						try
						{
							// Runs the action on the event dispatch thread, which a showing modal
							// dialog keeps serving.
							SwingUtilities.invokeAndWait(() -> action.accept(component));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						return;
					}
				}
				try
				{
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		thread.start();
		return thread;
	}
	
	private Thread answer(String buttonText)
	{
		return onDialog(JButton.class,buttonText,button -> ((JButton)button).doClick());
	}
	
	private void add(final File... files) throws Exception
	{
		// Started before the click, because the chooser opens during that click; join waits until
		// the files are approved.
		Thread thread=onDialog(JFileChooser.class,null,chooser -> {
			((JFileChooser)chooser).setSelectedFiles(files);
			((JFileChooser)chooser).approveSelection();
		});
		button("New").doClick();
		thread.join();
	}
	
	private String lastEvent()
	{
		return events.get(events.size()-1).getPropertyName();
	}
	
	private Object[] lastParams()
	{
		return (Object[])events.get(events.size()-1).getNewValue();
	}
	
	private String status(int row)
	{
		// The status column renders as a progress bar whose string is e.g. "ready", "0 %" or "50
		// %".
		return ((JProgressBar)table.getCellRenderer(row,1).getTableCellRendererComponent(
				table,null,false,false,row,1)).getString();
	}
	
	private JMenuItem menuItem(JTable table, String text) throws Exception
	{
		// A popup-trigger press at (5,5), inside row 0, opens the table's menu, which then heads
		// the menu selection path.
		table.dispatchEvent(new MouseEvent(table,MouseEvent.MOUSE_PRESSED,0,0,5,5,1,true));
		JPopupMenu menu=(JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
		return (JMenuItem)find(menu,JMenuItem.class,text);
	}
	
	@Test
	public void addsAndReplacesFiles() throws Throwable
	{
		edt(() -> {
			File a=file("one","a.txt","abc");
			add(a);
			assertEquals("a.txt",table.getValueAt(0,0));
			assertEquals("ready",status(0));
			assertEquals("add file",lastEvent());
			assertEquals(a,lastParams()[1]);
			String tip=table.getToolTipText(new MouseEvent(table,MouseEvent.MOUSE_MOVED,0,0,5,5,0,false));
			// 3 bytes comes from the content "abc".
			assertTrue(tip,tip.startsWith("a.txt, 3 bytes, modified on "));
			assertTrue(tip,tip.endsWith(", InstanceId = "+lastParams()[0]));
		
			File newA=file("two","a.txt","abcdef");
			// Answers the replace prompt, which follows after add's own chooser thread approves
			// the second a.txt.
			Thread thread=answer("Yes");
			add(newA);
			thread.join();
			assertEquals(1,table.getRowCount());
			assertEquals("replace file",lastEvent());
			assertEquals(newA,lastParams()[1]);
		});
	}
	
	@Test
	public void deletesSelectedRowsAfterAConfirm() throws Throwable
	{
		edt(() -> {
			add(file("one","a.txt","a"),file("one","b.txt","b"),file("one","c.txt","c"));
			table.setRowSelectionInterval(0,0);
			// Rows 0 and 2 are selected, so only b.txt should remain after deletion.
			table.addRowSelectionInterval(2,2);
			Thread thread=answer("Yes");
			button("Delete").doClick();
			thread.join();
			assertEquals(1,table.getRowCount());
			assertEquals("b.txt",table.getValueAt(0,0));
			assertEquals("remove file",lastEvent());
		
			table.setRowSelectionInterval(0,0);
			thread=answer("No");
			// Runs the Delete key's action directly and answers No, so the row count must not
			// change.
			Object key=table.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0));
			table.getActionMap().get(key).actionPerformed(new ActionEvent(table,0,null));
			thread.join();
			assertEquals(1,table.getRowCount());
		});
	}
	
	@Test
	public void viewsTheSelectedFile() throws Throwable
	{
		edt(() -> {
			File a=file("one","a.txt","a");
			add(a);
			// With nothing selected, View shows a message instead of firing an event.
			Thread thread=answer("OK");
			button("View").doClick();
			thread.join();
			assertEquals("Please select a file to view",messages.get(messages.size()-1));
		
			table.setRowSelectionInterval(0,0);
			button("View").doClick();
			assertEquals("open file",lastEvent());
			assertEquals(Arrays.asList(((FileListPanelModel)table.getModel()).getInstanceIdAt(0),a,table.getModel()),
						 Arrays.asList(lastParams()));
		});
	}
	
	@Test
	public void renamesInTheNameCell() throws Throwable
	{
		edt(() -> {
			add(file("one","a.txt","a"),file("one","b.txt","b"));
			table.setValueAt("c.txt",0,0);
			assertEquals("c.txt",table.getValueAt(0,0));
			assertEquals("rename file",lastEvent());
		
			Thread thread=answer("OK");
			// Renaming to another row's name is refused with a message.
			table.setValueAt("b.txt",0,0);
			thread.join();
			thread=answer("OK");
			// '?' is among the model's illegal characters.
			table.setValueAt("x?.txt",0,0);
			thread.join();
			// Both refusals leave the earlier name in place.
			assertEquals("c.txt",table.getValueAt(0,0));
			assertEquals(Arrays.asList("File name \"b.txt\" already exists",
									   "File name \"x?.txt\" contains illegal charecters"),messages);
		});
	}
	
	@Test
	public void asksForTheDownloadOfAMissingFile() throws Throwable
	{
		edt(() -> {
			File a=file("one","a.txt","abcd");
			add(a);
			// The record keeps length 4, so a missing file shows 0 %.
			a.delete();
			assertEquals("0 %",status(0));
			table.setRowSelectionInterval(0,0);
			// A double click (click count 2) on the missing file asks for its download; the params
			// end with the flag true.
			table.dispatchEvent(new MouseEvent(table,MouseEvent.MOUSE_CLICKED,0,0,5,5,2,false));
			assertEquals("download file",lastEvent());
			assertEquals(Arrays.asList(((FileListPanelModel)table.getModel()).getInstanceIdAt(0),a,table.getModel(),true),
						 Arrays.asList(lastParams()));
			// 2 of 4 recorded bytes gives 2*100/4 = 50 in getProgressAt, and the full 4 bytes
			// makes the row ready.
			file("one","a.txt","ab");
			assertEquals("50 %",status(0));
			file("one","a.txt","abcd");
			assertEquals("ready",status(0));
		});
	}
	
	@Test
	public void copiesCutsAndPastesReadyFiles() throws Throwable
	{
		edt(() -> {
			File a=file("one","a.txt","a");
			File b=file("one","b.txt","b");
			add(a,b);
			// Leaves only a ready, so Copy warns and puts just a on the clipboard.
			b.delete();
			table.selectAll();
			Thread thread=answer("OK");
			menuItem(table,"Copy").doClick();
			thread.join();
			assertEquals("Only ready files can be copied or moved. Please double click on a file to start download",
						 messages.get(0));
			Clipboard clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
			assertEquals(Arrays.asList(a),clipboard.getData(DataFlavor.javaFileListFlavor));
		
			FileListPanel other=show(new FileListPanel());
			// Pastes into a second panel from the shared system clipboard.
			JMenuItem paste=menuItem(table(other),"Paste");
			assertTrue(paste.isEnabled());
			paste.doClick();
			assertEquals("a.txt",table(other).getValueAt(0,0));
		
			// a MOVE drops the rows whose files are gone
			thread=answer("OK");
			// The same warning as for Copy is answered, since b is still not ready.
			menuItem(table,"Cut").doClick();
			thread.join();
			assertEquals(1,table.getRowCount());
			assertEquals("a.txt",table.getValueAt(0,0));
		});
	}
	
	@Test
	public void readOnlyListRefusesChanges() throws Throwable
	{
		edt(() -> {
			add(file("one","a.txt","a"));
			panel.setEditable(false);
			assertFalse(button("New").isVisible());
			assertFalse(button("Delete").isVisible());
			assertFalse(table.isCellEditable(0,0));
			// The clipboard holds a file, so a disabled Paste proves the refusal comes from the
			// read-only state.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new FileSelection(Arrays.asList(file("one","b.txt","b"))),null);
			assertFalse(menuItem(table,"Paste").isEnabled());
			// Calling the "paste" action directly must not add a row either.
			table.getActionMap().get("paste").actionPerformed(new ActionEvent(table,0,null));
			assertEquals(1,table.getRowCount());
		});
	}
	
	@Test
	public void savesRestoresAndClearsTheList() throws Throwable
	{
		edt(() -> {
			add(file("one","a.txt","a"));
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			ObjectOutputStream out=new ObjectOutputStream(bytes);
			panel.writeContent(out);
			out.close();
			FileListPanel other=show(new FileListPanel());
			other.readContent(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			assertEquals("a.txt",table(other).getValueAt(0,0));
			// The instance id survives serialization, so a restored row keeps its identity.
			assertEquals(((FileListPanelModel)table.getModel()).getInstanceIdAt(0),
						 ((FileListPanelModel)table(other).getModel()).getInstanceIdAt(0));
		
			// The clear event comes from the second panel but lands in the shared events list.
			other.clearFiles();
			assertEquals(0,table(other).getRowCount());
			assertEquals("clear files",lastEvent());
		});
	}
}
