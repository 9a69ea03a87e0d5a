/*
 * Unit tests for helpers in EstimatorVJ, FileList and MyFileOutputStream, run against temporary
 * folders. They cover reading numbers out of free text and listing files recursively with
 * exclusions. They also cover a file stream that creates its folders and reports the bytes written
 * to a progress bar or a percent label.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpersTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void StringToNumbers()
    {
        // Expected rules: thousands commas are ignored and text after the number is cut off; text
        // with no number, null and empty all give zero.
        assertEquals(3400.5, EstimatorVJ.StringToDouble("3,400.50"), 0);
        assertEquals(12, EstimatorVJ.StringToInt("12 pieces"));
        assertEquals(0, EstimatorVJ.StringToDouble("pieces"), 0);
        assertEquals(0, EstimatorVJ.StringToDouble(null), 0);
        assertEquals(0, EstimatorVJ.StringToDouble(""), 0);
        // The space before the unit is kept in the result, while null and empty give the text 0
        // rather than an empty string.
        assertEquals("-1.5 ", EstimatorVJ.ValidNumber("-1.5 m"));
        assertEquals("0", EstimatorVJ.ValidNumber(null));
        assertEquals("0", EstimatorVJ.ValidNumber(""));
    }

    @Test
    public void FileListLeavesOutExclusions() throws Exception
    {
        File root = tmp.getRoot();
        File kept = ProcessesTest.Write(new File(root, "a/Kept.txt"), new byte[0]);
        ProcessesTest.Write(new File(root, "a/Work.tmp"), new byte[0]);
        ProcessesTest.Write(new File(root, "a/.Hidden.txt"), new byte[0]);
        ProcessesTest.Write(new File(root, "Backup/Old.txt"), new byte[0]);

        Vector<Object> files = new Vector<Object>();
        // With true, the list holds File objects, and the hidden file, the .tmp file and the
        // Backup folder are all left out, so only Kept.txt remains.
        FileList.List(files, root.getPath(), true, new FileExclusions(true, new String[] {".tmp"}, new String[] {"Backup"}));
        assertEquals(Arrays.asList(kept), files);

        Vector<Object> paths = new Vector<Object>();
        // From a path relative to the current folder
        File a = Paths.get("").toAbsolutePath().relativize(new File(root, "a").toPath()).toFile();
        // With the exclusion flag false, Work.tmp is kept even though .tmp is named, while
        // .Hidden.txt still does not appear; with false the entries are path strings.
        FileList.List(paths, a.getPath(), false, new FileExclusions(false, new String[] {".tmp"}, null));
        // The entries are sorted because the order of a folder listing is not fixed.
        paths.sort(null);
        assertEquals(Arrays.asList(new File(a, "Kept.txt").getAbsolutePath(), new File(a, "Work.tmp").getAbsolutePath()), paths);
    }

    @Test
    public void MyFileOutputStreamMakesFoldersAndShowsProgress() throws Exception
    {
        JProgressBar bar = new JProgressBar(0, 100);
        MyFileOutputStream out = new MyFileOutputStream(tmp.getRoot() + "/new/folder/Data.bin", bar);
        out.write(new byte[10]);
        out.write(new byte[15]);
        out.Close();
        // The bar holds the running total of bytes written: 10 + 15 = 25.
        assertEquals(25, bar.getValue());
        assertEquals(25, new File(tmp.getRoot(), "new/folder/Data.bin").length());

        JLabel percent = new JLabel();
        // With size set to 40, writing 10 bytes gives 10 / 40 = 25 percent, shown in the label as
        // whole-number text.
        out = new MyFileOutputStream(tmp.getRoot() + "/other/Data.bin", percent, 0);
        out.size = 40;
        out.write(new byte[10]);
        out.Close();
        assertEquals("25", percent.getText());

        // A plain name lands in the current folder; a copied stream shows its progress
        out = new MyFileOutputStream("Plain.bin", bar);
        out.writeStream(new ByteArrayInputStream(new byte[30]));
        out.Close();
        // The bar already stood at 25 from the first stream, and it now reads 30, not 55, so each
        // stream counts its progress from zero.
        assertEquals(30, bar.getValue());
        assertEquals(30, new File("Plain.bin").length());
        // This file lands in the working folder rather than in tmp, so it is removed by hand.
        new File("Plain.bin").delete();
    }
}
