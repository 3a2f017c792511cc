package un.asygate.mmutils.client;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A change of a FileListPanelModel that the host is told of. FileListPanel turns it into a
 * property change named PROPERTY_NAME[opType], with the params as its new value:
 * { instanceId, file, model }, and for a download also the flag passed with it.
 */
public class FileListPanelEvent extends TableModelEvent
{
	public static final String[] PROPERTY_NAME={ "add file",
												 "replace file",
												 "rename file",
												 "remove file",
												 "download file",
												 "clear files",
												 "open file"
											   };
	
	private int opType;
	private Object[] params;
	
	public FileListPanelEvent(TableModel source, int opType, Object[] params)
	{
		super(source);
		this.opType=opType;
		this.params=params;
	}
	
	public int getOpType()
	{
		return opType;
	}
	
	public Object[] getParams()
	{
		return params;
	}
}
