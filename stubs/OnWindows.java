// Stand-in for a Windows host: starts the launcher with os.name saying Windows, so that
// ExecuteProgram starts jars with 'java -jar' on this machine.
import java.awt.GraphicsEnvironment;

public class OnWindows
{
    public static void main(String[] args) throws Exception
    {
        //Java reads os.name when its process launcher and its graphics first load: load both first
        Class.forName("java.lang.ProcessImpl");
        GraphicsEnvironment.getLocalGraphicsEnvironment();

        // Only os.name says Windows here; files, processes and paths still behave as they do on
        // this machine.
        System.setProperty("os.name", "Windows 10");
        EstimatorVJ.main(args);
    }
}
