// Stand-in for the so.swing library, which no registry serves: only what this project calls.
package so.swing;

import java.awt.event.KeyEvent;

public interface SpecialFocusProcessing
{
	/**
	 * Returns true when the component handles the key itself rather than letting it move the focus.
	 */
	public boolean isManagingFocus(KeyEvent e, int aKeyOne, int aKeyTwo);
}
