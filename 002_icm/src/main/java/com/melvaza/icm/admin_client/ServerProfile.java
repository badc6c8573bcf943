/*
 * Describes one server by host, port and a numeric server type, and moves these three values to
 * and from named values in a parse tree. The static pair typeToString and stringToType map each
 * type constant to the text stored in the tree and back.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;

public class ServerProfile {
  public final static int MTSERVER = 1;

  public final static int STUDIO_SERVER = 2;
  public final static int MTSERVER_WS = 3;
  public final static int SERVER_TYPE_NONE = 4;

  private String hostName;
  private int port;
  private int serverType;
  public ServerProfile() {
  }
  public ServerProfile(ServerProfile src) {
    this.serverType = src.serverType;
    this.hostName = src.hostName;
    this.port = src.port;
  }
  public ServerProfile(XMLParseTree src) {
    fromParseTree(src);
  }
  /**
   * Missing values fall back to defaults: no server-type gives SERVER_TYPE_NONE, no port gives 0,
   * and no host-name gives the marker string "_host_ERROR".
   */
  public void fromParseTree(XMLParseTree src) {
    String typeString = src.getStringValue("server-type", "none");
    serverType = stringToType(typeString);
    port = src.getIntValue("port", 0);
    hostName = src.getStringValue("host-name", "_host_ERROR");
  }
  public void toParseTree(XMLParseTree dest) {
    String typeString = typeToString(serverType);
    dest.setValue("server-type", typeString);
    dest.setIntValue("port", port);
    dest.setValue("host-name", hostName);
  }

  /**
   * Any unlisted value maps to "none"; for example a profile made with the no-argument constructor
   * has type 0, is written as "none" and reads back as SERVER_TYPE_NONE (4).
   */
  public static String typeToString(int type) {
    switch (type) {
      case MTSERVER:
    		return "mtserver";
    	case STUDIO_SERVER:
    		return "veserver";
    	case MTSERVER_WS:
            return "mtserver_ws";
      default:
        return "none";
    }
  }
  /**
   * Matching is case-sensitive; any other text gives SERVER_TYPE_NONE.
   */
  public static int stringToType(String typeString) {
    if (typeString.equals("mtserver")) {
      return MTSERVER;
	} else if (typeString.equals("veserver")) {
	  return STUDIO_SERVER;
	} else if (typeString.equals("mtserver_ws")) {
      return MTSERVER_WS;
    } else {
      return SERVER_TYPE_NONE;
    }
  }

public String getHostName() {
    return hostName;
}

public void setHostName(String hostName) {
    this.hostName = hostName;
}

public int getPort() {
    return port;
}

public void setPort(int port) {
    this.port = port;
}

public int getServerType() {
    return serverType;
}

public void setServerType(int serverType) {
    this.serverType = serverType;
}

}
