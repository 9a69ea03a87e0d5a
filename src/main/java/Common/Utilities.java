/*
 * Takes the final name of a path through java.io.File, without reading the disk.
 */
package Common;

import java.io.File;

public class Utilities
{
    //The last name of a path
    public static String GetFilename(String path)
    {
        return new File(path).getName();
    }
}
