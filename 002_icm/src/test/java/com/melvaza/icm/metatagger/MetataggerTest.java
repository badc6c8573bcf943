/*
 * Tests Metatagger against a server started before and stopped after each test, reached through a
 * host string. It covers suggesting metadata for a file, a stream or plain text, keeping a record
 * that was already set, reading the configuration, searching vocabularies, fetching terms, and the
 * error raised when no host is set.
 */
package com.melvaza.icm.metatagger;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melvaza.icm.StandIn;
import com.melvaza.icm.metadatamgr.ResultSet;
import com.melvaza.icm.mtclient.MetaTaggerClient;
import com.melvaza.icm.mtparser.Attribute;
import com.melvaza.icm.mtparser.Metadata;
import com.melvaza.icm.mtparser.XMLParseTree;

import stubs.MetaTaggerServer;

public class MetataggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MetaTaggerServer server;
    private Metatagger tagger;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        tagger = new Metatagger();
        tagger.setServerHostString("localhost:" + server.getPort());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void suggestForADocumentAndForText() throws Exception {
        // The first line is expected to come back as Title, and the two place names as two Places
        // descriptors.
        File doc = StandIn.write(tmp.newFile("doc.txt"), "Report\nOffices in Germany and Japan.\n");
        tagger.loadDocument(doc.getPath());
        tagger.suggest();
        Metadata md = tagger.getMetadataRecord();
        assertEquals("Report", md.getAttribute("Title").getValue());
        assertEquals(2, md.getFacet("Places").getDescriptors().size());
        assertTrue(tagger.getMetadata().contains("Places::japan"));

        // loadString alone yields a fresh record, with no suggest call here. Deutschland is
        // expected to map to the Germany descriptor.
        tagger.loadString("Deutschland");
        md = tagger.getMetadataRecord();
        assertEquals("Germany", ((com.melvaza.icm.mtparser.Descriptor) md.getFacet("Places").getDescriptors().elementAt(0)).getLabel());
        assertEquals("Deutschland", md.getAttribute("Title").getValue());
    }

    @Test
    public void suggestCategoryKeepsEveryAttributeInOrder() throws Exception {
        File doc = StandIn.write(tmp.newFile("doc.txt"), "Heading\nParis\n");
        tagger.loadDocument(doc.getPath());
        Metadata start = new Metadata();
        start.addAttribute("A", "1");
        start.addAttribute("B", "2");
        start.addAttribute("C", "3");
        // The record set here must survive suggestCategory. Only Title is added, after A, B and C,
        // and no Places facet appears.
        tagger.setMetadataRecord(start);
        tagger.suggestCategory("Title");
        Metadata md = tagger.getMetadataRecord();
        String names = "";
        for (java.util.Enumeration e = md.getAttributesEnumeration(); e.hasMoreElements();) {
            Attribute a = (Attribute) e.nextElement();
            names += a.getName() + "=" + a.getValue() + ";";
        }
        assertEquals("A=1;B=2;C=3;Title=Heading;", names);
        assertNull(md.getFacet("Places"));
    }

    @Test
    public void aFileLoadedAfterAStreamIsSentWhole() throws Exception {
        byte[] text = "Tokyo\n".getBytes("UTF-8");
        // When the byte count is given, the stream's content is sent and its first line becomes
        // Title.
        tagger.loadDocument(new ByteArrayInputStream(text), "t.txt", "txt", -1, text.length);
        tagger.suggest();
        assertEquals("Tokyo", tagger.getMetadataRecord().getAttribute("Title").getValue());
        // without a size the stream itself is read, not a file of that name
        tagger.loadDocument(new ByteArrayInputStream("Osaka\n".getBytes("UTF-8")), "nowhere.txt", "txt");
        tagger.suggest();
        assertEquals("Osaka", tagger.getMetadataRecord().getAttribute("Title").getValue());

        // A path loaded after the streams must be sent in full, so a first line longer than the
        // earlier ones comes back intact.
        File doc = StandIn.write(tmp.newFile("long.txt"), "A much longer first line\n");
        tagger.loadDocument(doc.getPath());
        tagger.suggest();
        assertEquals("A much longer first line", tagger.getMetadataRecord().getAttribute("Title").getValue());
    }

    @Test
    public void configSearchRootsAndTerms() throws Exception {
        XMLParseTree config = new XMLParseTree();
        config.loadXMLString(tagger.getFullConfig());
        // The full configuration is XML with category and fileType elements, read here by dotted
        // path.
        assertEquals("Places_lookup", config.getStringValue("category.dbName"));
        assertEquals("DESCRIPTOR_LIST", config.getStringValue("category.categoryType"));
        assertEquals("doc", config.getStringValue("fileType.extension"));

        ResultSet found = new ResultSet();
        tagger.search("Places_lookup", "tokyo paris", MetaTaggerClient.SEARCH_UNION, false, 10, found);
        assertEquals(2, found.size());
        // Results are expected in order, with Places::paris first.
        assertEquals("Places::paris", found.elementAt(0).getUID());
        assertTrue(tagger.searchXML("Places_lookup", "york", MetaTaggerClient.SEARCH_INTERSECT, false, 10).contains("New York"));

        ResultSet roots = new ResultSet();
        tagger.getAllRoots("Places_lookup", 2, roots);
        assertEquals(2, roots.size());
        try {
            // roots is reused here. An unknown vocabulary must raise an exception that names it.
            tagger.getAllRoots("Nowhere_lookup", 2, roots);
            fail("unknown vocabulary");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Nowhere_lookup"));
        }

        assertTrue(tagger.getSVTerm("Places_lookup", "Places::japan").contains("Japan"));
        assertEquals("Japan", tagger.getSVTermByFacet("Places", "Places::japan").getStringValue("label"));
        assertTrue(tagger.ping());
        // Once the server has stopped, ping returns false instead of throwing.
        server.stop();
        assertFalse(tagger.ping());
    }

    @Test
    public void needsAServerHost() throws Exception {
        try {
            // With no host set, suggest fails with the message Server host not set.
            new Metatagger().suggest();
            fail("suggest without a host");
        } catch (Exception e) {
            assertEquals("Server host not set", e.getMessage());
        }
    }
}
