/*
 * Tests CSsdkAdaptor against a Store laid out in a temporary folder. Each test gets a fresh store
 * holding a.txt and b.txt and an adaptor signed in as alice. One logs directory is created for the
 * whole class and published as the iwlogs system property, which is where
 * attributeChangesPublishEvents later reads the events file. The tests cover copying and deleting
 * metadata and extended attributes, chunking long metadata, reading configuration from DB_HOME,
 * lock ownership, permission and sign-in failures, and event publishing.
 */
package com.melvaza.icm.datacapture;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.icm.mtparser.Metadata;

public class CSsdkAdaptorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File logs;
    private Store store;
    private CSsdkAdaptor cssdk;

    @BeforeClass
    public static void logs() throws Exception {
        // This is made with Files rather than the TemporaryFolder rule because the rule is per
        // instance and does not exist yet when this static method runs.
        logs = Files.createTempDirectory("iwlogs").toFile();
        System.setProperty("iwlogs", logs.getPath());
    }

    @Before
    public void store() throws Exception {
        // The Store constructor writes cssdk.cfg and sets cssdk.cfg.path, so it must run before
        // signIn creates and initialises an adaptor.
        store = new Store(tmp.getRoot());
        store.write(Store.WA + "a.txt", "Annual report\n");
        store.write(Store.WA + "b.txt", "Second file\n");
        cssdk = store.signIn("alice");
    }

    /**
     * Builds a raw ArrayList because the adaptor's attribute methods take and return raw
     * ArrayLists of CSExtendedAttribute objects or of attribute names.
     */
    private static ArrayList list(Object... items) {
        ArrayList l = new ArrayList();
        for (Object o : items)
            l.add(o);
        return l;
    }

    @Test
    public void metadataAndAttributesCopyAndDelete() throws Exception {
        CSSimpleFile a = cssdk.locate(Store.WA + "a.txt", CSsdkAdaptor.READ);
        CSSimpleFile b = cssdk.locate(Store.WA + "b.txt", CSsdkAdaptor.READ);
        // A newly written file starts with no metadata.
        assertTrue(cssdk.getMetadata(a).isEmpty());
        Metadata md = new Metadata();
        md.addAttribute("Title", "Annual report");
        cssdk.setMetadata(md, a);
        // Metadata and the prefixed extended attribute are written separately; setMetadata alone
        // does not supply the TeamSite/Metadata/Title attribute that is read back below.
        cssdk.setExtendedAttributes(a, list(new CSExtendedAttribute("TeamSite/Metadata/Title", "Annual report")));

        // Copies metadata from a to b by reading it from one file and writing it to the other.
        cssdk.setMetadata(cssdk.getMetadata(a), b);
        assertEquals("Annual report", cssdk.getMetadata(b).getAttribute("Title").getValue());
        ArrayList eas = cssdk.getExtendedAttributes(a);
        // setMetadata has also written chunk and count attributes on a, yet only one attribute is
        // expected here, so this list is expected to hold the Title attribute alone.
        assertEquals(1, eas.size());
        cssdk.setExtendedAttributes(b, eas);
        assertEquals("Annual report", ((CSExtendedAttribute) cssdk.getExtendedAttributes(b).get(0)).getValue());
        cssdk.deleteExtendedAttributes(b, list("TeamSite/Metadata/Title"));
        assertEquals(0, cssdk.getExtendedAttributes(b).size());

        // b counts as metatagged only because of the copy at the top of this block; deleteMetadata
        // must clear that state.
        assertTrue(cssdk.isMetatagged(Store.WA + "b.txt"));
        cssdk.deleteMetadata(b);
        assertFalse(cssdk.isMetatagged(Store.WA + "b.txt"));
        assertTrue(cssdk.getMetadata(b).isEmpty());
    }

    @Test
    public void longMetadataIsChunkedAndACountWithoutValueIsDeleted() throws Exception {
        // WRITE mode is used because setMetadata writes attributes on this file.
        CSSimpleFile a = cssdk.locate(Store.WA + "a.txt", CSsdkAdaptor.WRITE);
        // Builds 5 bytes of UTF-8 for the first word plus 1500 × 6 bytes for the repeats, 9005
        // bytes in all, which cannot fit in two 4000-byte chunks; the non-ASCII letter makes the
        // byte count differ from the character count.
        StringBuffer text = new StringBuffer("caf\u00e9");
        for (int i = 0; i < 1500; i++)
            text.append(" caf\u00e9");
        Metadata md = new Metadata();
        md.addAttribute("Abstract", text.toString());
        cssdk.setMetadata(md, a);
        int chunks = Integer.parseInt(a.getExtendedAttributes(new String[] { "numberOfChunks" })[0].getValue());
        assertEquals(3, chunks);
        for (int i = 0; i < chunks; i++)
            assertTrue(a.getExtendedAttributes(new String[] { "subjectMetadata" + i })[0].getValue().getBytes("UTF-8").length <= 4000);
        // Reassembling the chunks must give back the exact original text.
        assertEquals(text.toString(), cssdk.getMetadata(a).getAttribute("Abstract").getValue());

        // This file always reports a numberOfChunks attribute with a null value, so deleteMetadata
        // has to cope with a count that has no number and still leave the file untagged.
        CSSimpleFile noCount = new CSSimpleFile(cssdk.getCSClient(), new File(store.root, Store.WA + "a.txt"), new CSVPath(Store.WA + "a.txt")) {
            public CSExtendedAttribute[] getExtendedAttributes(String[] names) {
                return new CSExtendedAttribute[] { new CSExtendedAttribute("numberOfChunks", null) };
            }
        };
        cssdk.deleteMetadata(noCount);
        assertFalse(cssdk.isMetatagged(Store.WA + "a.txt"));
    }

    @Test
    public void configurationFromDbHome() throws Exception {
        // The path comes from the DB_HOME environment variable of the process running the tests.
        File cfg = new File(System.getenv("DB_HOME"), "mdstore.cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), "<config><output><metadataAttribute>mdChunk</metadataAttribute><numChunksIdentifier>mdCount</numChunksIdentifier></output></config>".getBytes());
        try {
            // A new adaptor is signed in after the file is written, so its configuration is read
            // while mdstore.cfg is present.
            CSsdkAdaptor custom = store.signIn("alice");
            assertTrue(custom.getConfig().contains("<metadataAttribute>mdChunk</metadataAttribute>"));
            CSSimpleFile a = custom.locate(Store.WA + "a.txt", CSsdkAdaptor.WRITE);
            custom.setMetadata(new Metadata(), a);
            // With the configured names, even empty metadata writes a count attribute and a chunk
            // 0, which gives two attributes.
            assertEquals(2, a.getExtendedAttributes(new String[] { "mdCount", "mdChunk0" }).length);
        } finally {
            // Deleted in finally so the other tests see the default attribute names.
            cfg.delete();
        }
    }

    @Test
    public void locksBelongToTheirOwner() throws Exception {
        // The owner can take the same lock twice without an error.
        cssdk.acquireLock(Store.WA + "a.txt");
        cssdk.acquireLock(Store.WA + "a.txt");
        try {
            // A second user must get a LockException that names the current owner.
            store.signIn("bob").acquireLock(Store.WA + "a.txt");
            fail("lock taken from its owner");
        } catch (LockException e) {
            assertTrue(e.getMessage().contains("already locked by alice"));
        }
    }

    @Test
    public void permissionsMissingFilesAndSignIn() throws Exception {
        File c = store.write(Store.WA + "c.txt", "read only");
        // Clears write permission for every user, so locating for READ succeeds but locating for
        // WRITE must raise PermissionException.
        c.setWritable(false, false);
        assertNotNull(cssdk.locate(Store.WA + "c.txt", CSsdkAdaptor.READ));
        try {
            cssdk.locate(Store.WA + "c.txt", CSsdkAdaptor.WRITE);
            fail("read-only file located for writing");
        } catch (PermissionException e) {
            assertTrue(e.getMessage().contains("Permission denied"));
        }
        try {
            cssdk.locate(Store.WA + "none.txt", CSsdkAdaptor.READ);
            fail("missing file located");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("none.txt"));
        }
        try {
            // An empty user name must be rejected at sign-in.
            store.signIn("");
            fail("empty user signed in");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Authentication failed"));
        }
        try {
            // This adaptor was never initialised or authenticated.
            new CSsdkAdaptor().locate(Store.WA + "a.txt", CSsdkAdaptor.READ);
            fail("located without signing in");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Not authenticated"));
        }
    }

    @Test
    public void attributeChangesPublishEvents() throws Exception {
        CSSimpleFile b = cssdk.locate(Store.WA + "b.txt", CSsdkAdaptor.WRITE);
        cssdk.setExtendedAttributes(b, list(new CSExtendedAttribute("TeamSite/Metadata/Title", "one")));
        cssdk.setExtendedAttributes(b, list(new CSExtendedAttribute("TeamSite/Metadata/Title", "two")));
        // Events go to iwui/iwevents/TeamSiteClientEvents under the iwlogs directory.
        File events = new File(logs, "iwui/iwevents/TeamSiteClientEvents");
        String text = new String(Files.readAllBytes(events.toPath()), "UTF-8");
        // The first set on an attribute the file lacks publishes SyncCreate with the area
        // URL-encoded and the path relative to the area; the second set of the same name publishes
        // SyncModify.
        assertTrue(text, text.matches("(?s).*user=alice&role=author&name=SyncCreate&area=%2Fdefault%2Fmain%2FWORKAREA%2Fwa&path=/b.txt.*"));
        assertTrue(text.contains("name=SyncModify"));
    }
}
