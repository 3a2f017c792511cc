/*
 * Shows a list of files held by a FileListPanelModel in a two-column table of name and status,
 * with New, Delete and View buttons, a cut/copy/paste popup menu, double-click download and drag
 * and drop of files in and out. Button, key, menu and drop actions all change or read the model.
 * Model events of type FileListPanelEvent do not repaint the table; they are re-fired from the
 * panel as property changes, so outside listeners handle operations such as opening a file. The
 * transfer handler's listPath is set while a drag from this table is in progress and blocks drops
 * onto the same table until the drag ends.
 */
package un.asygate.mmutils.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.KPanel;

public class FileListPanel extends KPanel
{
	
	/**
	 * One chooser is shared by every panel and created on first use in addFile, so each later open
	 * starts in the folder the previous one left.
	 */
	private static JFileChooser fileChooser=null;
	
	/**
	 * Indexed by TransferHandler action constants, NONE 0, COPY 1 and MOVE 2, so setDndInfo can
	 * use the action directly as the index.
	 */
	private static String[] dndInfoStr={ "",
										 "COPY file",
										 "MOVE file (press Ctrl to copy)"
									   };
	/**
	 * Groups thousands for byte counts, e.g. 1234567 formats as "1,234,567" with the default
	 * locale's separator.
	 */
	private static DecimalFormat df=new DecimalFormat("#,##0");
	
   // -------------------------------------------------------------------------
   // Data Members
   // -------------------------------------------------------------------------
   private transient FileListPanelModel model             	= null;
   private transient JTable  table                        	= null;
   private transient JButton delButton                    	= null;
   private transient JButton addButton                    	= null;
   private transient JButton runButton                    	= null;  
   private transient JLabel  dndInfoLabel                 	= null;
   /**
    * The action whose hint the label shows now; setDndInfo compares against it to skip redundant
    * label updates.
    */
   private transient int     dndInfoAction					= TransferHandler.NONE;
   /**
    * Built lazily on the first popup trigger together with the three menu items below, so
    * updatePopupMenu must only run after createPopupMenu.
    */
   private transient JPopupMenu popupMenu 					= null;
	private transient JMenuItem cutMenuItem 				= null;
	private transient JMenuItem copyMenuItem 				= null;
	private transient JMenuItem pasteMenuItem				= null;


   // -------------------------------------------------------------------------
   // Constructors
   // -------------------------------------------------------------------------
   public FileListPanel()
	{
	   super();
	   init();      
	}
	
	// -------------------------------------------------------------------------
   // Public Methods
   // -------------------------------------------------------------------------
   public void writeContent(ObjectOutputStream out) throws IOException
   {
   	// The list's content is serialized entirely by the model; the panel's own fields are transient
   	// and are rebuilt by init.
   	model.writeContent(out);
   }
   
   public void readContent(ObjectInputStream in) 
   	throws IOException, ClassNotFoundException
   {
   	model.readContent(in);
   } 	
	
	/**
	 * Only New and Delete are hidden; View stays usable. The model's flag also gates cut and
	 * paste, drops, and row removal after a move.
	 */
	public void setEditable(boolean editable)
	{
		addButton.setVisible(editable);
		delButton.setVisible(editable);
		model.setEditable(editable);
	}

   // -------------------------------------------------------------------------
   // Private & Protected Methods
   // -------------------------------------------------------------------------
   private void init() 
   {
   	// Created first because the table, renderer, listeners and transfer handler below all read
   	// this model.
   	model=new FileListPanelModel();
   	
      setLayout(new BorderLayout());
      
      JPanel toolBarPanel=new JPanel();
      toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      toolBarPanel.add(addButton=new KButton("New"));
      toolBarPanel.add(delButton=new KButton("Delete"));
      toolBarPanel.add(runButton=new KButton("View"));
      toolBarPanel.add(dndInfoLabel=new JLabel());
      // Starts with an empty hint; dndInfoAction is already NONE here, so this call returns early and
      // the label keeps its empty text.
      setDndInfo(TransferHandler.NONE);
      add(toolBarPanel,BorderLayout.NORTH);      

		// One listener serves all three buttons and tells them apart by comparing the event source
		// with each button field.
		ActionListener actionListener =new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if (e.getSource()==delButton) {
					delFile();					
				} else if (e.getSource()==addButton) {
					addFile();
				} else if (e.getSource()==runButton) {
					runFile();
				}
			}
		};
		
		addButton.addActionListener(actionListener);
		delButton.addActionListener(actionListener);
		runButton.addActionListener(actionListener);
		
      table=new JTable(model)
      {
   	   // Builds a tooltip from the row's record, e.g. "a.txt, 1,234 bytes, modified on <date>,
   	   // InstanceId = <id>". rowAtPoint returns -1 below the last row, which yields a null tip and
   	   // so no tooltip.
   	   public String getToolTipText(MouseEvent e) 
   	   {
        		String tip=null;
        		Point p = e.getPoint();
        		int rowIndex=rowAtPoint(p);
        		FileListPanelModel model=(FileListPanelModel)getModel();
        		if ((rowIndex>=0)&&(rowIndex<model.getRowCount()))
        		{
        			Object[] rec=model.getFileRecAt(rowIndex);
        			String fileName=model.getFileNameAt(rec);
        			long fileLength=model.getFileLengthAt(rec);
					Date fileDate=new Date(model.getFileDateAt(rec));
        			tip=fileName+", "+df.format(fileLength)+" bytes, modified on "+fileDate;
        			tip=tip+", InstanceId = "+model.getInstanceIdAt(rec);
        		}
        		return tip;
   	   }
   	   // FileListPanelEvent instances are turned into panel property changes and never reach
   	   // JTable's own handling; all other model events update the view as usual.
   	   public void tableChanged(TableModelEvent e)
   	   {
   	   	if (e instanceof FileListPanelEvent) 
   	   	{
   	   		FileListPanelEvent ev=(FileListPanelEvent)e;
   	   		firePropertyChanged(ev.getOpType(),ev.getParams());
   	   	} else {
   	   		super.tableChanged(e);
   	   	}
   	   }
   	   // Edits go through setFileNameAt instead of the model's setValueAt, so the returned code
   	   // can be shown to the user; any code other than 1 or 2 shows no dialog.
   	   public void setValueAt(Object aValue, int row, int column)
   	   {
   	   	FileListPanelModel model=(FileListPanelModel)getModel();
   	   	int error=model.setFileNameAt(aValue,row,column);
   	   	// 1: name already used, 2: name contains illegal characters
   	   	if (error==1)
   	   	{
   	   		KOptionPane.showMessageDialog(null,
   	   										  "File name \""+aValue+"\" already exists",
   	   										  "Error: File name incorrect",
   	   									  	  JOptionPane.ERROR_MESSAGE,
   	   									  	  IconResourcer.getIcon("img/message_red.gif"));   	   			
   	   	} else if (error==2)
   	   	{
   	   		KOptionPane.showMessageDialog(null,
   	   										  "File name \""+aValue+"\" contains illegal charecters",
   	   										  "Error: File name incorrect",
   	   									  	  JOptionPane.ERROR_MESSAGE,
   	   									  	  IconResourcer.getIcon("img/message_red.gif"));   	   			
   	   	}
   	   }
      };
      // handler is an instance field initializer, so it already exists when init runs from the
      // constructor.
      table.setTransferHandler(handler);
      table.setDragEnabled(true);
      // Lets files be dropped below the last row, and into an empty list.
      table.setFillsViewportHeight(true);

      // Several rows may be selected; delete, download, view and copy all loop over every selected
      // row.
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      String[] headerValues={ "Uploaded file name",
      						  		  "Status"
      						  		};
      // Indexed by column; the loop below reads one entry per model column, so the model must not
      // report more than two columns.
      int[] headerPreferredWidths={200,50};
      // A single progress bar is reused as the component for every status cell, and it is fully
      // reconfigured on each call.
      DefaultTableCellRenderer statusCellRenderer=new DefaultTableCellRenderer()
		{
			JProgressBar status=new JProgressBar(0,100);
			public Component getTableCellRendererComponent(
																		JTable table,
																		Object value,
																		boolean isSelected,
																		boolean hasFocus,
																		int row,
																		int column
																	  )
			{
				status.setOpaque(false);
				status.setBorderPainted(false);
				status.setStringPainted(true);
				FileListPanelModel model=(FileListPanelModel)table.getModel();
				// A ready row shows a full bar labelled "ready"; otherwise a progress of 42 shows
				// the bar at 42 with the text "42 %".
				if (model.isReady(row))
				{
					status.setValue(100);
					status.setString("ready");
				} else {
					int progress=model.getProgressAt(row);
					status.setValue(progress);
					status.setString(""+progress+" %");
				}
				return status;
			}			
		};
		
		TableColumn column=null;
      for (int i=0;i<model.getColumnCount();i++) 
      { 	
      	column=table.getColumnModel().getColumn(i);
      	column.setHeaderValue(headerValues[i]);
      	column.setPreferredWidth(headerPreferredWidths[i]);
      	// Only the second column, the status column, gets the progress bar renderer; the name
      	// column keeps the default renderer.
      	if (i==1)
      	{
      		column.setCellRenderer(statusCellRenderer);
      	}         	
      }
      
      JScrollPane scrollPane=new JScrollPane(table);
      add(scrollPane,BorderLayout.CENTER);

      // JTable reports its drop location as a property, and a null value means the drag left the
      // table or the drop finished, so the hint label is cleared then.
      table.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (("dropLocation").equals(evt.getPropertyName()) && (evt.getNewValue()==null))
				{
					setDndInfo(TransferHandler.NONE);
				}
			}
		});
					
		setMappings(table);
		
		// popup menu and double click download
		table.addMouseListener(new MouseAdapter()
		{		
		  public void mousePressed(MouseEvent e) {
		    maybeShowPopup(e);
		  }
	
		  public void mouseReleased(MouseEvent e) {
		    maybeShowPopup(e);
		  }
	
		  // Both press and release are checked because platforms differ on which of the two counts
		  // as the popup trigger.
		  private void maybeShowPopup(MouseEvent e) {
		    if (e.isPopupTrigger()) {
		    	if (popupMenu==null)
     			{
     				popupMenu=createPopupMenu();
     			}
     			// Enabled states depend on the current selection, the clipboard and the editable
     			// flag, so they are refreshed every time before the menu is shown.
     			updatePopupMenu();
     			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		    }
		  }
		  
		   public void mouseClicked(MouseEvent e)
		   {
		   	super.mouseClicked(e);
		   	// Any click count above one, such as a double click, downloads the selected files.
		   	if (e.getClickCount()>1)
		   	{
		   		downloadSelectedFiles();
		   	}
		   }
		});
   }
   
	/**
	 * Only registered rows whose local file does not exist yet are downloaded; rows whose file is
	 * already present are skipped.
	 */
	private void downloadSelectedFiles()
	{
		int[] rows=table.getSelectedRows();
		if (rows!=null)
		{
			for (int i=(rows.length-1);i>=0;i--)
			{
				Object[] rec=model.getFileRecAt(rows[i]);
				if (model.isRegistered(rec))
				{
					File file=model.getFileAt(rec);
					if (!file.exists())
					{
						model.downloadFile(file,model.getInstanceIdAt(rec),true);
					}
				}
			}			
		}		
	}      
   
	/**
	 * opType indexes FileListPanelEvent.PROPERTY_NAME. Because the old value is null, the change
	 * is delivered even when the same params are sent twice.
	 */
	private void firePropertyChanged(int opType, Object[] params)
	{
		System.out.println("fire property change");
		firePropertyChange(FileListPanelEvent.PROPERTY_NAME[opType],null,params);
	}	

	/**
	 * Registers the standard TransferHandler cut, copy and paste actions under their own names, so
	 * the popup items can look them up by action command. The Delete key is also bound to delFile.
	 */
	private void setMappings(JTable table)
	{
		ActionMap map=table.getActionMap();
		
		map.put(TransferHandler.getCutAction().getValue(Action.NAME),TransferHandler.getCutAction());
		map.put(TransferHandler.getCopyAction().getValue(Action.NAME),TransferHandler.getCopyAction());
		map.put(TransferHandler.getPasteAction().getValue(Action.NAME),TransferHandler.getPasteAction());
		
		AbstractAction actionDelete=new AbstractAction(){
			public void actionPerformed(ActionEvent e)
			{
				delFile();
			}
		};
		KeyStroke keyStroke=KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);
		// getInputMap() returns the focused-component map, so the Delete key works only while the
		// table has focus.
		table.getInputMap().put(keyStroke,"deleteSelectedRows");
		map.put("deleteSelectedRows",actionDelete);		
	}
	
	/**
	 * Cut needs a selection and an editable list, copy needs only a selection, and paste needs a
	 * file list on the system clipboard and an editable list.
	 */
	private void updatePopupMenu()
	{
		cutMenuItem.setEnabled((table.getSelectedRowCount()>0)&&model.isEditable());
		copyMenuItem.setEnabled(table.getSelectedRowCount()>0);
     	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
     	pasteMenuItem.setEnabled(
	     	                 clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)
	     	                 &&(clipboard.getContents(null)!=null)
	     	                 &&model.isEditable()
     	                );
	}

	/**
	 * Each item's action command is the name of a TransferHandler action in the table's ActionMap,
	 * so one listener dispatches all three items.
	 */
	public JPopupMenu createPopupMenu()
	{
		JPopupMenu menu=new JPopupMenu();
		
		ActionListener actionListener =new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				String action=e.getActionCommand();
				Action a=table.getActionMap().get(action);
				if (a!=null)
				{
					// The table is passed as the event source because TransferHandler's cut, copy
					// and paste actions act on the component they get from the source.
					a.actionPerformed(new ActionEvent(table,ActionEvent.ACTION_PERFORMED ,null));
				}
			}
		};
				
		cutMenuItem=new JMenuItem("Cut");
		cutMenuItem.setActionCommand((String)TransferHandler.getCutAction().getValue(Action.NAME));
		cutMenuItem.addActionListener(actionListener);
		cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK));
		cutMenuItem.setMnemonic(KeyEvent.VK_T);
		cutMenuItem.setEnabled(model.isEditable());
		menu.add(cutMenuItem);
		
		copyMenuItem=new JMenuItem("Copy");
		copyMenuItem.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
		copyMenuItem.addActionListener(actionListener);
		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK));
		copyMenuItem.setMnemonic(KeyEvent.VK_C);
		menu.add(copyMenuItem);
		
		pasteMenuItem=new JMenuItem("Paste");
		pasteMenuItem.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
		pasteMenuItem.addActionListener(actionListener);
		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK));
		pasteMenuItem.setMnemonic(KeyEvent.VK_P);
		pasteMenuItem.setEnabled(model.isEditable());
		menu.add(pasteMenuItem);
		
		return menu;
	}

   /**
    * action must be NONE, COPY or MOVE so it stays inside dndInfoStr.
    */
   private void setDndInfo(int action)
   {
   	if (dndInfoAction==action)
   	{
   		return;
   	}
   	dndInfoAction=action;
   	dndInfoLabel.setText(dndInfoStr[dndInfoAction]);
   }

   
   /**
    * Asks for confirmation, naming the count when more than one row is selected, then removes the
    * rows.
    */
   private void delFile()
   {
   	int[] rows =table.getSelectedRows();
   	if ((rows!=null)&&(rows.length>0))
   	{
   		String infoStr=null;
   		if (rows.length>1)
   		{
   			infoStr="Do you want to delete the "+rows.length+" selected files?";
   		} else {
   			infoStr="Do you want to delete the selected file?";
   		}
   		int result=KOptionPane.showConfirmDialog(null,
                															  infoStr,
                															  "Warning: File delete",
                														 	  JOptionPane.YES_NO_OPTION,
                														 	  JOptionPane.WARNING_MESSAGE,
                														 	  IconResourcer.getIcon("img/message_yellow.gif")
            															  );
 			if (result==JOptionPane.YES_OPTION)
 			{
		   	// Removes rows from last to first so earlier indices stay valid; with rows {1,3},
		   	// removing row 1 first would shift old row 3 to index 2.
		   	for (int i=(rows.length-1);i>=0;i--)
				{
					model.removeRow(rows[i]);
				}
 			}
   	}
   }
   
   /**
    * Each chosen file goes through appendFile, so names already in the list raise a replace prompt
    * one at a time.
    */
   private void addFile()
   {
   	if (fileChooser==null)
   	{
   		fileChooser=new JFileChooser();
   		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
   		fileChooser.setMultiSelectionEnabled(true);
   	}
   	if (fileChooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
   	{
   		File[] files=fileChooser.getSelectedFiles();
   		for (int i=0;i<files.length;i++)
   		{
   			appendFile(files[i]);
   		}
   	}
   }
   
   /**
    * Missing paths and directories are ignored. A non-null record from getFileRec is an existing
    * entry with the same name: its size and date are shown next to the new file's and it is
    * replaced only on Yes. Otherwise the file is appended.
    */
   private void appendFile(File file)
   {
   	if (file.exists()&&file.isFile())
   	{
   		Object[] rec=model.getFileRec(file);
   		if (rec!=null)
   		{
   			String fileName=model.getFileNameAt(rec);
   			long fileLength=model.getFileLengthAt(rec);
				Date fileDate=new Date(model.getFileDateAt(rec));
   			Date dt=new Date(file.lastModified());
   			URL url=FileListPanel.class.getResource("img/fileIcon.gif");
   			JLabel infoLabel=new JLabel(
   										"<html>"
   										+"<br>"
   										+"This folder already contains a file named \""+fileName+"\"."
   										+"<br><br>"
   										+"Would you like to replace the existing file:"
   										+"<br><img src=\""+url+"\">"
   										+df.format(fileLength)+" bytes, last modified on "+fileDate
   										+"<br><br>"
   										+"with this one?"
   										+"<br><img src=\""+url+"\">"
   										+df.format(file.length())+" bytes, last modified on "+dt
   										+"<br><br>"
   										+"</html>"
   									  );
   			int result=KOptionPane.showConfirmDialog(null,
                															  infoLabel,
                															  "Warning: File name duplicated",
                														 	  JOptionPane.YES_NO_OPTION,
                														 	  JOptionPane.WARNING_MESSAGE,
                														 	  IconResourcer.getIcon("img/message_yellow.gif")
            															  );
				if (result==JOptionPane.YES_OPTION)
				{
   				model.replaceFileAt(rec,file,1);
				}				
   		} else {
   			model.appendFile(file);
   		}
   	}
   }
   
   /**
    * Shows an error when nothing is selected; otherwise it fires one open event per selected row,
    * last row first, passing the instance id, file and model as params.
    */
   private void runFile()
   {
   	int[] rows=table.getSelectedRows();
   	if (rows.length==0)
   	{
   		KOptionPane.showMessageDialog(null,
                										  "Please select a file to view",
                										  "Error: No file selected",
                										  JOptionPane.ERROR_MESSAGE,
                										  IconResourcer.getIcon("img/message_red.gif")
                										 );   		   			
   	} else {
   		for (int i=(rows.length-1);i>=0;i--)
 			{
 				File file=model.getFileAt(rows[i]);
 				Object instanceId=model.getInstanceIdAt(rows[i]);
 				// operation type 6: open file
 				firePropertyChanged(6,
 				                    new Object[] { instanceId, file, model }
 				                   );
 			}
   	}
   }
   
   /**
    * Clearing is done entirely by the model; the table updates through the model's events.
    */
   public void clearFiles()
   {
   	model.clearFiles();
   }
   
   private TransferHandler handler=new TransferHandler()
	{	
		// Parent folder of the first exported file. It is set in createTransferable, cleared in
		// exportDone, and while it is non-null canImport refuses drops, which keeps a drag from
		// landing back in this table.
		private String listPath=null;
		
		public int getSourceActions(JComponent c)
		{
			// Rows can be copied or moved out, and the drop target chooses which.
			return TransferHandler.COPY_OR_MOVE;
		}
		
		// Exports only registered rows whose file exists locally. Rows not yet downloaded are left
		// out, and one warning is shown for all of them. The selection may therefore be empty.
		public Transferable createTransferable(JComponent c)
		{
			listPath=null;
			JTable table=(JTable)c;
			if (table.getModel() instanceof FileListPanelModel)
			{
				FileListPanelModel model=(FileListPanelModel)table.getModel();
				int[] rows=table.getSelectedRows();
				if (rows!=null)
				{
					Vector<File> l=new Vector<File>();
					boolean ghostFile=false;
					for (int i=(rows.length-1);i>=0;i--)
					{
						Object[] rec=model.getFileRecAt(rows[i]);
						if (model.isRegistered(rec))
						{
							File file=model.getFileAt(rec);
							if (file.exists())
							{
								l.add(file);
								if (listPath==null)
								{
									listPath=file.getParent();
								}
							} else {
								ghostFile=true;
							}							
						}
					}
					if (ghostFile)
					{
						KOptionPane.showMessageDialog(null,
                								  "Only ready files can be copied or moved. Please double click on a file to start download",
                								  "Warning: File not ready",
                								  JOptionPane.WARNING_MESSAGE,
                								  IconResourcer.getIcon("img/message_yellow.gif")
                								 );						
					}
					return new FileSelection(l);
				}
			}
			return null;
		}

		// After a move out of an editable list, each selected row is offered to the model for
		// removal if its file is gone, last row first so indices stay valid.
		public void exportDone(JComponent c, Transferable t, int action)
		{
			JTable table=(JTable)c;
			if (table.getModel() instanceof FileListPanelModel)
			{
				FileListPanelModel model=(FileListPanelModel)table.getModel();
				if (model.isEditable()&&(action==MOVE))
				{
					int[] rows =table.getSelectedRows();
					for (int i=(rows.length-1);i>=0;i--)
					{
						model.removeRowIfFileDeleted(rows[i]);
					}
				}
			}
			listPath=null;
			super.exportDone(c,t,action);
		}

		// Files come in while the list is editable, unless the drag started in this list.
		public boolean canImport(TransferSupport support)
		{
			if (!model.isEditable()||(listPath!=null)
				||!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				return false;
			}
			if (support.isDrop())
			{
				// Masking the drop action keeps only the copy and move bits, which select the hint
				// text shown in the label.
				setDndInfo(support.getDropAction()&COPY_OR_MOVE);
			}
			return true;
		}

		public boolean importData(TransferSupport support)
		{
			// The check is repeated here because importData can be reached from paste as well as
			// from a drop.
			if (!canImport(support))
			{
				return false;
			}
			try
			{
				// Every dropped or pasted file goes through appendFile, so duplicates prompt for
				// replacement; if the list cannot be read, nothing is imported and false is
				// returned.
				List files=(List)support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				for (int i=0;i<files.size();i++)
				{
					appendFile((File)files.get(i));
				}
				return true;
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}
	};
}
