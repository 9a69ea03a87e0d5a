/*
 * Runs the launcher end to end in a separate JVM whose working folder is a temporary install
 * folder. It then reads started.txt, which the VJ stub appends to, to learn which jars were
 * started and in what order. Jar and Write build the install folder: Jar packs compiled test
 * classes into a runnable jar, and Write creates a file along with its parent folders. The tests
 * cover renaming .download files, replacing VJ.jar with UpdatedVJ.jar, starting a waiting updater
 * instead of VJ, and running a pre-release updater before VJ. The last test finds a running jar's
 * process ID under two os.name values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The start: the launcher runs in a child JVM, on a Windows host (OnWindows), in an install folder
public class ProcessesTest
{
    /**
     * The child JVMs use the same Java installation as the tests.
     */
    static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // A jar of the classes that starts the first
    static File Jar(File jar, Class<?>... classes) throws Exception
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The first class must have a main method; an empty class list would throw here on the
        // index.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, classes[0].getName());

        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
        {
            for (Class<?> c : classes)
            {
                // Entries are named from getName at the jar root, which matches the class-file
                // layout for these default-package classes; nested classes keep their $ names.
                out.putNextEntry(new JarEntry(c.getName() + ".class"));
                try (InputStream in = c.getResourceAsStream("/" + c.getName() + ".class"))
                {
                    out.write(in.readAllBytes());
                }
            }
        }
        return jar;
    }

    static File Write(File f, byte[] contents) throws Exception
    {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), contents);
        return f;
    }

    // Starts the launcher in folder and returns the jars that it started, once count are noted
    List<String> Launch(File folder, int count) throws Exception
    {
        // The test class path lets the child load OnWindows, EstimatorVJ and the stubs, and
        // directory sets the folder that the launcher treats as the install folder.
        Process p = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"), "OnWindows").directory(folder).inheritIO().start();
        // Only the launcher must end, with code 0, within 60 seconds; the jars it starts may still
        // be running, which is why started.txt is polled below.
        if (!p.waitFor(60, TimeUnit.SECONDS))
            p.destroyForcibly();
        assertEquals(0, p.exitValue());

        File started = new File(folder, "started.txt");
        // Polls up to 300 × 100 ms = 30 seconds for started.txt to reach count lines.
        for (int t = 0; t < 300 && (!started.exists() || Files.readAllLines(started.toPath()).size() < count); t++)
            Thread.sleep(100);
        // The extra second lets any unexpected further start append its line, so a test expecting
        // one jar fails if a second one runs.
        Thread.sleep(1000);
        return Files.readAllLines(started.toPath());
    }

    @Test
    public void StartRenamesDownloadsAndStartsUpdatedVJ() throws Exception
    {
        File folder = tmp.getRoot();
        // VJ.jar holds only text and cannot run, so a line reading VJ.jar proves that
        // UpdatedVJ.jar was renamed over it.
        Write(new File(folder, "VJ.jar"), "old".getBytes());
        Jar(new File(folder, "UpdatedVJ.jar"), VJ.class);
        Write(new File(folder, "Help.pdf.download"), "help".getBytes());
        Write(new File(folder, "lib/Common.jar.download"), "lib".getBytes());

        // A single start is expected, and the nested lib/ download must be renamed as well as the
        // top-level one.
        assertEquals(Arrays.asList("VJ.jar"), Launch(folder, 1));
        assertArrayEquals("help".getBytes(), Files.readAllBytes(new File(folder, "Help.pdf").toPath()));
        assertArrayEquals("lib".getBytes(), Files.readAllBytes(new File(folder, "lib/Common.jar").toPath()));
        assertFalse(new File(folder, "Help.pdf.download").exists());
        assertFalse(new File(folder, "UpdatedVJ.jar").exists());
    }

    @Test
    public void WaitingUpdateStartsTheUpdaterInstead() throws Exception
    {
        File folder = tmp.getRoot();
        // VJ.jar is also runnable here, so a list holding only VJUpdate.jar shows that VJ itself
        // was not started.
        File marker = Write(new File(folder, "VJUpdate/Status/UpdateReady"), new byte[0]);
        Jar(new File(folder, "VJUpdate/VJUpdate.jar"), VJ.class);
        Jar(new File(folder, "VJ.jar"), VJ.class);

        assertEquals(Arrays.asList("VJUpdate.jar"), Launch(folder, 1));
        assertFalse(marker.exists());
    }

    // A VJ that takes its time
    public static class SlowVJ
    {
        public static void main(String[] args) throws Exception
        {
            Thread.sleep(1500);
            VJ.main(args);
        }
    }

    @Test
    public void WaitingPreReleaseRunsBeforeVJ() throws Exception
    {
        // An install folder with no lib/
        File folder = tmp.getRoot();
        Write(new File(folder, "Status/PreReleaseReady"), new byte[0]);
        // SlowVJ is the main class and waits 1.5 seconds before writing; if the launcher did not
        // wait for the pre-release updater, VJ.jar would write first and the order would be
        // reversed.
        Jar(new File(folder, "PreReleaseVJUpdate.jar"), SlowVJ.class, VJ.class);
        Jar(new File(folder, "VJ.jar"), VJ.class);

        assertEquals(Arrays.asList("PreReleaseVJUpdate.jar", "VJ.jar"), Launch(folder, 2));
    }

    public static class Sleeper
    {
        /**
         * Announces itself and then stays alive long enough for the process lookup to find it.
         */
        public static void main(String[] args) throws Exception
        {
            System.out.println("running");
            Thread.sleep(60000);
        }
    }

    @Test
    public void GetJarProcessIDOnMacAndWindows() throws Exception
    {
        File jar = Jar(tmp.newFile("Sleeper.jar"), Sleeper.class);
        Process p = new ProcessBuilder(JAVA, "-jar", jar.getPath()).start();
        String os = System.getProperty("os.name");

        try
        {
            // Reading the first line waits until the jar's main has started, so the process exists
            // before it is looked up.
            assertEquals("running", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());

            // os.name is switched within this JVM so that both lookup paths are tried, and it is
            // restored in finally so other tests are unaffected.
            System.setProperty("os.name", "Mac OS X");
            assertEquals(p.pid(), EstimatorVJ.GetJarProcessID("Sleeper.jar"));

            System.setProperty("os.name", "Windows 10");
            assertEquals(p.pid(), EstimatorVJ.GetJarProcessID("Sleeper.jar"));
        }
        finally
        {
            System.setProperty("os.name", os);
            // Ends the sleeper so it does not outlive the test.
            p.destroy();
        }
    }
}
