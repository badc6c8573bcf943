/*
 * Talks to the MetaTagger admin server. openConnection finds the server from environment variables
 * and must be called before the request methods, which each build an XMLDataGram command, send it
 * and wrap the serverProfile data of the reply in ServerProfile objects.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.metadatamgr.Connection;
import com.melvaza.icm.mtparser.XMLDataGram;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.JEnvironment;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  The client of the MetaTagger admin server, found through the environment
 *  variables MTADMIN_HOST (default localhost) and MTADMIN_PORT.
 */
public class MTAdminClient extends Connection {

    public MTAdminClient() {
    }

    public void openConnection() throws Exception {
        JEnvironment env = new JEnvironment();
        String host = env.getEnvironmentVariable("MTADMIN_HOST");
        String port = env.getEnvironmentVariable("MTADMIN_PORT");
        // An unset or empty host falls back to localhost, but the port has no default.
        if (host == null || host.length() == 0)
            host = "localhost";
        if (port == null || port.length() == 0)
            throw new Exception("MTADMIN_PORT is not set: the MetaTagger admin server's port is unknown.");
        // Connects using a single "host:port" string.
        openConnection(host + ":" + port);
    }

    public ServerProfile getPort(String serverType) throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("get_port");
        request.setStringValue("server-type", serverType);
        send(request, result);
        // The reply is expected to hold a serverProfile value.
        return new ServerProfile(result.getData().getValue("serverProfile"));
    }

    public ServerProfile[] getRunningHosts(int serverType) throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("get_running_hosts");
        // The numeric server type is converted to its string form before it is sent.
        request.setStringValue("server-type", ServerProfile.typeToString(serverType));
        send(request, result);

        Vector profiles = new Vector();
        Enumeration el = result.getData().getValues("serverProfile");
        // A null enumeration, meaning no profiles, gives an empty array.
        while (el != null && el.hasMoreElements())
            profiles.addElement(new ServerProfile((XMLParseTree) el.nextElement()));

        ServerProfile[] array = new ServerProfile[profiles.size()];
        profiles.toArray(array);
        return array;
    }
}
