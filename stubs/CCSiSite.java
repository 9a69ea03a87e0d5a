// Stand-in for the CCSi update site: an FTP server (MockFtpServer) on this machine's FTP
// port 21 that serves the files of a local folder and lets any account in.
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.AbstractFakeCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class CCSiSite
{
    public static void main(String[] args) throws IOException
    {
        Start(args[0]);
        System.out.println("Serving " + new File(args[0]).getAbsolutePath() + " on FTP port 21");
    }

    public static FakeFtpServer Start(String folder) throws IOException
    {
        FakeFtpServer server = new FakeFtpServer();
        UnixFakeFileSystem files = new UnixFakeFileSystem();

        files.add(new DirectoryEntry("/"));
        AddFolder(files, new File(folder), "");

        server.setFileSystem(files);
        server.setSystemName("UNIX");
        server.setServerControlPort(21);

        //FTP cannot carry the blank user name: log in whatever USER gives
        server.setCommandHandler("USER", new AbstractFakeCommandHandler()
        {
            protected void handle(Command command, Session session)
            {
                login(new UserAccount(command.getParameter(0), "", "/"), session, 230, "user.loggedIn");
            }
        });

        server.start();
        return server;
    }

    static void AddFolder(UnixFakeFileSystem files, File folder, String path) throws IOException
    {
        for (File f : folder.listFiles())
        {
            String name = path + "/" + f.getName();

            if (f.isDirectory())
            {
                files.add(new DirectoryEntry(name));
                AddFolder(files, f, name);
            }

            else
            {
                FileEntry entry = new FileEntry(name);
                entry.setContents(Files.readAllBytes(f.toPath()));
                files.add(entry);
            }
        }
    }
}
