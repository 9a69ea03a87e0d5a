/*
 * Wraps a FileOutputStream for a named file, creating missing parent folders first. It counts the
 * bytes passed to the array write methods so that a progress bar or a percent label can be updated
 * after each chunk. writeStream copies an InputStream in chunks of buffsize bytes. Constructors
 * swallow any error, so a file that cannot be opened leaves fos null and the first write or Close
 * fails.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class MyFileOutputStream extends OutputStream
{
    FileOutputStream fos;
    JProgressBar mypb;
    
    int buffsize=8192;
    long totalWrite=0;
    /**
     * This is the expected total for the percent label; while it is 0 the label shows 0.
     */
    long size;
    
    JLabel percentRead;
    
    public MyFileOutputStream(String filename)
    {
        try
        {
            //Create any parent folders that might be needed
            (new File(new File(filename).getAbsoluteFile().getParent())).mkdirs();
            
            fos = new FileOutputStream(filename);
            percentRead=null;
        }
        
        catch (Exception fe)
        {
        }
    }
    
    public MyFileOutputStream(String filename, JProgressBar pb)
    {
        try
        {
            //Create any parent folders that might be needed
            (new File(new File(filename).getAbsoluteFile().getParent())).mkdirs();
            
            fos = new FileOutputStream(filename);
            mypb = pb;
        }
        
        catch (Exception fe)
        {
        }
    }
    
    public MyFileOutputStream(String filename, JLabel percent, int bufferSize)
    {
        try
        {
            //Create any parent folders that might be needed
            (new File(new File(filename).getAbsoluteFile().getParent())).mkdirs();
            
            fos = new FileOutputStream(filename);
            percentRead = percent;
            // A zero or negative bufferSize falls back to 8192.
            buffsize = bufferSize > 0 ? bufferSize: 8192;
        }
        
        catch (Exception fe)
        {
        }
    }
    
    public boolean Close()
    {
        try
        {
            fos.close();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    
    @Override 
    public void write(int c) throws IOException
    {
        // Single-byte writes skip the counter and the progress update, so totalWrite counts only
        // array writes.
        fos.write(c);
    }
    
    @Override
    public void write(byte[] b) throws IOException
    {
        fos.write(b);
        totalWrite += b.length;
        
        ShowProgress();
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
       fos.write(b, off, len);
       totalWrite += len;

       ShowProgress();
    }
    
    public void writeStream(InputStream is) throws IOException
    {
        int read;
        byte[] buff = new byte[buffsize]; 
        
        
        // The loop runs until read returns -1 at end of stream. The input stream is not closed
        // here.
        while ((read = is.read(buff)) > 0)
            write(buff, 0, read);
    }
    
    
    
    public void ShowProgress()
    {
        int i;
        
        try
        {
            //Update progress bar if being used
            if (mypb != null)
                mypb.setValue((int)totalWrite);

            //Update Text area for percent done if being used
            else if (percentRead != null)
            {
                //If we have the total file size
                if (size > 0)
                    i = (int) (totalWrite*100/size);
                else
                    i = 0;
                
                percentRead.setText(Integer.toString(i));
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }
}
