// Stand-in for the estimator program VJ.jar and the updaters VJUpdate.jar and
// PreReleaseVJUpdate.jar, which are not in this repository. It appends the file name of the
// jar it was started from to started.txt in the current folder, then ends.
import java.io.File;
import java.io.FileWriter;

public class VJ
{
    public static void main(String[] args) throws Exception
    {
        String jar = new File(VJ.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getName();

        try (FileWriter out = new FileWriter("started.txt", true))
        {
            out.write(jar + "\n");
        }
    }
}
