/*
 * Wraps a list of files as a Transferable that offers only the Java file-list flavor.
 */
package un.asygate.mmutils.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

/**
 * The files that a FileListPanel copies or drags, as a file list.
 */
public class FileSelection implements Transferable
{
	/**
	 * Kept as given, not copied.
	 */
	private List<File> files;
	
	public FileSelection(List<File> files)
	{
		this.files=files;
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}
	
	/**
	 * getTransferData hands out this same list object.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Any other flavor is refused with an exception.
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return files;
	}
}
