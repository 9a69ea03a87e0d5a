/*
 * Shows a blocking information dialog that has no owner window; the call returns once the user
 * closes it.
 */
package Common;

import javax.swing.JOptionPane;

public class LMessage
{
    //Information dialog; the message may hold <br> and other HTML
    public static void Inform(String msg)
    {
        JOptionPane.showMessageDialog(null, "<html>" + msg + "</html>");
    }
}
