package FileUtilities;

import java.io.File;

public class FileUtilities_2
{
    public static String CurrentFolder()
    {
        return new File("").getAbsolutePath();
    }
}
