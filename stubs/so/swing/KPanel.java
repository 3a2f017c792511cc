// Stand-in for the so.swing library, which no registry serves: only what this project calls.
package so.swing;

import javax.swing.JPanel;

public class KPanel extends JPanel
{
}
