/*
 * Downloads a folder tree from an FTP site into a local folder while the inherited InstallMessage
 * window shows the given title. DoSync sets up and shows the window, then hands the source path to
 * CopyFolder. CopyFolder walks each listing recursively, building the local path alongside the
 * remote one, and writes every file through MyFileOutputStream, which creates any missing folders.
 * The first file that fails to transfer stops the whole copy with an IOException, and files
 * already written stay in place.
 */
import java.io.IOException;

import myftp.CCSiFTPClient;

import org.apache.commons.net.ftp.FTPFile;

public class SyncFolders extends InstallMessage
{
    //Copies the source folder of the source site, under its own name, into the local folder dest
    public void DoSync(String source, String dest, CCSiFTPClient destFtp, CCSiFTPClient sourceFtp, boolean show, String title) throws IOException
    {
        setTitle(title);
        setLocationRelativeTo(null);
        setVisible(show);

        CopyFolder(sourceFtp, source, dest + "/" + EstimatorVJ.GetPathFilename(source));
    }

    void CopyFolder(CCSiFTPClient ftp, String source, String dest) throws IOException
    {
        for (FTPFile f : ftp.listFiles(source))
        {
            String name = source + "/" + f.getName();

            if (f.isDirectory())
                CopyFolder(ftp, name, dest + "/" + f.getName());

            else
            {
                MyFileOutputStream out = new MyFileOutputStream(dest + "/" + f.getName());
                boolean copied = ftp.retrieveFile(name, out);
                // The stream is closed before the result is checked, so a transfer that returns
                // false still releases its file before the exception is thrown.
                out.Close();

                if (!copied)
                    throw new IOException("Unable to copy '" + name + "'");
            }
        }
    }
}
