/*
 * Checks that SVTerm fetches a term's label, alternative labels, parent paths and children from a
 * MetaTaggerServer through a Metatagger pointed at its port.
 */
package com.melvaza.icm.datacapture;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import com.melvaza.icm.metatagger.Metatagger;

import stubs.MetaTaggerServer;

public class SVTermTest {
    @Test
    public void fetchesATermWithItsParentsAndChildren() throws Exception {
        MetaTaggerServer server = new MetaTaggerServer(new File(System.getProperty("stubs.data"))).start(0, 0);
        try {
            Metatagger tagger = new Metatagger();
            tagger.setServerHost("localhost", server.getPort());
            SVTerm term = new SVTerm(tagger, "locations_lookup", "geography::T000041");
            assertEquals("Scandinavia", term.getLabel());
            assertEquals("[Nordic countries]", term.getALTS().toString());
            Vector paths = new Vector();
            // Fills paths with one Vector per path; the first element of the first path is
            // expected to be the parent term.
            term.getPaths(new Vector(), paths);
            assertEquals("Northern Europe", ((SVTerm) ((Vector) paths.elementAt(0)).elementAt(0)).getLabel());
            Vector children = term.getChildren(new Vector());
            assertEquals(2, children.size());
            SVTerm norway = (SVTerm) children.elementAt(0);
            assertEquals("Norway", norway.getLabel());
            // Children keep their parent's vocabulary.
            assertEquals("locations_lookup", norway.getVocab());
            assertEquals("Sweden", new SVTerm(tagger, "locations_lookup", "geography::T000043").getLabel());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
