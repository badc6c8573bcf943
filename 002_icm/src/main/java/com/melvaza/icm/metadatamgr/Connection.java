package com.melvaza.icm.metadatamgr;

import com.melvaza.icm.mtparser.XMLDataGram;

import java.net.Socket;

/**
 *  This class is the communication channel between the front and back ends of the
 *  metadatatagger application.
 */

public class Connection {

	private Socket sok;
	private String host = null;
	private int port = 0;

	private boolean debug = false;

	/**
	 *  A simple, default constructor. No additional work to be performed
	 *  here.
	 */

	public Connection() {
	}

	/**
	 *  Opens a connection to the host and port given in a "host:port" string.
	 *
	 * @param hs  The host string to use for constructing a connection.
	 * @exception  Exception Thrown for extremely critical exceptions like
	 *      the inability to establish a socket connection for instance.
	 */

	public void openConnection(String hs) throws Exception {
		setHostString(hs);
		closeConnection();
		try {
			sok = new Socket(host, port);
		}
		catch (Exception e) {
			StringBuffer msg = new StringBuffer();
			msg.append("Failed to connect to host '");
			msg.append(host);
			msg.append(":");
			msg.append(port);
			msg.append("'.");
			throw new Exception(msg.toString());
		}
	}

	/**
	 *  Opens a connection to the given host and port number.
	 *
	 * @param host     The name of the host to connect to.
	 * @param port     The port to use when establishing the connection.
	 * @exception  Exception Thrown for extremely critical exceptions like
	 *      the inability to establish a socket connection for instance.
	 */

	public void openConnection(String host, int port) throws Exception {
		this.host = host;
		this.port = port;
		closeConnection();
		try {
			sok = new Socket(host, port);
		}
		catch (Exception e) {
			StringBuffer msg = new StringBuffer();
			msg.append("Failed to connect to host '");
			msg.append(host);
			msg.append(":");
			msg.append(port);
			msg.append("'.");
			throw new Exception(msg.toString());
		}
	}

	/**
	 *  Closes the connection to the server, if one is open.
	 *
	 * @exception  Exception Thrown if the socket cannot be closed.
	 */

	public void closeConnection() throws Exception {
		if (sok != null) {
			sok.close();
		}
		sok = null;
	}

	/**
	 *  Sets the string for the host and the port that will be used
	 *  by the socket to establish itself.
	 *
	 * @param hostString The string to be parsed.
	 */

	public void setHostString(String hostString) {
		int p = hostString.indexOf(':');
		if (p == -1) {
			throw new IllegalArgumentException("Host string must be " +
					"host:port");
		}
		host = hostString.substring(0, p);
		String portStr = hostString.substring(p + 1);
		try {
			port = Integer.parseInt(portStr);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("Port " +
					"is not an integer");
		}
	}

	/**
	 *  Sends the request to the server, and waits for a response to be sent
	 *  back to it.
	 *
	 * @param request        The XML request to be placed on the DataChannel.
	 * @param result         The XML result of the request, to be used
	 *      as a target.
	 * @param exceptionOnError  Whether to throw an exception when a result is
	 *      returned with an error flag set.
	 * @exception  Exception  Thrown when the result has an error flag set.
	 */

	public void send(XMLDataGram request, XMLDataGram result,
			boolean exceptionOnError) throws Exception {
		if (debug) {
			System.out.println("Connection.send send");
			request.setDebug(debug);
			result.setDebug(debug);
		}
		try {
			request.send(sok);
			result.recieve(sok);
		}
		catch (Exception e) {
			throw new Exception("Connection lost to " +
					"server");
		}

		if (exceptionOnError && result.hasError()) {
			throw new Exception(result.getError());
		}
	}

	/**
	 *  Utility method to automatically throw an exception when a result
	 *  flag is set in the result of the messaging.
	 *
	 * @param request the request to be placed on the DataChannel.
	 * @param result the result datagram that will be repopulated.
	 * @exception  Exception  thrown when the result returned from the
	 *  server has its error flag set.
	 */

	public void send(XMLDataGram request, XMLDataGram result) throws Exception {
		send(request, result, true);
	}

	/**
	 *  Simply does a send without waiting for a response from the server,
	 *  which is the asynchronous piece.
	 *
	 * @param request        The request to be placed on the DataChannel.
	 * @exception  Exception  thrown if the request cannot be forwarded.
	 */

	public void sendAsynchronous(XMLDataGram request) throws Exception {
		if (debug) {
			request.setDebug(debug);
		}
		try {
			request.send(sok);
		}
		catch (Exception e) {
			throw new Exception("Connection lost to " +
					"server");
		}
	}

	/**
	 *  A general convenience method that allows the ui to send a request
	 *  to the server to shut down.
	 *
	 * @exception Exception thrown whenever an asynchronous call can't send.
	 */
	public void shutdown() throws Exception {
		XMLDataGram request = new XMLDataGram();
		request.setCmd("shutdown");
		sendAsynchronous(request);
		closeConnection();
	}

	/**
	 *  Turns on debug output from this class.
	 *
	 * @param debug Whether debug is enabled or not.
	 */

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

}
