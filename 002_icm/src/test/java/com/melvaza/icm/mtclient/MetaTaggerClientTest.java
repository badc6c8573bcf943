/*
 * Tests MetaTaggerClient against a server started before and stopped after each test. It covers
 * listing projects and extensions, fetching terms, roots, children and qualified terms, the search
 * modes, and processing content into Metadata. It also covers finding the server through the admin
 * side, error replies, and a server that rejects the batch term commands.
 */
package com.melvaza.icm.mtclient;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import com.melvaza.icm.StandIn;
import com.melvaza.icm.mtparser.Metadata;

import stubs.MetaTaggerServer;

public class MetaTaggerClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MetaTaggerServer server;
    private MetaTaggerClient client;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        client = new MetaTaggerClient("localhost", server.getPort());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void projectsExtensionsFlavorAndLogLevel() throws Exception {
        Project[] projects = client.getProjectList();
        // The server's data holds three projects, with Places first and Title second.
        assertEquals(3, projects.length);
        assertEquals("Places", projects[0].getName());
        assertEquals("CONTROLLED_VOCABULARY", projects[0].getType());
        assertEquals("Title", projects[1].getName());
        assertEquals(3, client.getAllExtensions().length);
        assertTrue(client.getProjectFlavor("Places").startsWith("places:"));
        // setServerLogLevel is expected to return 3, the level sent.
        assertEquals(3, client.setServerLogLevel(3));
        assertTrue(client.ping());
    }

    @Test
    public void termsRootsChildrenAndQualifiedTerm() throws Exception {
        Vector roots = client.getSVTermRoots("Places", 10);
        assertEquals(3, roots.size());
        // The second argument caps how many roots come back: three with 10, two with 2.
        assertEquals(2, client.getSVTermRoots("Places", 2).size());

        SVTerm france = client.getSVTermByUID("Places", "Places::france");
        assertEquals("France", france.getLabel());
        assertEquals("Places::europe", france.getParentUIDs().elementAt(0));
        assertEquals("Places::paris", france.getChildUIDs().elementAt(0));

        Map children = client.getChildSVTermsByUID("Places", "Places::europe");
        assertEquals(2, children.size());
        assertEquals("Germany", ((SVTerm) children.get("Places::germany")).getLabel());

        Vector uids = new Vector();
        uids.add("Places::tokyo");
        uids.add("Places::atlantis");
        Map some = client.getSVTermsByUIDs("Places", uids);
        assertEquals("Tokyo", ((SVTerm) some.get("Places::tokyo")).getLabel());
        // An unknown UID stays in the map as a key mapped to null rather than being left out.
        assertTrue(some.containsKey("Places::atlantis"));
        assertNull(some.get("Places::atlantis"));

        QualifiedTerm paris = client.getQualifiedTerm("Places", "Places::paris");
        Vector path = paris.getPathFromRoot();
        // The path runs root first, Europe to France to Paris, three terms in all.
        assertEquals(3, path.size());
        assertEquals("Europe", ((SVTerm) path.elementAt(0)).getLabel());
        assertEquals("Paris", ((SVTerm) path.elementAt(2)).getLabel());
        assertEquals(2, client.getQualifiedTerm("Places", "Places::europe").getChildren().size());
    }

    private static String labels(QueryResultSet rs) {
        StringBuffer sb = new StringBuffer();
        for (java.util.Enumeration e = rs.getResults(); e.hasMoreElements();)
            sb.append(((QueryResult) e.nextElement()).getLabel()).append(';');
        return sb.toString();
    }

    @Test
    public void searchModes() throws Exception {
        // UNION returns terms matching any of the words, with Paris listed before New York.
        assertEquals("Paris;New York;", labels(client.searchProject("Places", "paris york", MetaTaggerClient.SEARCH_UNION, false, 10)));
        assertEquals("New York;", labels(client.searchProject("Places", "york new", MetaTaggerClient.SEARCH_INTERSECT, false, 10)));
        // EXACT needs the whole label, so new alone finds nothing.
        assertEquals("", labels(client.searchProject("Places", "new", MetaTaggerClient.SEARCH_EXACT, false, 10)));
        assertEquals("New York;", labels(client.searchProject("Places", "new york", MetaTaggerClient.SEARCH_EXACT, false, 10)));
        // The boolean turns on prefix matching, so jap finds Japan only when it is true.
        assertEquals("Japan;", labels(client.searchProject("Places", "jap", MetaTaggerClient.SEARCH_UNION, true, 10)));
        assertEquals("", labels(client.searchProject("Places", "jap", MetaTaggerClient.SEARCH_UNION, false, 10)));
    }

    @Test
    public void processContentAndMetadata() throws Exception {
        // The file starts with an empty line and an indented heading. Title is expected trimmed to
        // A trip, and Paris and Nippon are expected to give two Places descriptors.
        File doc = StandIn.write(tmp.newFile("trip.txt"), "\n  A trip\nFrom Paris to Nippon.\n");
        Metadata md = new Metadata();
        md.addAttribute("Author", "me");
        client.processContent(doc, md);
        // An attribute already in the record is kept.
        assertEquals("me", md.getAttribute("Author").getValue());
        assertEquals("A trip", md.getAttribute("Title").getValue());
        assertEquals(2, md.getFacet("Places").getDescriptors().size());

        Metadata only = new Metadata();
        byte[] text = "Tokyo report".getBytes("UTF-8");
        Vector projects = new Vector();
        projects.add("Places");
        // With only Places in the project list, no Title attribute is added and one Places
        // descriptor comes back.
        client.processContent("r.txt", new ByteArrayInputStream(text), text.length, only, null, projects);
        assertNull(only.getAttribute("Title"));
        assertEquals(1, only.getFacet("Places").getDescriptors().size());

        Metadata fromPath = new Metadata();
        client.processMetadata(doc, fromPath);
        assertEquals("A trip", fromPath.getAttribute("Title").getValue());
    }

    @Test
    public void constructorFindsTheServerThroughTheAdminServerUntilShutDown() throws Exception {
        // The no-argument constructor is expected to find the running server through the admin
        // side.
        MetaTaggerClient found = new MetaTaggerClient();
        assertTrue(found.ping());
        found.shutDown();
        Thread.sleep(200);
        // Shutting down through one client stops the server for every client.
        assertFalse(client.ping());
        try {
            client.getProjectList();
            fail("server still answers");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Server is not running"));
        }
        // With the server down, the no-argument constructor still returns, but ping gives false.
        MetaTaggerClient none = new MetaTaggerClient();
        assertFalse(none.ping());
    }

    @Test
    public void errorReplies() throws Exception {
        try {
            client.getSVTermByUID("Nowhere", "x");
            fail("unknown project answered");
        } catch (Exception e) {
            // An error reply surfaces as an exception whose message names the unknown project.
            assertTrue(e.getMessage().contains("Nowhere"));
        }
    }

    @Test
    public void olderServerFallsBackToSingleTerms() throws Exception {
        server.stop();
        // This server subclass rejects the batch term commands and the flavor command as unknown
        // requests, and answers everything else as usual.
        server = StandIn.start(new MetaTaggerServer(StandIn.data()) {
            protected String tagger(String cmd, Element data, List<byte[]> attachments) throws Exception {
                if (cmd.equals("get_svterms_by_uid") || cmd.equals("get_svterms_by_uid_list") || cmd.equals("get_project_flavor"))
                    throw new Exception("Unknown request '" + cmd + "'");
                return super.tagger(cmd, data, attachments);
            }
        });
        client = new MetaTaggerClient("localhost", server.getPort());
        // getProjectFlavor returns the text Unknown request instead of throwing.
        assertEquals("Unknown request", client.getProjectFlavor("Places"));
        // Children and UID lists still come back even though the batch commands are rejected.
        assertEquals(2, client.getChildSVTermsByUID("Places", "Places::europe").size());
        Vector uids = new Vector();
        uids.add("Places::paris");
        assertEquals("Paris", ((SVTerm) client.getSVTermsByUIDs("Places", uids).get("Places::paris")).getLabel());
    }
}
