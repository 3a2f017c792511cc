package un.asygate.mmutils.client;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The files of a FileListPanel, one record a row: { name, local file, length, date, instance id }.
 * Length and date are those of the file when it was added; the instance id is the record's
 * identity. Each change is reported to the host as a FileListPanelEvent beside the ordinary
 * table events.
 */
public class FileListPanelModel extends AbstractTableModel
{
	private static final int NAME=0;
	private static final int FILE=1;
	private static final int LENGTH=2;
	private static final int DATE=3;
	private static final int INSTANCE_ID=4;
	
	// Characters that file names cannot hold
	private static final String ILLEGAL_CHARS="\\/:*?\"<>|";
	
	private Vector<Object[]> records=new Vector<Object[]>();
	private boolean editable=true;
	
	// -------------------------------------------------------------------------
	// Table Model
	// -------------------------------------------------------------------------
	public int getRowCount()
	{
		return records.size();
	}
	
	public int getColumnCount()
	{
		return 2;
	}
	
	public Object getValueAt(int row, int column)
	{
		return (column==0) ? getFileNameAt(getFileRecAt(row)) : getProgressAt(row);
	}
	
	public boolean isCellEditable(int row, int column)
	{
		return editable&&(column==0);
	}
	
	// -------------------------------------------------------------------------
	// Changes
	// -------------------------------------------------------------------------
	public void appendFile(File file)
	{
		Object[] rec={ file.getName(), file, file.length(), file.lastModified(),
						UUID.randomUUID().toString() };
		records.add(rec);
		fireTableRowsInserted(records.size()-1,records.size()-1);
		fireOpType(0,rec);
	}
	
	public void replaceFileAt(Object[] rec, File file, int opType)
	{
		rec[FILE]=file;
		rec[LENGTH]=file.length();
		rec[DATE]=file.lastModified();
		int row=records.indexOf(rec);
		fireTableRowsUpdated(row,row);
		fireOpType(opType,rec);
	}
	
	/**
	 * Renames a row. Returns 0 when renamed, 1 when another row has the name and 2 when the name
	 * is empty or holds a character that file names can't.
	 */
	public int setFileNameAt(Object value, int row, int column)
	{
		String name=String.valueOf(value).trim();
		for (int i=0;i<ILLEGAL_CHARS.length();i++)
		{
			if (name.indexOf(ILLEGAL_CHARS.charAt(i))>=0)
			{
				return 2;
			}
		}
		if (name.length()==0)
		{
			return 2;
		}
		for (int i=0;i<records.size();i++)
		{
			if ((i!=row)&&name.equals(getFileNameAt(records.get(i))))
			{
				return 1;
			}
		}
		Object[] rec=getFileRecAt(row);
		rec[NAME]=name;
		fireTableCellUpdated(row,column);
		fireOpType(2,rec);
		return 0;
	}
	
	public void removeRow(int row)
	{
		Object[] rec=records.remove(row);
		fireTableRowsDeleted(row,row);
		fireOpType(3,rec);
	}
	
	public void removeRowIfFileDeleted(int row)
	{
		if (!getFileAt(row).exists())
		{
			removeRow(row);
		}
	}
	
	public void clearFiles()
	{
		records.clear();
		fireTableDataChanged();
		fireTableChanged(new FileListPanelEvent(this,5,new Object[] { null, null, this }));
	}
	
	/**
	 * Asks the host to fetch the file of the given instance into the given path.
	 */
	public void downloadFile(File file, Object instanceId, boolean flag)
	{
		fireTableChanged(new FileListPanelEvent(this,4,new Object[] { instanceId, file, this, flag }));
	}
	
	private void fireOpType(int opType, Object[] rec)
	{
		fireTableChanged(new FileListPanelEvent(this,opType,
												new Object[] { rec[INSTANCE_ID], rec[FILE], this }));
	}
	
	// -------------------------------------------------------------------------
	// Records
	// -------------------------------------------------------------------------
	public Object[] getFileRec(File file)
	{
		for (int i=0;i<records.size();i++)
		{
			if (file.getName().equals(getFileNameAt(records.get(i))))
			{
				return records.get(i);
			}
		}
		return null;
	}
	
	public Object[] getFileRecAt(int row)
	{
		return records.get(row);
	}
	
	public boolean isRegistered(Object[] rec)
	{
		return rec[INSTANCE_ID]!=null;
	}
	
	public String getFileNameAt(Object[] rec)
	{
		return (String)rec[NAME];
	}
	
	public File getFileAt(Object[] rec)
	{
		return (File)rec[FILE];
	}
	
	public File getFileAt(int row)
	{
		return getFileAt(getFileRecAt(row));
	}
	
	public long getFileLengthAt(Object[] rec)
	{
		return ((Long)rec[LENGTH]).longValue();
	}
	
	public long getFileDateAt(Object[] rec)
	{
		return ((Long)rec[DATE]).longValue();
	}
	
	public Object getInstanceIdAt(Object[] rec)
	{
		return rec[INSTANCE_ID];
	}
	
	public Object getInstanceIdAt(int row)
	{
		return getInstanceIdAt(getFileRecAt(row));
	}
	
	/**
	 * A row is ready when its local file is there with at least the length it was added with.
	 */
	public boolean isReady(int row)
	{
		File file=getFileAt(row);
		return file.exists()&&(file.length()>=getFileLengthAt(getFileRecAt(row)));
	}
	
	/**
	 * The share of the recorded length that is on disk, in percent; 0 when the file is missing.
	 */
	public int getProgressAt(int row)
	{
		File file=getFileAt(row);
		if (!file.exists())
		{
			return 0;
		}
		long length=getFileLengthAt(getFileRecAt(row));
		return (length==0) ? 100 : (int)Math.min(100,file.length()*100/length);
	}
	
	public void setEditable(boolean editable)
	{
		this.editable=editable;
	}
	
	public boolean isEditable()
	{
		return editable;
	}
	
	// -------------------------------------------------------------------------
	// Persistence
	// -------------------------------------------------------------------------
	public void writeContent(ObjectOutputStream out) throws IOException
	{
		out.writeObject(records);
	}
	
	public void readContent(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		records=(Vector<Object[]>)in.readObject();
		fireTableDataChanged();
	}
}
