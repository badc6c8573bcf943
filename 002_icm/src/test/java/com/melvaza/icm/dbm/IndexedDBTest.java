/*
 * Tests IndexedDB, a file-backed record store with a key tag and numbered indices, together with
 * the QueryDB command-line tool over it. create builds a fresh terms database in a temporary
 * folder with two indices on label and adds records both as strings and as parse trees. The tests
 * then check numbering, lookup by key, deletion, reopening, the query modes, the open modes and
 * disposal.
 */
package com.melvaza.icm.dbm;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melvaza.icm.mtparser.XMLParseTree;

public class IndexedDBTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The tests expect five records from this: the template given to open at number 0, New York at
     * 2, p::2 at 3, and a second p::2 record at 4 from the add with true. Index 0 ends up holding
     * lower-cased words and index 1 whole labels, as queryKeys shows.
     */
    private IndexedDB create() throws Exception {
        IndexedDB db = new IndexedDB("terms", false, tmp.getRoot().getPath());
        db.open(IndexedDB.MUST_NOT_EXIST, "<SVTerm/>");
        db.setKeyTag("UID");
        db.setNumIndices(2);
        db.addIndexKey("label", IndexedDB.WORDS, 0);
        db.addIndexKey("label", IndexedDB.RT_TRUNCATE, 1);
        db.add("<SVTerm><UID>p::1</UID><label>New York</label></SVTerm>");
        XMLParseTree pt = new XMLParseTree("SVTerm");
        pt.setValue("UID", "p::2");
        pt.setValue("label", "York & Lancaster");
        db.add(pt);
        db.add(pt, true);
        return db;
    }

    private static List<String> labels(EnumerationDB e) {
        List<String> labels = new ArrayList<String>();
        while (e.hasMoreElements())
            labels.add(e.nextParseTree().getStringValue("label"));
        return labels;
    }

    @Test
    public void recordsKeysAndNumbering() throws Exception {
        IndexedDB db = create();
        assertEquals("UID", db.getKeyTag());
        assertEquals(5, db.size());
        assertEquals("<SVTerm/>", db.get(0));
        assertTrue(db.get(2).contains("New York"));
        // Records come back as XML text, so the ampersand set through the parse tree is escaped.
        assertTrue(db.get("p::2").contains("York &amp; Lancaster"));
        assertNull(db.get("p::9"));
        // Deleting a number that is already deleted returns false rather than throwing.
        assertTrue(db.del(4));
        assertFalse(db.del(4));
        // Only two records are enumerated after the delete, so neither record 0 nor the deleted
        // record 4 is listed.
        assertEquals(2, labels(db.elements()).size());
        db.dispose();

        IndexedDB again = new IndexedDB("terms", false, tmp.getRoot().getPath());
        again.open(IndexedDB.MUST_EXIST);
        XMLParseTree pt = new XMLParseTree();
        assertTrue(again.getParseTree(3, pt));
        assertEquals("York & Lancaster", pt.getStringValue("label"));
        // The deletion persists across dispose and reopening.
        assertNull(again.get(4));
        // remove deletes the terms.db file from the folder.
        again.remove();
        assertFalse(tmp.getRoot().toPath().resolve("terms.db").toFile().exists());
    }

    @Test
    public void indexQueries() throws Exception {
        IndexedDB db = create();
        db.del(4);
        assertEquals("[New York, York & Lancaster]", labels(db.queryByKey("york")).toString());
        assertEquals("[York & Lancaster]", labels(db.queryByKey("York &", 1)).toString());
        // Index 0 holds each distinct lower-cased word once, and index 1 holds each label whole.
        assertEquals("[new, york, lancaster]", keys(db.queryKeys(0)));
        assertEquals("[New York, York & Lancaster]", keys(db.queryKeys(1)));
        assertEquals("[New York, York & Lancaster]", labels(db.queryTerms("new lancaster", IndexedDB.CB_UNION)).toString());
        assertEquals("[New York]", labels(db.queryTerms("york new", IndexedDB.CB_INTERSECT)).toString());
        // EXACT needs the words to make up the whole label. So york alone matches nothing, while
        // new york matches New York.
        assertEquals("[]", labels(db.queryTerms("york", IndexedDB.CB_EXACT)).toString());
        assertEquals("[New York]", labels(db.queryTerms("new york", IndexedDB.CB_EXACT)).toString());
        assertEquals("[York & Lancaster]", labels(db.queryTerms("lanc", IndexedDB.CB_UNION, 1)).toString());
        try {
            // A mode outside the CB_ constants is rejected with a DBException that mentions mode.
            db.queryTerms("york", 0);
            fail("unknown mode accepted");
        } catch (DBException e) {
            assertTrue(e.getMessage().contains("mode"));
        }
    }

    private static String keys(EnumerationDB e) {
        List<String> keys = new ArrayList<String>();
        while (e.hasMoreElements())
            keys.add(e.nextString());
        return keys.toString();
    }

    @Test
    public void openModesAndDisposal() throws Exception {
        IndexedDB missing = new IndexedDB("missing", false, tmp.getRoot().getPath());
        try {
            missing.open(IndexedDB.MUST_EXIST);
            fail("missing database opened");
        } catch (DBException e) {
            assertTrue(e.getMessage().contains("does not exist"));
        }
        IndexedDB db = create();
        IndexedDB twice = new IndexedDB("terms", false, tmp.getRoot().getPath());
        try {
            twice.open(IndexedDB.MUST_NOT_EXIST);
            fail("existing database created again");
        } catch (DBException e) {
            assertTrue(e.getMessage().contains("already exists"));
        }
        twice.open(IndexedDB.CREATE_OR_EXIST);
        assertEquals(5, twice.size());
        db.dispose();
        try {
            db.size();
            fail("disposed database used");
        } catch (DBException e) {
            // After dispose, any call fails with the ACCESS_ERROR message.
            assertEquals(IndexedDB.ACCESS_ERROR, e.getMessage());
        }
    }

    /**
     * Runs QueryDB in a child JVM with this JVM's class and library paths. It feeds lines to the
     * tool's standard input and returns what the tool printed, errors included, read back from a
     * file.
     */
    private static String queryDB(File dir, String... lines) throws Exception {
        File out = new File(dir, "out.txt");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path="
                + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
                "com.melvaza.icm.dbm.QueryDB", "-db", "terms", "-db_home", dir.getPath())
                .redirectErrorStream(true).redirectOutput(out).start();
        OutputStream in = p.getOutputStream();
        // piped all at once
        for (String line : lines)
            in.write((line + "\n").getBytes());
        // Closing stdin ends the tool's input before the wait. Because output goes to a file, the
        // child cannot block on a full pipe.
        in.close();
        p.waitFor();
        return new String(Files.readAllBytes(out.toPath()), "UTF-8");
    }

    @Test
    public void queryDBPrintsTheRecordsOfAKey() throws Exception {
        create().dispose();
        String out = queryDB(tmp.getRoot(), "lancaster", "exit");
        // Each prompt reads cmd:, and a matching record prints as indented XML. The output ends
        // with the prompt that read exit.
        assertTrue(out, out.contains("cmd: <SVTerm>\n  <UID>p::2</UID>\n  <label>York &amp; Lancaster</label>"));
        assertTrue(out, out.endsWith("cmd: "));
        tmp.getRoot().toPath().resolve("terms.db").toFile().delete();
        // With the database file deleted, the tool reports the full missing path.
        assertTrue(queryDB(tmp.getRoot()).contains("ERROR: Database '" + tmp.getRoot() + "/terms.db' does not exist"));
    }
}
