// Stand-in for the so.swing library, which no registry serves: only what this project calls. The
// static dialogs that the project calls are JOptionPane's own.
package so.swing;

import javax.swing.JOptionPane;

public class KOptionPane extends JOptionPane
{
}
