/*
 * Starts VJ.jar after update housekeeping. A ready-update marker runs the updater jar and exits; a
 * prerelease marker runs PreReleaseVJUpdate.jar and waits for it. The constructor then checks that
 * the working folder is writable, strips the .download suffix from downloaded files under it,
 * swaps UpdatedVJ.jar in as VJ.jar, launches VJ.jar in a new process and exits. ExecuteProgram
 * picks the launch command by platform and returns null on failure, which its callers test. Other
 * helpers list files by suffix, rename by atomic move, find a running program's process id from
 * jps or tasklist output, and parse numbers leniently.
 */
import Common.LMessage;

import FileUtilities.FileUtilities;

import cryptic.Cryptic;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.swing.JOptionPane;

import myftp.CCSiFTPClient;

public class EstimatorVJ
{
    /**
     * ExecuteProgram sets this from os.name on each call. The starting value 3 matches none of the
     * constants below, so on a platform that is not Mac, Windows or Linux the switch there takes
     * its default branch.
     */
    static int osType = 3; 		// 0=MAC   1=WINDOWS
    /**
     * GetOSType returns these codes and osType stores them. They choose the launch command in
     * ExecuteProgram and the process listing in GetJarProcessID.
     */
    public static final int macOS = 0;
    public static final int windowsOS = 1;
    public static final int otherOS = 2;
    
    public static void main(String[] args) 
    {
        try
        {
            // This runs first because CheckForUpdate may end the JVM with System.exit when an
            // update is ready, and then the constructor is never reached.
            CheckForUpdate();
            
            //Start the real EstimatorVJ Program
            new EstimatorVJ(args);

        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, "Failed at main");
            return;
        }
    }

    /**
     * SyncFolders copies the folder at source into the current folder over an FTP client, showing
     * the given title. Any failure becomes a message to the user instead of an exception.
     */
    public static void DownloadVJUpdate(String source)
    {
        SyncFolders sync = null;
        
        try
        {
            //Sync the VJUpdate folder
            sync = new SyncFolders();
            sync.DoSync(source, FileUtilities.CurrentFolder(), null, new CCSiFTPClient(Cryptic.Decrypt(""), Cryptic.Decrypt(""), Cryptic.Decrypt("")), true, "Installing VJ Update");
        }
        catch (Exception e)
        {
            LMessage.Inform("Installing Update failed<br>Most likely the 'CCSi' Website is not accessible<br>or your security settings are blocking access"); 
        }
        finally
        {
            // sync stays null if the SyncFolders constructor threw, so dispose is only called on
            // an object that was built.
            if (sync != null) sync.dispose();
        }
    }
    
    
   /**
    * Marker files are looked for under both the working directory and
    * FileUtilities.CurrentFolder(), which may be different folders. A ready update launches the
    * updater, preferring the copy in the VJUpdate subfolder, then ends this JVM so the updater can
    * replace files that are in use. A prerelease marker instead runs its jar and polls every 500
    * ms until it ends, then returns so startup carries on. Every exception is swallowed, so a
    * failed check never stops startup.
    */
   public static void CheckForUpdate()
   {
        Process p;
        String currdir = FileUtilities.CurrentFolder();
       
        try
        {
            //See if an Update is waiting to be executed
            if (new File(new File("").getAbsolutePath() + "/Status/UpdateReady.download").exists() 
            || new File(currdir + "/VJUpdate/Status/UpdateReady").exists() 
            || new File(new File("").getAbsolutePath() + "/Status/UpdateReady").exists()
            || new File(new File("").getAbsolutePath() + "/VJUpdate/Status/UpdateReady").exists())
            {
                // This marker is deleted before the launch so the next start does not run the
                // updater again. It is the only one of the four checked marker paths that is
                // deleted here.
                new File(currdir + "/VJUpdate/Status/UpdateReady").delete();
                if (new File(currdir + "/VJUpdate/VJUpdate.jar").exists())
                    ExecuteProgram(currdir + "/VJUpdate/VJUpdate.jar");
                else
                {
                    ExecuteProgram("VJUpdate.jar");
                }
                // The exit happens whether or not the updater started, because ExecuteProgram
                // shows its own failure dialog and returns null.
                System.exit(0);
            }
            
            //See if a PreRelease update is waiting; run it and wait for it to finish
            if (new File(new File("").getAbsolutePath() + "/Status/PreReleaseReady.download").exists()
             || new File(new File("").getAbsolutePath() + "/Status/PreReleaseReady").exists())
            {
                // If ExecuteProgram returns null, p.isAlive throws, the empty catch absorbs it,
                // and startup continues.
                p = ExecuteProgram("PreReleaseVJUpdate.jar");
                while (p.isAlive()) Thread.sleep(500);
            }
        }
        catch (Exception e) {}
    }
    
     
    /**
     * This constructor does all of the launcher's work and never returns normally after the access
     * check. It exits with 0 after starting VJ.jar, with 1 if VJ.jar could not be started, and
     * with 0 or -1 after the no-access notice. Only an unexpected exception is shown in a dialog,
     * after which main returns.
     */
    public EstimatorVJ(String[] args)
    {
        //list of files updated
        Vector<String> updateCheck = new Vector<String>();
        String currentPath;
        
        try
        {
            currentPath = new File("").getAbsolutePath();

            try
            {
                //Test for ability to write files
                File f = new File("TestForAccess");
                // Creating and deleting a scratch file proves the folder is writable before any
                // file is renamed or replaced. createNewFile throws IOException when it cannot
                // write.
                f.createNewFile();
                f.delete();
            }
            catch (Exception fe)
            {
                JOptionPane.showMessageDialog(null, "<html>The 'JEstimator' folder is not FULLY accessible to you<br>You or your Administrator must give you FULL Priviledges to it</html>");
                // NoAccess.pdf opens in the desktop's default viewer. If it cannot be opened the
                // process exits with -1, otherwise with 0.
                try {Desktop.getDesktop().open(new File("NoAccess.pdf"));} catch (Exception ee) {System.exit(-1);}
                System.exit(0);
            }

            
            //-----------------------------------------------
            //Convert any downloaded files to their real names by removing '.download'
            //-----------------------------------------------
            EstimatorVJ.GetFileList(updateCheck, new File("").getAbsolutePath(), ".download");
            // length() - 9 removes the nine-character ".download" suffix, e.g.
            // /app/lib/a.jar.download becomes /app/lib/a.jar. RenameFile's false result is
            // ignored, so a file that cannot be moved keeps its suffix.
            for (String f : updateCheck) RenameFile(f, f.substring(0, f.length() -9));
            
            //Now look in /lib
            EstimatorVJ.GetFileList(updateCheck, new File("").getAbsolutePath() + "/lib", ".download");
            // GetFileList appends to updateCheck, so this loop also revisits every path found by
            // the first scan.
            for (String f : updateCheck) RenameFile(f, f.substring(0, f.length() -9));
            
            
            //Replace the VJ.jar (if it exists)
            if (new File(currentPath + "/" + "UpdatedVJ.jar").exists()) 
            {
                // The old VJ.jar is deleted first because File.renameTo onto an existing file is
                // platform-dependent. Neither return value is checked.
                new File(currentPath + "/" + "VJ.jar").delete();
                (new File(currentPath + "/" + "UpdatedVJ.jar")).renameTo(new File(currentPath + "/" + "VJ.jar"));
            }      

            //Start VJ.jar; a null process means it failed to start
            if (ExecuteProgram(new File("").getAbsolutePath() + "/VJ.jar") == null)
            {
                JOptionPane.showMessageDialog(null, "EstimatorVJ Failed to start (1)");
                System.exit(1);
            }

            System.exit(0);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e);
        }
    }
    
    
     /**
      * Only the os.name prefix is checked, so any name that starts with neither Mac nor Windows,
      * Linux included, gives otherOS.
      */
     public static int GetOSType()
     {
        String os = System.getProperty("os.name");

        if (os.startsWith("Mac"))
            return macOS;

        if (os.startsWith("Windows"))
            return windowsOS;

        return otherOS;  //Same as other
     }
    
     public static String GetPathFilename(String path)
    {
        return new File(path).getName();
    }
    
    
    public static Path GetPath(String path)
    {
        return Paths.get(path);
    }

    
    
    
    
    
    /**
     * Any failure, including a file system that cannot move atomically, is reported as false
     * instead of thrown.
     */
    public static boolean RenameFile(String oldName, String newName)
    {
        //Rename the file 
        try
        {
            Files.move(EstimatorVJ.GetPath(oldName), EstimatorVJ.GetPath(newName), StandardCopyOption.ATOMIC_MOVE);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
         
     
     /**
      * Recursively appends to vlist the absolute path of every file under folder whose name ends
      * with suff. The comparison is in upper case, so ".download" also matches ".DOWNLOAD".
      * Directories are descended into but never added, and entries already in vlist are kept.
      */
     public static void GetFileList(Vector vlist, String folder, String suff)
    {
        String suffix=suff.toUpperCase();

        File[] fileList = new File(folder).listFiles();

        //A missing folder has no list
        if (fileList == null) return;

        for (File f : fileList)
        {
            if (f.isDirectory())
                GetFileList(vlist, f.getAbsolutePath(), suff);

            else
            { 
                if (f.getName().toUpperCase().endsWith(suffix))
                     vlist.add(f.getAbsolutePath());
            }
        }
    }
     
     
     
    /**
     * Returns the id of the first running process whose name matches processName. It returns -1 if
     * there is no match, if the platform is neither Mac nor Windows, or if the listing fails. Mac
     * reads jps output. Windows reads jps -l for names ending in .jar and tasklist for anything
     * else.
     */
    public static int GetJarProcessID(String processName)
    {
        int pid = -1;
        Process processList = null;
        // These are column indexes into the split line, used only by the Windows branch. It sets
        // them to name 0 and pid 1 for tasklist, or name 1 and pid 0 for jps -l.
        int namePos = 4;
        int pidPos = 1;

        try
        {
            //Identify if Client is already Executing
            //Various ways to check for any running copies of JEstimator
            String line;

            if (GetOSType() == macOS)
            {
                //Do all platforms have the JDK running jps available?
                processList = Runtime.getRuntime().exec("jps");

                BufferedReader input = new BufferedReader(new InputStreamReader(processList.getInputStream()));
                while ((line = input.readLine()) != null)
                {
                    //Only get the process name from the response
                    if (new File(line.split(" ")[1]).getName().equals(processName))
                    {
                        // StringToInt reads the whole line leniently. e.g. for "4512 VJ.jar" the
                        // first parse fails and ValidNumber keeps "4512 ", which parses to 4512.
                        pid = StringToInt(line);
                        break;
                    }
                }

                input.close();
            }

            if (GetOSType() == windowsOS)
            {
                //Do all platforms have the JDK running jps available?
                StringBuffer sb = new StringBuffer();

                namePos = 0;
                if (processName.endsWith(".jar"))
                {
                    processList = Runtime.getRuntime().exec("jps -l");
                    namePos = 1;
                    pidPos = 0;
                }
                else
                     processList = Runtime.getRuntime().exec("tasklist");

                BufferedReader input = new BufferedReader(new InputStreamReader(processList.getInputStream()));
                while ((line = input.readLine()) != null)
                {
                    sb.setLength(0);

                    //Get condensed line
                    //this is necessary incase the app name is after multiple spaces
                    boolean first = true;
                    // Only the first space of each run is kept, e.g. "java.exe     4512 Console"
                    // becomes "java.exe 4512 Console". Splitting on single spaces then puts the
                    // name at 0 and the pid at 1.
                    for (int ct = 0; ct < line.length(); ct++)
                    {
                        if (line.charAt(ct) == ' ')
                        {
                            if (!first)
                                continue;

                            first = false;
                        }
                        else
                            first = true;

                        sb.append(line.charAt(ct));
                    }

                    //Format into Array of string parms
                    String[] parms = sb.toString().split(" ");

                    // Lines with fewer than two columns, such as blank lines or a line of '='
                    // separators, have no pid column and are skipped.
                    if (parms.length<2)
                        continue;

                    // Windows matches with startsWith, unlike the exact match on Mac, so a
                    // processName of "java" matches "java.exe".
                    if (new File(parms[namePos]).getName().startsWith(processName))
                    {
                        pid = StringToInt(parms[pidPos]);
                        break;
                    }
                }

                input.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return pid;
    }
    
    
    
    /**
     * Converts string to double.  Accounts for a format such as 3,400.00 and leading/trailing spaces.
     *
     * @param s	string to convert
     *
     * @return		double value
     */
    public static double StringToDouble(String s)
    {
        // null gives 0, as does any text with no parsable numeric prefix.
        if (s==null) return 0;

        String newtext = s.replaceAll(",", "");  //In case the format is 100,100.00, where there is a comma


         try
        {
            return Double.parseDouble(newtext);
        }
        catch(NumberFormatException e)
        {}

        //Retry with only the leading numeric characters
        try
        {
            // e.g. "12.5kg" fails the first parse, ValidNumber keeps "12.5", and the result is
            // 12.5. A prefix such as "1-2" still fails, so the result is 0.
            return Double.parseDouble(ValidNumber(newtext));
        }
        catch(NumberFormatException e)
        {return 0;}
    }



    /**
     * Takes the string and returns the left most characters<br>
     * that can be part of a number.  Stops when a non numeric value is found.
     *
     * @param s	the string
     *
     * @return 	the leading numeric part of the string, or "0" if the string is null or empty
     */

    public static String ValidNumber(String s)
    {
        int ct=0;
        int sl;
        char c;

        if (s==null || (sl=s.length())==0)
            return "0";

        // The scan moves left to right while characters are digits, '.', '-', '+' or spaces. The
        // kept prefix need not be a valid number, e.g. "1.2.3" is returned whole.
        while (ct<sl)
        {
            c = s.charAt(ct);

            //-- most likely case
            if (c>='0' && c<='9')
            {
                ++ct;
                continue;
            }

            //-- Accept spaces, DECIMAL, MINUS and PLUS
            if (c=='.' || c=='-' || c=='+' || c==' ')
            {
                ++ct;
                continue;
            }

            break;
        }

        return s.substring(0, ct);
    } 

    /**
     * The int cast truncates toward zero, e.g. "3,400.75" gives 3400 and "-2.9" gives -2. Values
     * outside int range narrow to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public static int StringToInt(String s)
    {
       return (int)StringToDouble(s);
    }
    
    
    
    
    

    /**
     * Starts fileName in a new process and returns it. It returns null when the platform is
     * unsupported or the start fails, and shows every failure in a dialog first. On Mac, open -W
     * keeps the returned process alive until the opened program quits, which lets CheckForUpdate
     * wait on it. On Windows the jar runs directly under java with a 512 MB initial heap and a
     * 1024 MB maximum.
     */
    public static Process ExecuteProgram(String fileName)
    {
        Process p = null;
        String os;
        String[] commands;

        //e.g. Mac OS X:x86_64 - Windows 7:amd64 - Windows XP:x86
        os = System.getProperty("os.name") + ":" + System.getProperty("os.arch");

        // This updates the shared osType. A name matching none of these prefixes keeps whatever
        // value osType last had.
        if (os.startsWith("Mac"))
            osType = macOS;

        if (os.startsWith("Windows"))
            osType = windowsOS;

        if (os.startsWith("Linux"))
            osType = otherOS;

        switch (osType)
        {
            case macOS:
            {
                commands = new String[] {"open", "-W", fileName};
                break;
            }

            case windowsOS:
            {
                commands = new String[] {"java", String.format("-Xms%dm",512), String.format("-Xmx%dm",1024), "-jar", fileName};
                break;
            }

            default:
            {
                // Linux lands here as otherOS, so nothing is launched and null is returned.
                JOptionPane.showMessageDialog(null, "This function not yet supported on this Platform");
                commands = null;
            }
        }

        if (commands != null)
        {
            try
            {		
                p = Runtime.getRuntime().exec(commands);
            }

            catch (SecurityException se)
            {		
                JOptionPane.showMessageDialog(null, String.format("<html>Permission denied to Open '%s'<br>%s</html>", fileName, se.toString()));
                p=null;
            }

            catch (IOException ioe)
            {
                JOptionPane.showMessageDialog(null, String.format("<html>Unable to Open '%s'<br>Possibly does not exist<br>%s</html>", fileName, ioe.toString()));
                p = null;
            }

            catch (Exception e)
            {		
                JOptionPane.showMessageDialog(null, String.format("<html>Exception trying to Open '%s'<br>%s</html>", fileName, e.toString()));
                p = null;
            }
        }
        
        //NOTE: if Process does not exist, caller MUST handle null
        return p;
    }   


}
