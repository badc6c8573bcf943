/*
 * Tests that Metatagger answers from local files in DB_HOME. Before the class runs, a cache config
 * and a Places database with three terms are written there, and afterwards the files directly in
 * DB_HOME are deleted. One test points at port 1 and still gets config, terms, searches and roots.
 * The other writes Places.lck and expects its answers from a started server instead.
 */
package com.melvaza.icm.metatagger;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.icm.StandIn;
import com.melvaza.icm.dbm.IndexedDB;
import com.melvaza.icm.metadatamgr.ResultSet;
import com.melvaza.icm.mtclient.MetaTaggerClient;

import stubs.MetaTaggerServer;

/** Metatagger with a persistent cache in DB_HOME (set for the test JVM). */
public class PersistentCacheTest {
    private static final File DB_HOME = new File(System.getenv("DB_HOME"));

    @BeforeClass
    public static void buildCache() throws Exception {
        StandIn.write(new File(DB_HOME, "metatagger_cache.cfg"), "<config><category><title>Places</title><tag>Places</tag>"
                + "<dbName>Places_lookup</dbName><categoryType>DESCRIPTOR_LIST</categoryType></category></config>");
        IndexedDB db = new IndexedDB("Places", false);
        db.open(IndexedDB.CREATE_OR_EXIST);
        db.setKeyTag("UID");
        db.addIndexKey("label", IndexedDB.WORDS, 0);
        // Atlantis and Poseidonia point at each other as parent and child by UREF, while Lemuria
        // stands alone. The roots are therefore Atlantis and Lemuria.
        db.add("<SVTerm><UID>Places::atlantis</UID><label>Atlantis</label><child><UREF>Places::poseidonia</UREF></child></SVTerm>");
        db.add("<SVTerm><UID>Places::poseidonia</UID><label>Poseidonia</label><parent><UREF>Places::atlantis</UREF></parent></SVTerm>");
        db.add("<SVTerm><UID>Places::lemuria</UID><label>Lemuria</label></SVTerm>");
        db.dispose();
    }

    @AfterClass
    public static void dropCache() {
        // listFiles gives only direct entries, so plain files are removed but a non-empty
        // subdirectory would not be.
        for (File f : DB_HOME.listFiles())
            f.delete();
    }

    private static Metatagger tagger(int port) throws Exception {
        Metatagger tagger = new Metatagger();
        tagger.setServerHost("localhost", port);
        return tagger;
    }

    @Test
    public void answersFromTheLocalDatabasesWithoutAServer() throws Exception {
        // No server is expected on port 1, so every answer here must come from the local files.
        Metatagger tagger = tagger(1);
        assertTrue(tagger.getFullConfig().contains("Places_lookup"));
        assertTrue(tagger.getSVTerm("Places_lookup", "Places::lemuria").contains("Lemuria"));
        ResultSet found = new ResultSet();
        tagger.search("Places_lookup", "atlantis lemuria", MetaTaggerClient.SEARCH_UNION, false, 10, found);
        assertEquals(2, found.size());
        ResultSet roots = new ResultSet();
        tagger.getAllRoots("Places_lookup", 10, roots);
        assertEquals(2, roots.size());
        // Roots are expected in order, with Atlantis first.
        assertEquals("Places::atlantis", roots.elementAt(0).getUID());
        assertFalse(tagger.ping());
    }

    @Test
    public void aLockedVocabularyFallsBackToTheServer() throws Exception {
        // An empty Places.lck in DB_HOME makes the search go to the server. The server's Places
        // data has Tokyo but no Atlantis, so only one result comes back.
        File lock = StandIn.write(new File(DB_HOME, "Places.lck"), "");
        MetaTaggerServer server = StandIn.start();
        try {
            Metatagger tagger = tagger(server.getPort());
            ResultSet found = new ResultSet();
            tagger.search("Places_lookup", "atlantis tokyo", MetaTaggerClient.SEARCH_UNION, false, 10, found);
            assertEquals(1, found.size());
            assertEquals("Places::tokyo", found.elementAt(0).getUID());
            assertTrue(tagger.getSVTerm("Places_lookup", "Places::tokyo").contains("Tokyo"));
        } finally {
            server.stop();
            lock.delete();
        }
    }
}
