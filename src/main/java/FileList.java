/*
 * Walks path recursively and appends each file found to pList, as a File when listType is true or
 * as its path string otherwise. Dot-named entries, .DS_Store files and anything FileExclusions
 * rejects are skipped, and an excluded folder is not descended into.
 */
import java.io.File;
import java.util.Vector;

public class FileList
{
    public static void List(Vector pList, String path, boolean listType, FileExclusions excl)
    {
         //Build a list of the files under path
        File [] list;
        
        File src =  new File(path);
        
        if (!src.exists()) return;
        
        // normalize makes a path such as /a/b/. test the name b rather than the dot.
        if (String.valueOf(src.toPath().toAbsolutePath().normalize().getFileName()).startsWith(".") || (src.getName().endsWith(".DS_Store")))
            return;

        if (src.isDirectory())
        {
            if (excl!=null && excl.IsFolderExcluded(path))
                return;

            list = src.listFiles();

            //An unreadable folder has no list
            if (list == null) return;

            for(File f: list)
                List(pList, f.getAbsolutePath(), listType, excl);
        }

        else
        {
            if (excl!=null && excl.IsFileExcluded(path)) return;

            if (listType)
                pList.add(src);

            else
                pList.add(path);
        }
    }
}
