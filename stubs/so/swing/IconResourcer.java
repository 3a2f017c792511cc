// Stand-in for the so.swing library, which no registry serves: only what this project calls.
package so.swing;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconResourcer
{
	/**
	 * Returns the image at the given class path location, or null where there is none.
	 */
	public static Icon getIcon(String path)
	{
		URL url=IconResourcer.class.getClassLoader().getResource(path);
		return (url==null) ? null : new ImageIcon(url);
	}
}
