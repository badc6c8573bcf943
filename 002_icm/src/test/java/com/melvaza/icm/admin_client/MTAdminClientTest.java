/*
 * Tests MTAdminClient and classes that use it against a server started before and stopped after
 * each test. It covers port lookup and running hosts by role, reading log lines through LogProxy,
 * a plain Connection sending XMLDataGram requests, and shutting down the admin side.
 */
package com.melvaza.icm.admin_client;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melvaza.icm.StandIn;
import com.melvaza.icm.metadatamgr.Connection;
import com.melvaza.icm.mtparser.XMLDataGram;

import stubs.MetaTaggerServer;

public class MTAdminClientTest {
    private MetaTaggerServer server;
    private MTAdminClient admin;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        admin = new MTAdminClient();
        admin.openConnection();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void portsAndRunningHostsFollowTheMetaTaggerRole() throws Exception {
        assertEquals(server.getPort(), admin.getPort("mtserver").getPort());
        // A role with no running server reports port -1.
        assertEquals(-1, admin.getPort("veserver").getPort());
        ServerProfile[] running = admin.getRunningHosts(ServerProfile.MTSERVER);
        assertEquals(1, running.length);
        assertEquals("localhost", running[0].getHostName());

        // Stopping the tagger through its own client, followed by a short wait, must make the
        // admin side report it gone.
        new com.melvaza.icm.mtclient.MetaTaggerClient("localhost", server.getPort()).shutDown();
        Thread.sleep(200);
        assertEquals(-1, admin.getPort("mtserver").getPort());
        assertEquals(0, admin.getRunningHosts(ServerProfile.MTSERVER).length);
    }

    @Test
    public void logProxyReadsLines() throws Exception {
        LogProxy log = new LogProxy(7, admin);
        log.setLogName("mtserver.log");
        String[] lines = log.getLines(1, 2);
        assertArrayEquals(new String[] { "project Places loaded", "project Title loaded" }, lines);
        log.dispose();
        log = new LogProxy(0, admin);
        log.setLogName("missing.log");
        // Reading a log that does not exist must fail with an exception naming the file.
        try {
            log.getLines(0, 1);
            fail("missing log read");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("missing.log"));
        }
    }

    @Test
    public void connectionSendsAndReceivesWithoutHandshake() throws Exception {
        Connection c = new Connection();
        c.openConnection("localhost:" + server.getPort());
        XMLDataGram result = new XMLDataGram();
        // The reply is parsed into the datagram passed in, and its fields are read by dotted path.
        c.send(new XMLDataGram("get_project_list"), result);
        assertEquals("Places", result.getData().getStringValue("projectList.project.name"));
        try {
            c.send(new XMLDataGram("frobnicate"), new XMLDataGram());
            fail("unknown command answered");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown request"));
        }
        // shutdown on a Connection stops the tagger itself, not only the socket, as the check
        // after the wait shows.
        c.shutdown();
        Thread.sleep(200);
        assertFalse(server.isTaggerRunning());
    }

    @Test
    public void adminShutdownEndsTheServer() throws Exception {
        admin.shutdown();
        Thread.sleep(200);
        try {
            // After the admin shutdown, a new client must fail to connect.
            new MTAdminClient().openConnection();
            fail("admin server still runs");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Failed to connect"));
        }
    }
}
