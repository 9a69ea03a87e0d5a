/*
 * Gives the absolute path of the JVM's working folder, found by resolving an empty path.
 */
package FileUtilities;

import java.io.File;

public class FileUtilities
{
    public static String CurrentFolder()
    {
        return new File("").getAbsolutePath();
    }
}
