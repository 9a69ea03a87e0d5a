/*
 * Extends the Apache Commons FTP client so that constructing one connects and logs in; on any
 * refusal it disconnects first, so no half-open client is left behind.
 */
package myftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class CCSiFTPClient extends FTPClient
{
    //Connects to host on the FTP port and logs in; passive mode, binary files
    public CCSiFTPClient(String host, String user, String password) throws IOException
    {
        connect(host);

        // The reply code checked here is the server's greeting from connect, and login is tried
        // only when that greeting is positive.
        if (!FTPReply.isPositiveCompletion(getReplyCode()) || !login(user, password))
        {
            disconnect();
            throw new IOException("Unable to log in to '" + host + "'");
        }

        enterLocalPassiveMode();
        setFileType(FTP.BINARY_FILE_TYPE);
    }
}
