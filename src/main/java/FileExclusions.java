/*
 * Decides whether a path is skipped during a file walk. When exclude is set, a directory is
 * excluded if its last name equals a folder entry, and a file is excluded if its name ends with a
 * file entry. With exclude false, or with a null list, nothing is excluded.
 */
import Common.Utilities;

import java.nio.file.FileSystems;
import java.nio.file.Files;

public class FileExclusions
{
    public boolean exclude = false;
    
    String[] excludeFileList = null;
    String[] excludeFolderList = null;
    
    public FileExclusions(boolean e, String[] file, String[] folder)
    {
        exclude = e;
        
        excludeFileList = file;
        excludeFolderList = folder;
    }
    
    public boolean IsExcluded(String name)
    {
        if (exclude)
        { 
            // The real file system is checked, so a path that does not exist is treated as a file.
            if (Files.isDirectory(FileSystems.getDefault().getPath(name)))
                 return IsFolderExcluded(name);
        
            return IsFileExcluded(name);
        }
        
        return false;
    }
    
    public boolean IsFileExcluded(String filename)
    {
        if (exclude)
        {
            if (excludeFileList == null)
                return false;
        
            for (String s : excludeFileList)
               if (filename.endsWith(s)) return true;
        }
        
        return false;
    }
    
    public boolean IsFolderExcluded(String foldername)
    {
        if (exclude)
        {
            if (excludeFolderList == null)
                return false;
        
            for (String s : excludeFolderList)
                if (s.equals(Utilities.GetFilename(foldername))) return true;
        }
        
        return false;
    }
}
