// Stand-in for the so.swing library, which no registry serves: only what this project calls.
package so.swing;

import javax.swing.JButton;

public class KButton extends JButton
{
	public KButton(String text)
	{
		super(text);
	}
}
