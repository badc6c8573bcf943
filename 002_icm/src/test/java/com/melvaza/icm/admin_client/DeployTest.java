/*
 * Exercises Deploy, which lists manifests waiting in DB_HOME/deployed_projects, renders them as
 * HTML and moves them into DB_HOME on a submitted action. Before each test the directory is
 * emptied and seeded with three manifests: Lakes (expected New), Cities, which also has a manifest
 * in DB_HOME (Update), and Rivers, which names a file never written (Corrupted). The server is
 * then started and Deploy is initialised over an admin connection.
 */
package com.melvaza.icm.admin_client;

import static org.junit.Assert.*;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melvaza.icm.StandIn;
import com.melvaza.icm.mtclient.MetaTaggerClient;

import stubs.MetaTaggerServer;

/** Deploy and DBManifest over DB_HOME (set for the test JVM). */
public class DeployTest {
    private static final File DB_HOME = new File(System.getenv("DB_HOME"));
    private static final File DEPLOYED = new File(DB_HOME, "deployed_projects");

    private MetaTaggerServer server;
    private Deploy deploy;

    /**
     * Deletes everything below dir depth first but leaves dir itself. listFiles gives null for a
     * plain file, which ends the recursion.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clear(files[i]);
            files[i].delete();
        }
    }

    /**
     * Writes name.smf into deployed_projects with one file element per given name.
     */
    private static void manifest(String name, String... files) throws Exception {
        StringBuffer xml = new StringBuffer("<manifest><name>" + name + "</name><type>CONTROLLED_VOCABULARY</type>");
        for (String f : files)
            xml.append("<file>").append(f).append("</file>");
        StandIn.write(new File(DEPLOYED, name + ".smf"), xml + "</manifest>");
    }

    @Before
    public void start() throws Exception {
        clear(DB_HOME);
        manifest("Lakes", "Lakes.db");
        StandIn.write(new File(DEPLOYED, "Lakes.db"), "lakes");
        manifest("Cities", "Cities.db");
        StandIn.write(new File(DEPLOYED, "Cities.db"), "cities");
        // A manifest of the same name already in DB_HOME is what the listing is expected to mark
        // as Update.
        StandIn.write(new File(DB_HOME, "Cities.smf"), "<manifest><name>Cities</name></manifest>");
        manifest("Rivers", "Rivers.db", "Rivers.idx");
        StandIn.write(new File(DEPLOYED, "Rivers.db"), "rivers");
        server = StandIn.start();
        MTAdminClient admin = new MTAdminClient();
        admin.openConnection();
        deploy = new Deploy(admin);
        deploy.initialize();
    }

    @After
    public void stop() {
        server.stop();
        clear(DB_HOME);
    }

    private int row(String name, String status) {
        // Finds the row whose cell holds name, captures the next cell as its status, and captures
        // the number passed to doDelete as the row's id. The (?s:...) group lets the gap span line
        // breaks. Tests pass that id as value to select a manifest.
        Matcher m = Pattern.compile(name + "</td>\\s*<td class=fontmain>(.*?)</td>(?s:.*?)doDelete\\('(\\d+)'\\)").matcher(deploy.display());
        assertTrue(deploy.display(), m.find());
        assertTrue(m.group(1), m.group(1).contains(status));
        return Integer.parseInt(m.group(2));
    }

    @Test
    public void listsNewUpdatedAndCorruptedManifests() throws Exception {
        assertNull(deploy.getErrors());
        assertEquals(3, deploy.getManifests().size());
        row("Lakes", "New");
        row("Cities", "Update");
        int rivers = row("Rivers", "Corrupted");
        assertTrue(deploy.display().contains("showCorrupted('" + rivers + "')"));
        assertTrue(deploy.getFeature("corrupted_" + rivers).contains("Rivers.idx"));
        assertEquals("[Cities, Lakes]", new java.util.TreeSet(deploy.getManifestFiles()).toString());
        // Only the started server is expected to be running, rendered as a quoted JavaScript
        // string of host::port.
        assertEquals("\"localhost::" + server.getPort() + "\"", deploy.runningServersJS());
    }

    @Test
    public void deploysOnlyWhenNoServerRunsAndDeletes() throws Exception {
        deploy.setValue("value", Integer.toString(row("Lakes", "New")));
        deploy.submit("deploy");
        // Deploy must refuse while a MetaTagger server runs and must leave DB_HOME untouched.
        assertEquals("MetaTagger servers still running.", deploy.getErrors());
        assertFalse(new File(DB_HOME, "Lakes.db").exists());

        // Shutting the server down through its client and then waiting lets the next submit find
        // no server running.
        new MetaTaggerClient("localhost", server.getPort()).shutDown();
        Thread.sleep(200);
        deploy.submit("deploy");
        assertNull(deploy.getErrors());
        assertTrue(new File(DB_HOME, "Lakes.db").exists());
        assertTrue(new File(DB_HOME, "Lakes.smf").exists());
        // The deployed manifest leaves deployed_projects, so only two remain listed.
        assertFalse(new File(DEPLOYED, "Lakes.smf").exists());
        assertEquals(2, deploy.getManifests().size());

        deploy.setValue("value", Integer.toString(row("Rivers", "Corrupted")));
        deploy.submit("deploy");
        assertEquals("Cannot deploy corrupted project.", deploy.getErrors());
        // delete reuses the value still set for Rivers and removes both its manifest and its
        // database file.
        deploy.submit("delete");
        assertFalse(new File(DEPLOYED, "Rivers.smf").exists());
        assertFalse(new File(DEPLOYED, "Rivers.db").exists());
        assertEquals(1, deploy.getManifests().size());
    }

    @Test
    public void manifestStatusFollowsTheFilesInDbHome() throws Exception {
        DBManifest lakes = new DBManifest();
        lakes.readFromFile(new File(DEPLOYED, "Lakes.smf").getPath());
        // Validating against deployed_projects finds every listed file. The copy's status is still
        // Corrupted until Lakes.db exists in DB_HOME, as the next lines show.
        assertNull(lakes.validate(DEPLOYED.getPath()));
        assertEquals("Corrupted", new DBManifest(lakes).getStatus());
        StandIn.write(new File(DB_HOME, "Lakes.db"), "lakes");
        assertEquals("Ready", lakes.getStatus());
        assertEquals("", lakes.getProjectStatus());

        DBManifest rivers = new DBManifest();
        rivers.readFromFile(new File(DEPLOYED, "Rivers.smf").getPath());
        // In DB_HOME neither Rivers.db nor Rivers.idx exists, so two entries come back.
        assertEquals(2, rivers.validate(DB_HOME.getPath()).length);
        assertEquals("Corrupted", rivers.getStatus());
        assertEquals("Corrupted", rivers.getProjectStatus());
        assertTrue(new DBManifest(rivers).isCorrupted());

        DBManifest cities = new DBManifest();
        cities.readFromFile(new File(DEPLOYED, "Cities.smf").getPath());
        StandIn.write(new File(DB_HOME, "Cities.db"), "cities");
        // Once Cities.db is written beside the existing Cities.smf in DB_HOME, the project status
        // becomes Update.
        assertEquals("Update", cities.getProjectStatus());
    }
}
