/*
 * Drives FileProperties through a full cycle: each test starts a MetaTaggerServer, writes
 * report.txt into a fresh Store, points iwlogs at a logs folder inside tmp and fetches the
 * tagger's full config. open builds the user form, creates FileProperties for the file and then
 * loads stored values before categorising properties into tabs. Tests then read, suggest, edit,
 * validate, replicate, save and lock, and check results directly on the file's extended
 * attributes.
 */
package com.melvaza.icm.datacapture;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.icm.metatagger.Metatagger;
import com.melvaza.icm.mtparser.Metadata;

import stubs.MetaTaggerServer;

/** The Tagger UI as its pages drive it, over the store and the server stand-ins. */
public class FilePropertiesTest {
    private static final String VPATH = Store.WA + "report.txt";
    /**
     * Prefix of the extended attribute names that hold property values.
     */
    private static final String P = "TeamSite/Metadata/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MetaTaggerServer server;
    private Store store;
    private File logs;
    private String config;

    @Before
    public void start() throws Exception {
        // Started first because the Metatagger below asks this server for its full config.
        server = new MetaTaggerServer(new File(System.getProperty("stubs.data"))).start(0, 0);
        store = new Store(tmp.newFolder("store"));
        store.write(VPATH, "Travel report\nWe went from Paris to Tokyo.\n");
        logs = tmp.newFolder("logs");
        System.setProperty("iwlogs", logs.getPath());
        Metatagger tagger = new Metatagger();
        tagger.setServerHost("localhost", server.getPort());
        config = tagger.getFullConfig();
        // Unlike Store, which sets this to the folder, it is set here to the cssdk.cfg file
        // itself.
        System.setProperty("cssdk.cfg.path", new File(store.root, "cssdk.cfg").getPath());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The "alice:author" argument pairs user and role; canWrite controls whether edits and
     * suggestions are allowed; stored values are loaded before tabs are computed.
     */
    private FileProperties open(String config, boolean canWrite) throws Exception {
        DataCaptureTemplate form = new DataCaptureTemplate();
        form.build_requirements(DataCaptureTemplateTest.FORM, "alice", "author", "/default/main/WORKAREA/wa");
        FileProperties fp = new FileProperties(VPATH, "", "", form.GenerateBeanVector("Metadata"), config,
                "localhost", server.getPort(), "alice:author", canWrite);
        fp.getStoredValues(VPATH);
        fp.getCategorizedProps(form.GenerateTabSections(), "Other");
        return fp;
    }

    private CSSimpleFile file(FileProperties fp) throws Exception {
        // Reaches the file through the adaptor's client so that assertions read the stored
        // attributes rather than FileProperties state.
        return (CSSimpleFile) fp.getAdaptor().getCSClient().getFile(new com.melvaza.cssdk.filesys.CSVPath(VPATH));
    }

    /**
     * Returns null when the file has no attribute of that name.
     */
    private static String ea(CSSimpleFile f, String name) throws Exception {
        CSExtendedAttribute[] eas = f.getExtendedAttributes(new String[] { name });
        return eas.length == 0 ? null : eas[0].getValue();
    }

    @Test
    public void storedValuesTabsAndSuggestions() throws Exception {
        // The first open only yields the file; values written to it here are read by the second
        // open.
        CSSimpleFile f = file(open(config, true));
        Metadata md = new Metadata();
        md.addDescriptorToFacet("Places", "Places", "japan", "Japan");
        f.setExtendedAttributes(new CSExtendedAttribute[] { new CSExtendedAttribute(P + "Title", "Stored title"),
                new CSExtendedAttribute(P + "Reference", "42"), new CSExtendedAttribute(P + "Places", "Japan") });
        CSsdkAdaptor cssdk = new CSsdkAdaptor();
        cssdk.initialize();
        cssdk.setMetadata(md, f);

        FileProperties fp = open(config, true);
        assertEquals("Stored title", fp.getPropbyName(P + "Title").getValue());
        assertEquals("42", fp.getPropbyName(P + "Reference").getValue());
        Property places = fp.getPropbyName(P + "Places");
        assertEquals(1, places.getDataContainer().getFacet().getDescriptors().size());
        // A second call with null tabs gives back the order already built, with the "Other" tab
        // first; the name passed here is not used.
        Vector tabs = fp.getCategorizedProps(null, "ignored");
        assertEquals("[Other, General, Details]", names(tabs));
        assertEquals(3, ((TabSection) tabs.elementAt(1)).getProps().size());

        // Resuggesting the Title replaces the stored value with "Travel report".
        assertTrue(fp.resuggestMD(fp.getPropbyName(P + "Title").getHashCodeForProperty()));
        assertEquals("Travel report", fp.getPropbyName(P + "Title").getValue());
        assertTrue(fp.resuggestAllMD());
        // Resuggesting everything raises Places from the one stored descriptor to two.
        assertEquals(2, places.getDataContainer().getFacet().getDescriptors().size());
    }

    private static String names(Vector tabs) {
        ArrayList<String> names = new ArrayList<String>();
        for (Object t : tabs)
            names.add(((TabSection) t).getName());
        return names.toString();
    }

    @Test
    public void editValidateReplicateAndSave() throws Exception {
        FileProperties fp = open(config, true);
        // With nothing stored, the Title is filled by a suggestion.
        assertEquals("Travel report", fp.getPropbyName(P + "Title").getValue());
        assertTrue(fp.isSubmissiable());
        // A non-numeric Reference or an empty required Title makes the form not submittable.
        fp.setValueForProperty(P + "Reference", "abc");
        assertFalse(fp.isSubmissiable());
        fp.setValueForProperty(P + "Reference", "7");
        fp.setValueForProperty(P + "Title", "");
        assertFalse(fp.isSubmissiable());
        fp.setValueForProperty(P + "Title", "Travel report");
        assertTrue(fp.setValueForProperty(P + "Status", "final"));

        // Three calls leave three children, matching the template's maximum of 3 replicants.
        assertTrue(fp.addReplicant(P + "Authors"));
        fp.addReplicant(P + "Authors");
        fp.addReplicant(P + "Authors");
        Property authors = fp.getPropbyName(P + "Authors");
        assertEquals(3, authors.getChildren().size());
        // Index 1 in the path addresses the second replicant.
        fp.setValueForProperty(P + "Authors/1/Author", "Bob");
        fp.writeToBackStore();
        CSSimpleFile f = file(fp);
        assertEquals("Bob", ea(f, P + "Authors/1/Author"));
        assertEquals("final", ea(f, P + "Status"));
        // A chooser is saved as its value plus one flag attribute per selected option, set to "y".
        assertEquals("y", ea(f, P + "Status/final"));
        // Descriptor codes are saved comma-separated, each as facet::code.
        assertEquals("Places::paris,Places::tokyo", ea(f, P + "Places_codes"));
        assertTrue(ea(f, "subjectMetadata0").contains("<label>Tokyo</label>"));

        // Three removals leave one child, so removal stops at a single replicant.
        fp.removeReplicant(P + "Authors");
        fp.removeReplicant(P + "Authors");
        fp.removeReplicant(P + "Authors");
        assertEquals(1, authors.getChildren().size());
        fp.writeToBackStore();
        // Saving after removal deletes the attribute of the removed replicant, and the remaining
        // one keeps the "anonymous" default.
        assertNull(ea(f, P + "Authors/1/Author"));
        assertEquals("anonymous", ea(f, P + "Authors/0/Author"));
        String events = new String(Files.readAllBytes(new File(logs, "iwui/iwevents/TeamSiteClientEvents").toPath()), "UTF-8");
        assertTrue(events, events.contains("name=SyncModify&area=%2Fdefault%2Fmain%2FWORKAREA%2Fwa&path=/report.txt"));

        fp.lockFile();
        assertEquals("alice", f.getLockOwner().getName());
    }

    @Test
    public void readOnlyAndOversizedFiles() throws Exception {
        // A viewer opened without write access gets false from both edits and suggestions.
        FileProperties viewer = open(config, false);
        assertFalse(viewer.setValueForProperty(P + "Title", "changed"));
        assertFalse(viewer.resuggestAllMD());

        // The file is made read-only at the file system level: it stays readable, but saving
        // raises PermissionException.
        new File(store.root, VPATH).setWritable(false, false);
        FileProperties fp = open(config, true);
        assertTrue(fp.isReadable());
        try {
            fp.writeToBackStore();
            fail("read-only file written");
        } catch (PermissionException e) {
            assertTrue(e.getMessage().contains("Permission denied"));
        }

        try {
            // The config is edited so that its 2000000000 becomes 10; open must then fail with the
            // size message.
            open(config.replace("2000000000", "10"), true);
            fail("oversized file suggested");
        } catch (Exception e) {
            assertEquals("File is bigger than maximum size allowed", e.getMessage());
        }
    }
}
