/*
 * Each test drives MTDiagnostic as the diagnostics page would, against a MetaTaggerServer from
 * StandIn.start and a sample document written under a temporary tomcat.home. Setup always builds a
 * fresh bean, points it at the server's port and requires initialize to succeed, and teardown
 * stops the server. The tests then check the HTML and JavaScript the bean writes, its suggestions,
 * how it browses and searches vocabularies, and the error strings it reports once the server
 * stops.
 */
package com.melvaza.icm.mtdiagnostics;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melvaza.icm.StandIn;
import com.melvaza.icm.mtparser.XMLParseTree;

import stubs.MetaTaggerServer;

/** The bean as the diagnostics page drives it. */
public class MTDiagnosticTest {
    /**
     * Each test gets a new, empty root, so the sample directory holds only the file written in
     * setup.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MetaTaggerServer server;
    private MTDiagnostic diag;
    private File sample;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        // The path under the root matches the one the bean lists samples from, so the expected
        // option in samplesCategoriesAndSuggestions carries this full path.
        sample = StandIn.write(new File(tmp.getRoot(), "webapps/mtdiagnostics/sample_documents/trip.txt"), "A trip\nParis and Tokyo\n");
        System.setProperty("tomcat.home", tmp.getRoot().getPath());
        diag = new MTDiagnostic();
        // Uses the port of this test's server, so the bean never talks to another test's server.
        diag.setPort(server.getPort());
        // errorsWhenTheServerIsDown shows initialize returns false when no server answers, so a
        // server that failed to start stops the test here.
        assertTrue(diag.initialize());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void samplesCategoriesAndSuggestions() throws Exception {
        StringWriter samples = new StringWriter();
        diag.generateSampleFiles(samples);
        // Exactly one option line with a trailing newline: the value is the sample's full path and
        // the text is only its file name.
        assertEquals("<option value=\"" + sample.getPath() + "\">trip.txt</option>\n", samples.toString());
        StringWriter categories = new StringWriter();
        // Only the option whose value equals the third argument gets "selected"; every other
        // option keeps an empty slot, which leaves the two spaces in "<option  value".
        diag.generateCategories(categories, "dbName", "locations_lookup");
        assertTrue(categories.toString().contains("<option  value=\"Places_lookup\">"));
        assertTrue(categories.toString().contains("<option selected value=\"locations_lookup\">"));

        // "_all" with an empty third argument reads the sample file; an empty error string means
        // success, the metadata XML comes back HTML-escaped, and Title is the file's first line,
        // "A trip".
        diag.suggest("_all", sample.getPath(), "");
        assertEquals("", diag.getErrorString());
        assertTrue(diag.getMetadataXML().contains("&lt;label&gt;Tokyo&lt;/label&gt;"));
        assertEquals("A trip", diag.getMetadata().getAttribute("Title").getValue());
        // Asking only for Title leaves Places null even though the previous call found Tokyo, so
        // each suggest replaces the metadata instead of merging into it.
        diag.suggest("Title", sample.getPath(), "");
        assertNull(diag.getMetadata().getFacet("Places"));
        // "__hand_enter" takes the text from the third argument instead of a file; "Deutschland"
        // comes back as the descriptor labelled "Germany".
        diag.suggest("_all", "__hand_enter", "Deutschland");
        assertEquals("Germany", ((com.melvaza.icm.mtparser.Descriptor) diag.getMetadata().getFacet("Places").getDescriptors().elementAt(0)).getLabel());
        assertTrue(diag.getConfigXML().contains("<dbName>locations_lookup</dbName>"));
    }

    @Test
    public void rootsSearchAndTheCurrentTerm() throws Exception {
        // With no browse call yet, initialize has already made Places_lookup and its root
        // Places::europe current.
        assertEquals("Places_lookup", diag.getCurrentVocab());
        assertEquals("Places::europe", diag.getCurrentUID());
        XMLParseTree europe = diag.getCurrentTerm();
        assertEquals("Europe", europe.getStringValue("label"));
        // "child.label" reads the label of the first child, France.
        assertEquals("France", europe.getStringValue("child.label"));

        // A search with a single hit makes that hit the current UID.
        diag.search("Places_lookup", "Japan");
        assertEquals(1, diag.getResultSet().size());
        assertEquals("Places::japan", diag.getCurrentUID());
        StringWriter js = new StringWriter();
        // Each result is keyed in the generated script by its UID.
        diag.buildResultsJS(js);
        assertTrue(js.toString().contains("resultKeys['Places::japan']=obj;"));
        diag.setCurrentNode("Places_lookup", "Places::tokyo");
        assertEquals("Tokyo", diag.getCurrentTerm().getStringValue("label"));

        // Switching vocabularies makes that vocabulary's first root current.
        diag.getRoots("locations_lookup");
        assertEquals("geography::T000001", diag.getCurrentUID());
        // An unknown UID still leaves a qualifiedTerm tree as the current term, and the error
        // string names the UID.
        diag.setCurrentNode("locations_lookup", "geography::nowhere");
        assertEquals("qualifiedTerm", diag.getCurrentTerm().getKeyword());
        assertTrue(diag.getErrorString().contains("geography::nowhere"));
    }

    @Test
    public void errorsWhenTheServerIsDown() throws Exception {
        server.stop();
        // With the server stopped, update reports it as not running, later calls fail with
        // "Suggest fails", and a new bean cannot initialize.
        diag.update(Integer.toString(server.getPort()), "localhost");
        assertTrue(diag.getErrorString().contains("Server is not running"));
        diag.suggest("_all", "__hand_enter", "Paris");
        assertTrue(diag.getErrorString().startsWith("Suggest fails"));
        MTDiagnostic down = new MTDiagnostic();
        down.setPort(server.getPort());
        assertFalse(down.initialize());
    }
}
