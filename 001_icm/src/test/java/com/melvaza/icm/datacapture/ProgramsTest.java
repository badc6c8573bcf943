/*
 * Runs the package's command-line programs in a child JVM with the test classpath, with
 * cssdk.cfg.path set to the temporary root and that root as working directory. Their combined
 * stdout and stderr go to a file, which is returned as text once the process has exited or has
 * been stopped after its time limit.
 */
package com.melvaza.icm.datacapture;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line programs, run as their users run them. */
public class ProgramsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs a main class for at most the given seconds and returns what it printed. */
    private String run(long seconds, String... args) throws Exception {
        // Uses the same java.home and classpath as the test run, and prepends the store path as a
        // system property for the child.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dcssdk.cfg.path=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        File out = tmp.newFile();
        // The working directory is the temporary root so relative file arguments resolve there;
        // stderr is merged into the output file.
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
        // Programs that keep running are destroyed after the limit; the second waitFor makes sure
        // the process has exited before its output is read.
        if (!p.waitFor(seconds, TimeUnit.SECONDS))
            p.destroy();
        p.waitFor();
        return new String(Files.readAllBytes(out.toPath()), "UTF-8");
    }

    @Test
    public void testCSsdkAdaptorCopiesAndDeletesMetadata() throws Exception {
        // The store sits at the same root the child JVM is pointed to, so both see the same files.
        Store store = new Store(tmp.getRoot());
        CSsdkAdaptor cssdk = store.signIn("alice");
        store.write(Store.WA + "a.txt", "Annual report\n");
        store.write(Store.WA + "b.txt", "Second file\n");
        com.melvaza.icm.mtparser.Metadata md = new com.melvaza.icm.mtparser.Metadata();
        md.addAttribute("Title", "Annual report");
        cssdk.setMetadata(md, cssdk.locate(Store.WA + "a.txt", CSsdkAdaptor.WRITE));

        String out = run(30, "com.melvaza.icm.datacapture.TestCSsdkAdaptor", "-user", "alice", "secret", "author",
                Store.WA + "a.txt", Store.WA + "b.txt");
        assertTrue(out, out.contains("Setting metadata on"));
        // Splitting on the value yields three pieces, which means it was printed twice.
        assertEquals(3, out.split("<value>Annual report</value>").length);
        assertTrue(out, out.contains("Succeeded.\n"));
        assertTrue(out, out.contains("isMetatagged() returns:false"));
        assertTrue(out, out.contains("... test finished."));

        // An empty user name must make the program report an authentication failure.
        out = run(30, "com.melvaza.icm.datacapture.TestCSsdkAdaptor", "-user", "", "secret", "author",
                Store.WA + "a.txt", Store.WA + "b.txt");
        assertTrue(out, out.contains("Exception: Authentication failed"));
    }

    @Test
    public void createTestFilesPermutesModes() throws Exception {
        Files.write(new File(tmp.getRoot(), "base.txt").toPath(), "base".getBytes());
        String out = run(60, "com.melvaza.icm.datacapture.CreateTestFiles", "base.txt", "750");
        assertTrue(out, out.contains("27. 070"));
        // Each permutation of the mode digits gives a copy named after its mode, with those
        // permissions.
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(tmp.getRoot(), "base750.txt").toPath())));
        assertEquals("---r-xrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(tmp.getRoot(), "base057.txt").toPath())));
        // A mode with a repeated digit is refused.
        assertTrue(run(30, "com.melvaza.icm.datacapture.CreateTestFiles", "base.txt", "775").contains("must be unique"));
    }

    @Test
    public void datedValueAndCachedFileRunUntilStopped() throws Exception {
        // DatedValue runs until it is stopped, so it is given three seconds and only the start of
        // its output is checked.
        assertTrue(run(3, "com.melvaza.icm.datacapture.DatedValue").startsWith("!!!\n"));
        assertTrue(run(10, "com.melvaza.icm.datacapture.CachedFile", "missing.txt").contains("Cannot Find missing.txt"));

        File f = new File(tmp.getRoot(), "cached.txt");
        Files.write(f.toPath(), "one".getBytes());
        CachedFile cached = new CachedFile(f.getPath());
        Files.write(f.toPath(), "two".getBytes());
        // The timestamp is moved two seconds ahead so the change is seen even where file times
        // have coarse resolution.
        f.setLastModified(f.lastModified() + 2000);
        assertEquals("two", cached.getContent());
        assertFalse(new DatedValue("v").hasElapsed(1));
    }
}
