/*
 * Builds a fixed, borderless, always-on-top 500 by 200 window telling the user an update is being
 * installed. It only lays out the components; the caller decides when to show and dispose it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class InstallMessage extends JFrame
{
    /**
     * Creates new form InstallMessage
     */
    public InstallMessage()
    {
        initComponents();
    } 

    // Variables declaration 
    private JLabel jLabel1;
    private JPanel jPanel1;
    
    private void initComponents()
    {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();

        // The close button does nothing, so the window goes away only when code calls dispose or
        // hides it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Installing Update"); 
        setAlwaysOnTop(true);
        setBackground(new Color(0, 153, 255));
        // With no decorations there is no title bar, so the title set above is not drawn on the
        // window.
        setUndecorated(true);
        setPreferredSize(new Dimension(500,200));
        setResizable(false);

        jPanel1.setBackground(new Color(0, 102, 204));
        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(255, 0, 0), 2));
        jPanel1.setLayout(new BorderLayout());  
            
        jLabel1.setBackground(new Color(0, 153, 255));
        jLabel1.setFont(new Font("Apple Garamond", Font.BOLD, 36));
        jLabel1.setForeground(new Color(102, 255, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("<html><center>Installing Software Update<br>Please wait!</center></html>");
        jPanel1.add(jLabel1, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
 
        // pack sizes the frame from the 500 by 200 preferred size.
        pack();
    }
}
