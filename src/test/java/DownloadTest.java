/*
 * Checks two things about downloads. The first test checks that DownloadVJUpdate copies a served
 * folder, under its own name, into the current folder while exactly one InstallMessage window
 * titled "Installing VJ Update" opens. It fills a temporary folder with random bytes, serves that
 * folder, and compares the copies byte for byte; an AWT listener records the titles of install
 * windows as they open. The second test checks that CCSiFTPClient throws when the server refuses
 * the login.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.SwingUtilities;

import FileUtilities.FileUtilities;

import myftp.CCSiFTPClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;

// The update site is CCSiSite on this machine's FTP port; the download lands in the current folder
public class DownloadTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The 60-second cap makes a hung transfer fail the test instead of blocking the run.
     */
    @Test(timeout = 60000)
    public void DownloadVJUpdateInstallsTheUpdaterFolder() throws Exception
    {
        // Random binary content is used so that any byte changed in transfer, such as a
        // line-ending conversion, breaks the array comparison.
        byte[] updater = new byte[5000];
        byte[] marker = new byte[100];
        new Random().nextBytes(updater);
        new Random().nextBytes(marker);
        File site = tmp.getRoot();
        ProcessesTest.Write(new File(site, "VJUpdate/VJUpdate.jar"), updater);
        ProcessesTest.Write(new File(site, "VJUpdate/Status/UpdateReady"), marker);

        List<String> opened = new ArrayList<String>();
        // The listener is added before the download starts, so it catches the window-opened event.
        Toolkit.getDefaultToolkit().addAWTEventListener(e ->
        {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof InstallMessage)
                opened.add(((Frame) e.getSource()).getTitle());
        }, AWTEvent.WINDOW_EVENT_MASK);

        FakeFtpServer server = CCSiSite.Start(site.getPath());
        try
        {
            EstimatorVJ.DownloadVJUpdate("/VJUpdate");
        }
        finally
        {
            // The server is stopped in finally, so port 21 is freed for later tests even when the
            // download throws.
            server.stop();
        }
        // Window events arrive on the event thread; this empty invokeAndWait lets queued events
        // reach the listener before the titles are checked.
        SwingUtilities.invokeAndWait(() -> {});

        String installed = FileUtilities.CurrentFolder() + "/VJUpdate";
        assertArrayEquals(updater, Files.readAllBytes(new File(installed, "VJUpdate.jar").toPath()));
        assertArrayEquals(marker, Files.readAllBytes(new File(installed, "Status/UpdateReady").toPath()));
        assertEquals("[Installing VJ Update]", opened.toString());
    }

    @Test
    public void RefusedLoginThrows() throws Exception
    {
        // A site that knows no account
        FakeFtpServer server = new FakeFtpServer();
        // Same port that CCSiClient connects to, but this server has no user accounts, so the
        // login cannot succeed.
        server.setServerControlPort(21);
        server.start();

        try
        {
            // An empty host name resolves to the loopback address, reaching the server started
            // above.
            new CCSiFTPClient("", "", "");
            fail("logged in");
        }
        catch (IOException e)
        {
        }
        finally
        {
            server.stop();
        }
    }
}
