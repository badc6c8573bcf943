package com.melvaza.icm.mtclient;

import com.melvaza.icm.admin_client.MTAdminClient;
import com.melvaza.icm.admin_client.ServerProfile;
import com.melvaza.icm.mtparser.Metadata;
import com.melvaza.icm.mtparser.XMLDataGram;
import com.melvaza.icm.mtparser.XMLDataGram2;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 *  <p/>
 *  MetaTaggerClient is the Java based client that works with the MetaTagger
 *  server.
 *  <p/>
 *  This class provides a simple API for clients to query the MetaTagger server
 *  and return results.
 */

public class MetaTaggerClient {
    /**
     * Both the no-argument constructor and openConnection read these fields. A null host means no
     * request can be made, and errMsg then holds the reason reported to the caller.
     */
    private String host;
    private int port;
    private String errMsg;
    /**
     * Each request opens its own socket, which is closed again when the request ends. The field is
     * null whenever no request is running.
     */
    private Socket socket;

    /**
     *  Constant for specifying "queryUnion", or broad search.
     */
    public static final int SEARCH_UNION = 0;
    /**
     *  Constant for specifying "queryIntersect", or narrow search.
     */
    public static final int SEARCH_INTERSECT = 1;
    /**
     *  Constant for specifying "queryExact", or exact search.
     */
    public static final int SEARCH_EXACT = 2;

    /**
     *  Constructor for MetaTagger client. To be used by internal applications.
     *
     * @param host  Machine name to connect to.
     * @param port  Socket port to connect to.
     * @see         Metadata
     * @see         com.melvaza.icm.mtparser.XMLDataGram
     * @see         com.melvaza.icm.mtparser.XMLParseTree
     */
    public MetaTaggerClient(String host, int port) {
        this.host = host;
        this.port = port;
        socket = null;
        errMsg = "";
    }

    /**
     *  Constructor for MetaTaggerClient. Use this constructor for standalone
     *  applications.
     *
     * @see    Metadata
     * @see    Vector
     */
    public MetaTaggerClient() {
        // Host starts as null, so if the lookup below fails, openConnection rejects every later
        // request and reports errMsg.
        host = null;
        port = 0;
        socket = null;
        try {
            MTAdminClient adminClient = new MTAdminClient();
            adminClient.openConnection();
            ServerProfile cp = adminClient.getPort("mtserver");
            adminClient.closeConnection();
            // A port of -1 means the admin service knows of no running server. Throwing here keeps
            // host null instead of storing an unusable address.
            if (cp.getPort() == -1) {
                throw new Exception("No MetaTagger Server running.");
            }
            port = cp.getPort();
            host = cp.getHostName();
        } catch (Exception e) {
            System.err.println("MetaTaggerClient initialization error.");
            System.err.println("   Reason: " + e.getMessage());
            System.err.println("   Failed to establish connection to server.");
            errMsg = e.getMessage();
            e.printStackTrace(System.err);
        }
    }

    /**
     *  Use this method for stopping the MetaTagger Server. Note that you can
     *  use this for stopping your server - it is not appropriate for general
     *  production use. With great power comes great responsibility.
     *
     * @exception  Exception  Thrown if there is an error establishing
     *      connection or sending the request.
     */
    public void shutDown() throws Exception {
        // Shutdown only sends the request and never waits for a reply, because a stopping server
        // may not answer.
        XMLDataGram request = new XMLDataGram();
        request.setCmd("shutdown");
        openConnection();
        try {
            request.send(socket);
        } finally {
            closeConnection();
        }
    }

    /**
     * Returns the level the server reports, or -1 if the reply has no logLevel value.
     */
    public int setServerLogLevel(int level) throws Exception {
        XMLDataGram request = new XMLDataGram();
        request.setCmd("set_log_level");
        request.setIntValue("level", level);

        XMLDataGram result = new XMLDataGram();
        send(request, result);

        return result.getIntValue("logLevel", -1);
    }

    /**
     *  Get a String containing the (XML formatted) MetaTagger project_flavor
     *  file for the supplied project. The string "Unknown request" is returned
     *  if the server is not capable of handling the request. Throws an
     *  exception if unable to talk to MetaTagger Server.
     *
     * @param project  Name of the project you are interested in retrieving.
     * @exception  Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     */
    public String getProjectFlavor(String project) throws Exception {
        // This method manages the connection itself instead of using send(), so it can turn an
        // "Unknown request" error into a return value rather than an exception.
        try {
            openConnection();
        } catch (Exception e) {
            throw e;
        }

        try {
            XMLDataGram request = new XMLDataGram();
            XMLDataGram result = new XMLDataGram();
            request.setCmd("get_project_flavor");
            request.setStringValue("project", project);
            request.send(socket);
            result.recieve(socket);
            if (result.hasError()) {
                String errorMsg = result.getError();
                // Servers that predate this command answer with an error containing "Unknown
                // request". Callers get that marker string back instead of an exception.
                if (errorMsg.indexOf("Unknown request") > -1) {
                    // Old Server. Does not know how to handle this request.
                    return "Unknown request";
                }
                throw new Exception(result.getError());
            }

            return result.getStringValue("flavor");
        } finally {
            closeConnection();
        }
    }

    /**
     *  Retrieves an Array of all available projects for the server. Throws an
     *  exception if unable to talk to MetaTagger Server.
     *
     * @return                The projectList value
     * @exception  Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     * @see                   Project
     */
    public Project[] getProjectList() throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("get_project_list");

        send(request, result);
        XMLParseTree list = result.getData().getValue("projectList");

        Enumeration prjs = list.getValues("project");
        // When the list holds no project entries, an empty array is returned, never null.
        if (prjs == null)
            return new Project[0];

        Vector projectList = new Vector();
        while (prjs.hasMoreElements()) {
            XMLParseTree pt = (XMLParseTree) prjs.nextElement();
            String type = pt.getStringValue("type");
            String name = pt.getStringValue("name");
            projectList.addElement(new Project(name, type));
        }

        int len = projectList.size();
        Project[] projArray = new Project[len];
        projectList.toArray(projArray);

        return projArray;
    }

    /**
     *  Get a Vector of SVTerm objects for the root nodes associated with the
     *  project requested. Will retrieve at a maximum 'maxResults' entries as
     *  root nodes. Throws an exception if unable to talk to MetaTagger Server.
     *
     * @param project              Name of the project to use.
     * @param maxResults           Maximum number of results requested.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     * @return                     The SVTermRoots value
     */
    public Vector getSVTermRoots(String project, int maxResults) throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("get_svterm_roots");
        request.setStringValue("project", project);
        request.setIntValue("max_results", maxResults);

        send(request, result);
        XMLParseTree results = result.getData().getValue("svTermRoots");

        Enumeration roots = results.getValues("SVTerm");
        // Unlike getProjectList, this returns null when there are no roots, not an empty Vector.
        if (roots == null)
            return null;

        Vector rootSet = new Vector();
        while (roots.hasMoreElements())
            rootSet.addElement(new SVTerm((XMLParseTree) roots.nextElement()));

        return rootSet;
    }

    /**
     *  Given a particular SVTerm UID, returns the SVTerm object. This will have
     *  all the information for the object. Throws an exception if unable to
     *  talk to MetaTagger Server.
     *
     * @param project              Name of the project to use.
     * @param UID                  SVTerm UID to get.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     * @return                     The SVTermByUID value
     * @see                        SVTerm
     */
    public SVTerm getSVTermByUID(String project, String UID) throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("get_svterm_by_uid");
        request.setStringValue("project", project);
        request.setStringValue("uid", UID);

        send(request, result);

        // Returns null when the reply has no SVTerm, for example when the UID is unknown.
        XMLParseTree pt = result.getData().getValue("SVTerm");
        if (pt != null)
            return new SVTerm(pt);
        else
            return null;
    }

    /**
     * Given a particular Parent SVTerm UID, returns the Child SVTerm Map. This will have
     * all the information for the object. Throws an exception if unable to
     * talk to MetaTagger Server.
     *
     * @param  project       Name of the project to use.
     * @param  ParentUID     Parent SVTerm UID to get.
     * @throws Exception     Thrown if there is an error establishing
     *                       connection, sending the request, or receiving the response.
     * @return               SVTermsByUIDs Map Object
     */
    public Map getChildSVTermsByUID(String project, String ParentUID)
            throws Exception {
        // Both arguments are checked before any connection is opened, so a missing argument never
        // reaches the server.
        if ((null != project) && (null != ParentUID)) {
            Map svTermsMap = new HashMap();

            try {
                openConnection();
            } catch (Exception e) {
                throw e;
            }

            try {
                XMLDataGram request = new XMLDataGram();
                XMLDataGram result = new XMLDataGram();
                request.setCmd("get_svterms_by_uid");
                request.setStringValue("project", project);
                request.setStringValue("uid", ParentUID);

                request.send(socket);

                result.recieve(socket);
                if (result.hasError()) {
                    String errorMsg = result.getError();
                    // The fallback runs over the socket that is already open, and the finally
                    // block below closes it once the fallback returns.
                    if (errorMsg.indexOf("Unknown request") > -1) {
                        // Old Server. Does not know how to handle this request.
                        return this.getChildSVTermsByUIDs_Legacy(project, ParentUID);
                    }
                    throw new Exception(result.getError());
                }

                XMLParseTree pt = result.getData().getValue("svchild");
                if (pt != null) {
                    Enumeration svchilds = pt.getValues("SVTerm");
                    if (svchilds != null) {
                        while (svchilds.hasMoreElements()) {
                            XMLParseTree svchildterm = (XMLParseTree) svchilds.nextElement();
                            if (svchildterm != null) {
                                SVTerm tmpTerm = new SVTerm(svchildterm);
                                // Children are keyed by the UID each term reports about itself, so
                                // duplicate UIDs in the reply collapse into one entry.
                                svTermsMap.put(tmpTerm.getUID(), tmpTerm);
                            }
                        }
                    }
                }
            } finally {
                closeConnection();
            }
            return svTermsMap;
        } else {
            throw new Exception("Both project and SVTerm UID are mandatory!!!!!");
        }
    }

    /*
     *  This method is to be used when talking to older MDS Servers that do not 
     *  know how to handle a getChildSVTermsByUID() call.
     */
    private Map getChildSVTermsByUIDs_Legacy(String project, String UID) throws Exception {
        // The caller's socket must already be open. The caller closes it, and every request in
        // this method reuses it in turn.
        Map svTermsMap = new HashMap();
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();
        request.setCmd("get_svterm_by_uid");
        request.setStringValue("project", project);
        request.setStringValue("uid", UID);

        request.send(socket);

        result.recieve(socket);
        if (result.hasError()) {
            throw new Exception(result.getError());
        }

        XMLParseTree pt = result.getData().getValue("SVTerm");
        if (pt != null) {
            SVTerm term = new SVTerm(pt);
            // The parent is fetched first only to learn its child UIDs. Each child then costs one
            // more request.
            Vector UIDs = term.getChildUIDs();
            if (UIDs != null) {
                Enumeration childUIDs = UIDs.elements();
                if (childUIDs == null)
                    return svTermsMap;
                while (childUIDs.hasMoreElements()) {
                    String childUID = (String) childUIDs.nextElement();
                    request = new XMLDataGram();
                    result = new XMLDataGram();
                    request.setCmd("get_svterm_by_uid");
                    request.setStringValue("project", project);
                    request.setStringValue("uid", childUID);
                    request.send(socket);
                    result.recieve(socket);
                    if (result.hasError()) {
                        // A single failed child lookup aborts the whole call, and nothing
                        // collected so far is returned.
                        throw new Exception(result.getError());
                    }
                    XMLParseTree childpt = result.getData().getValue("SVTerm");
                    if (childpt != null) {
                        // Children the server does not return are left out of the map. Entries are
                        // keyed by the requested UID.
                        svTermsMap.put(childUID,new SVTerm(childpt));
                    }
                }
            }
        }
        return svTermsMap;
    }

    /**
     *  Gets all SVTerm objects listed in parameter "uids". This is the list of
     *  all requested SVTerm objects. Throws an exception if unable to talk to
     *  MetaTagger Server.
     *
     * @param  project         Name of the project to use.
     * @param  UIDs            Vector of the UIDs of the SVTerm objects to get.
     * @throws Exception       Thrown if there is an error establishing
     *                         the request, or sending the response.
     * @return                 SVTermsByUIDs Map Object
     */
    public Map getSVTermsByUIDs(String project, Vector UIDs)
            throws Exception {
        // Both arguments are checked before any connection is opened. An empty Vector is still
        // sent, as a request with no uid_list values.
        if ((null != project) && (null != UIDs)) {
            Map svTermsMap = new HashMap();

            try {
                openConnection();
            } catch (Exception e) {
                throw e;
            }

            try {
                XMLDataGram request = new XMLDataGram();
                XMLDataGram result = new XMLDataGram();
                request.setCmd("get_svterms_by_uid_list");
                request.setStringValue("project", project);

                int uidCount = UIDs.size();
                for (int i = 0; i < uidCount; i++) {
                    String aCP = (String) UIDs.elementAt(i);
                    // Each UID is sent as a repeated uid_list value, in the order the Vector holds
                    // them.
                    request.getData().addValue("uid_list", aCP);
                }

                request.send(socket);

                result.recieve(socket);
                if (result.hasError()) {
                    String errorMsg = result.getError();
                    // The fallback reuses the open socket, and the finally block below closes it
                    // afterwards.
                    if (errorMsg.indexOf("Unknown request") > -1) {
                        // Old Server. Does not know how to handle this request.
                        return this.getSVTermsByUIDs_legacy(project,UIDs);
                    }
                    throw new Exception(result.getError());
                }

                XMLParseTree pt = result.getData().getValue("svTermList");

                Enumeration svTerms = pt.getValues("SVTerm");

                if (svTerms != null) {
                    while (svTerms.hasMoreElements()) {
                        XMLParseTree svTermParseTree = (XMLParseTree) svTerms.nextElement();
                        if (svTermParseTree != null) {
                            SVTerm svTerm = new SVTerm(svTermParseTree);
                            svTermsMap.put(svTerm.getUID(), svTerm);
                        }
                    }
                }

                // A UID the server rejects is stored with a null value. Callers can then tell
                // "asked for but invalid" (the key is present, the value null) apart from "not
                // returned" (the key is absent).
                Enumeration invalidUIDs = result.getData().getValues("invalid_uid_list");
                if(invalidUIDs != null) {
                    while (invalidUIDs.hasMoreElements()) {
                        XMLParseTree invalidUID = (XMLParseTree) invalidUIDs.nextElement();
                        String uid=invalidUID.getBuffer();
                        svTermsMap.put(uid, null);
                    }
                }
            } finally {
                closeConnection();
            }
            return svTermsMap;
        } else {
            throw new Exception("Both project and SVTerm UIDs are mandatory!!!!!");
        }
    }

    /*
     *  This method is to be used when talking to older MDS Servers that do not 
     *  know how to handle a getSVTermsByUIDs call.
     */
    private Map getSVTermsByUIDs_legacy(String project, Vector UIDs) throws Exception {
        // On this path an unknown UID is simply missing from the map, rather than mapped to null
        // as in getSVTermsByUIDs.
        Map svTermsMap = new HashMap();
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        if (UIDs == null)
            return svTermsMap;

        Enumeration uidList = UIDs.elements();
        // One request per UID, all on the caller's socket. The first server error stops the loop.
        while (uidList.hasMoreElements()) {
            String childUID = (String) uidList.nextElement();
            request = new XMLDataGram();
            result = new XMLDataGram();
            request.setCmd("get_svterm_by_uid");
            request.setStringValue("project", project);
            request.setStringValue("uid", childUID);
            request.send(socket);
            result.recieve(socket);
            if (result.hasError()) {
                throw new Exception(result.getError());
            }
            XMLParseTree childpt = result.getData().getValue("SVTerm");
            if (childpt != null) {
                svTermsMap.put(childUID,new SVTerm(childpt));
            }
        }
        return svTermsMap;
    }

    /**
     *  Location-ambivalent search. Returned QueryResultSet dependent on
     *  parameters searchMode and partialWordMatch for all components of the
     *  String 'term'. Throws an exception if unable to talk to MetaTagger
     *  Server.
     *
     * @param project               Name of project to use.
     * @param term                  Query string, e.g. "United States of
     *      America"
     * @param searchMode            Specifies SEARCH_UNION, SEARCH_INTERSECT
     *      or SEARCH_EXACT, where SEARCH_UNION = broad search,
     *      SEARCH_INTERSECT = narrow search, SEARCH_EXACT = exact search.
     * @param partialWordMatch      Whether or not to search partial words
     *      within queries.
     * @param maxResults            The maximum number of results you would
     *      like to be returned.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     * @return                      The search result, or null if none was
     *      returned.
     */
    public QueryResultSet searchProject(String project, String term,
                                        int searchMode, boolean partialWordMatch, int maxResults)
            throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("search_project");
        request.setStringValue("project", project);
        request.setStringValue("term", term);
        // The search mode is passed as given, without checking it against SEARCH_UNION,
        // SEARCH_INTERSECT or SEARCH_EXACT.
        request.setIntValue("constraint", searchMode);
        // The server expects the partial-match flag as an integer: 1 for true, 0 for false.
        int index = partialWordMatch ? 1 : 0;
        request.setIntValue("index", index);
        request.setIntValue("maxResults", maxResults);

        send(request, result);

        XMLParseTree pt = result.getData().getValue("searchResult");
        if (pt != null) {
            QueryResultSet srs = new QueryResultSet();
            srs.fromParseTree(pt);
            return srs;
        } else {
            return null;
        }
    }

    /**
     *  Requests to MetaTaggerServer for clients wanting the SVTerm's full path
     *  through it's entire taxonomy, or the ancestors and parents for the given
     *  SVTerm's UID. This returned object is a QualifiedTerm. Throws an
     *  exception if unable to talk to MetaTagger Server.
     *
     * @param project              Name of the project being used.
     * @param UID                  SVTerm UID.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     * @return                     The qualifiedTerm value
     * @see                        QualifiedTerm
     */
    public QualifiedTerm getQualifiedTerm(String project, String UID) throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("get_qualified_term");
        request.setStringValue("project", project);
        request.setStringValue("uid", UID);
        send(request, result);

        XMLParseTree pt = result.getData().getValue("qualifiedTerm");
        if (pt != null) {
            QualifiedTerm qt = new QualifiedTerm();
            qt.fromParseTree(pt);
            return qt;
        } else {
            return null;
        }
    }

    /**
     *  Request that MetaTagger Reads in a local document, returning the produced
     *  metadata information in 'md'. Throws an exception if unable to talk to
     *  MetaTagger Server.
     *
     * @param file                 name of document being used.
     * @param md                   Object for storing resulting Metadata.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     * @see                        Metadata
     */
    public void processContent(File file, Metadata md) throws Exception {
        processContent(file, md, null, null);
    }


    /**
     *  Request that MetaTagger Reads in a local file, returning the produced
     *  metadata information in 'md'. Throws an exception if unable to talk to
     *  MetaTagger Server.
     *
     * @param file                 name of document being used.
     * @param md                   Object for storing resulting Metadata.
     * @param cpList               Names of the content processors to use.
     * @param prjList              Names of the projects to use.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     */
    public void processContent(File file, Metadata md, Vector cpList, Vector prjList) throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();
        request.setCmd("process_content");
        request.addAttachment(file);

        // Content processors and projects are sent as repeated values in list order. A null list
        // sends none.
        if (cpList != null) {
            for (int i = 0; i < cpList.size(); i++) {
                String aCP = (String) cpList.elementAt(i);
                request.getData().addValue("contentProcessor", aCP);
            }
        }

        if (prjList != null) {
            for (int i = 0; i < prjList.size(); i++) {
                String aPrj = (String) prjList.elementAt(i);
                request.getData().addValue("project", aPrj);
            }
        }
        // The current metadata travels with the request as XML text, and the reply's metadata is
        // read back into the same object. When md is null, the reply's metadata is discarded.
        if (md != null) {
            XMLParseTree mdPT = request.getData().newParseTree("");
            md.toParseTree(mdPT);
            request.getData().addValue("metadata", mdPT.toString());
        }

        send(request, result);
        XMLParseTree pt = result.getData().getValue("metadata");
        if (md != null) {
            md.fromParseTree(pt);
        }
    }

    /**
     *  Request that MetaTagger Reads document in a stream, returning the
     *  produced metadata information in 'md'. Throws an exception if unable to
     *  talk to MetaTagger Server.
     *
     * @param filePath             name of document being used.
     * @param docStream            InputStream object for the document.
     * @param docLength            Length of InputStream.
     * @param md                   Object for storing resulting Metadata.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     * @see                        Metadata
     */
    public void processContent(String filePath, InputStream docStream, int docLength, Metadata md) throws Exception {
        processContent(filePath, docStream, docLength, md, null, null);
    }

    /**
     *  Request that MetaTagger Reads document in a stream, returning the
     *  produced metadata information in 'md'. Throws an exception if unable to
     *  talk to MetaTagger Server.
     *
     * @param filePath             name of document being used.
     * @param docStream            InputStream object for the document.
     * @param docLength            Length of InputStream.
     * @param md                   Object for storing resulting Metadata.
     * @param cpList               Names of the content processors to use.
     * @param prjList              Names of the projects to use.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     */
    public void processContent(String filePath, InputStream docStream,
                               int docLength, Metadata md, Vector cpList, Vector prjList) throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();
        request.setCmd("process_content");

        request.addAttachment(filePath, docStream, docLength);

        // Content processors and projects are sent as repeated values in list order. A null list
        // sends none.
        if (cpList != null) {
            for (int i = 0; i < cpList.size(); i++) {
                String aCP = (String) cpList.elementAt(i);
                request.getData().addValue("contentProcessor", aCP);
            }
        }

        if (prjList != null) {
            for (int i = 0; i < prjList.size(); i++) {
                String aPrj = (String) prjList.elementAt(i);
                request.getData().addValue("project", aPrj);
            }
        }
        // The current metadata travels with the request as XML text, and the reply's metadata is
        // read back into the same object. When md is null, the reply's metadata is discarded.
        if (md != null) {
            XMLParseTree mdPT = request.getData().newParseTree("");
            md.toParseTree(mdPT);
            request.getData().addValue("metadata", mdPT.toString());
        }

        send(request, result);
        XMLParseTree pt = result.getData().getValue("metadata");
        if (md != null) {
            md.fromParseTree(pt);
        }
    }

    /**
     *  Produce & insert metadata into the parameter md based on the supplied md
     *  attributes. Throws an exception if unable to talk to MetaTagger Server.
     *
     * @param file                 name of document being used.
     * @param md                   Object holding history of resulting Metadata,
     *      and to store result.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     */
    public void processMetadata(File file, Metadata md) throws Exception {
        processMetadata(file, md, null);
    }


    /**
     *  Produce & insert metadata into the parameter md based on the supplied md
     *  attributes. Throws an exception if unable to talk to MetaTagger Server.
     *
     * @param file                 name of document being used.
     * @param md                   Object holding history of resulting Metadata,
     *      and to store result.
     * @param cpList               Names of the content processors to use.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     */
    public void processMetadata(File file, Metadata md, Vector cpList)
            throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();
        request.setCmd("process_metadata");

        // The server receives only the file's absolute path, with no attachment, so it must be
        // able to read that path itself.
        request.setStringValue("clientFilePath", file.getAbsolutePath());

        if (cpList != null) {
            for (int i = 0; i < cpList.size(); i++) {
                String aCP = (String) cpList.elementAt(i);
                request.getData().addValue("contentProcessor", aCP);
            }
        }

        XMLParseTree mdPT = request.getData().newParseTree("");
        md.toParseTree(mdPT);

        send(request, result);
        XMLParseTree pt = result.getData().getValue("metadata");
        // md must be non-null here, because this overload both reads from it and writes the reply
        // into it.
        md.fromParseTree(pt);
    }

    /**
     *  Get an Array of all the extensions for the entire MetaTagger Server. Use
     *  this method with caution - it is possible that a lot of extensions may
     *  be returned! Throws an exception if unable to talk to MetaTagger Server.
     *
     * @return                     Array containing extensions supported by all
     *      active projects.
     * @exception  java.lang.Exception  Thrown if there is an error establishing
     *      connection, sending the request, or receiving the response.
     */
    public String[] getAllExtensions() throws Exception {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();
        request.setCmd("get_extensions");
        send(request, result);
        XMLParseTree extensionsTree = result.getData().getValue("extensions");
        // A reply without an extensions element is treated as a protocol error. An element with no
        // ext entries yields an empty array.
        if (extensionsTree == null) {
            throw new Exception("Protocol error, no <extensionsTree> tag.");
        }

        Vector exts = new Vector();
        Enumeration extensions = extensionsTree.getValues("ext");
        while (extensions != null && extensions.hasMoreElements()) {
            XMLParseTree tree = (XMLParseTree) extensions.nextElement();
            String ext = tree.getBuffer();
            exts.addElement(ext);
        }

        int len = exts.size();
        String[] extensionResult = new String[len];
        exts.toArray(extensionResult);

        return extensionResult;
    }

    /**
     *  Use this method for probing the MetaTagger Server. Useful for checking
     *  the server is still alive or even existing. Failures to talk to the
     *  MetaTagger Server are reported as <code>false</code>.
     *
     * @return                     <code>true</code> if MetaTagger Server is
     *      up, <code>false</code> otherwise.
     * @exception  java.lang.Exception  Thrown if the request cannot be built.
     */
    public boolean ping() throws Exception {
        // Building the request happens outside the try block, so only connection and server
        // failures are turned into false.
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("ping");
        try {
            // Any failure, including an error reply from a running server, is reported as false.
            send(request, result);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void openConnection() throws Exception {
        // A port of -1 is rejected as well, in addition to a null host, before any socket is
        // attempted.
        if (host == null || port == -1) {
            throw new Exception("No connection to server. Reason: " + errMsg);
        }

        // A refused connection is retried once after 100 ms. A second refusal is reported as the
        // server not running or having no free worker threads.
        try {
            socket = new Socket(host, port);
        } catch (ConnectException e) {
            try {
                Thread.sleep(100);
                socket = new Socket(host, port);
            } catch (ConnectException ex) {
                throw new Exception("Connection failed!!!! Either Server is not running or Server is busy (No free worker threads.)");
            } catch (Exception excep) {
                throw excep;
            }
        }
        try {
            // Every new socket has to complete the new_protocol exchange before a request is sent.
            // If that exchange fails, the socket is closed so it is not left open.
            newProtocol();
        } catch (IOException e) {
            closeConnection();
            throw e;
        }
    }

    /**
     * Requires an open socket. Resetting the field to null makes the next request open a fresh
     * one.
     */
    private void closeConnection() throws Exception {
        socket.close();
        socket = null;
    }

    /**
     * Opens a socket, sends one request, reads one reply and always closes the socket. A server
     * error is thrown only after the socket has been released.
     */
    private void send(XMLDataGram request, XMLDataGram result)
            throws Exception {
        try {
            openConnection();
        } catch (Exception e) {
            throw e;
        }
        try {
            request.send(socket);
            result.recieve(socket);
        } finally {
            closeConnection();
        }

        if (result.hasError()) {
            throw new Exception(result.getError());
        }
    }
    
    /**
     * The reply is read only to finish the exchange. Its contents are not inspected.
     */
    private void newProtocol() throws IOException {
        XMLDataGram2 request = new XMLDataGram2();
        XMLDataGram2 result = new XMLDataGram2();
        request.setCmd("new_protocol");
        request.send(socket);
        result.recieve(socket);
    }
}
