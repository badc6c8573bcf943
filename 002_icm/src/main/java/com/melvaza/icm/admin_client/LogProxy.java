/*
 * Client-side handle to a log that is open on the server and reached through MTAdminClient. The
 * handle, line count and names come from a parse tree. getLines sends get_log_lines with the
 * handle, range and log name, then gathers the text of each returned line element. dispose sends
 * dispose_log and clears the handle. finalize calls dispose in case no caller did.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLDataGram;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;
import java.util.Vector;

public class LogProxy
{
    private MTAdminClient mtclient;
    private int handle;
    private int numLines;
    private String logName;
    private String logFullname;

    /**
     * A handle of 0 means no server-side log is held, which dispose treats as nothing to release.
     */
    public LogProxy(int handle, MTAdminClient mtclient)
    {
        this.handle = handle;
        this.mtclient = mtclient;
        numLines = 0;
        logName = "";
        logFullname = "";
    }

    public LogProxy()
    {
        this(0, null);
    }

    public LogProxy(XMLParseTree src, MTAdminClient mtclient)
    {
        this.mtclient = mtclient;
        fromParseTree(src);
    }

    public void fromParseTree(XMLParseTree src)
    {
        handle = src.getIntValue("handle", 0);
        numLines = src.getIntValue("num-lines", 0);
        logName = src.getStringValue("log-name", "");
        logFullname = src.getStringValue("log-fullname", "");
    }

    public void toParseTree(XMLParseTree dest)
    {
        dest.setIntValue("handle", handle);
        dest.setIntValue("num-lines", numLines);
        dest.setValue("log-name", logName);
        dest.setValue("log-fullname", logFullname);
    }

    /**
     * The meaning of the start/stop range is left to the server, and the array holds only as many
     * lines as came back; no line elements yield an empty array. Send failures propagate to the
     * caller.
     */
    public String[] getLines(int start, int stop) throws Exception
    {
        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("get_log_lines");
        request.setIntValue("handle", handle);
        request.setIntValue("start", start);
        request.setIntValue("stop", stop);
        request.setStringValue("log-name", logName);

        mtclient.send(request, result);

        Vector temp = new Vector();
        Enumeration el = result.getData().getValues("line");
        while (el != null && el.hasMoreElements() == true)
        {
            XMLParseTree lineTree = (XMLParseTree) el.nextElement();
            temp.addElement(lineTree.getBuffer());
        }

        String[] lines = new String[temp.size()];
        temp.toArray(lines);
        return lines;
    }
    
    /**
     * The handle is cleared only after a successful send. A failed dispose, whose exception is
     * swallowed, leaves the handle set, so a later call, including the one from finalize, tries
     * again.
     */
    public void dispose()
    {
        // a zero handle means there is nothing to release on the server
        if (handle == 0)
            return;

        XMLDataGram request = new XMLDataGram();
        XMLDataGram result = new XMLDataGram();

        request.setCmd("dispose_log");
        request.setIntValue("handle", handle);
        try
        {
            mtclient.send(request, result);
            handle = 0;
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Falls back to dispose at garbage collection; once an explicit dispose has succeeded, the
     * handle is 0 and no second request is sent.
     */
    protected void finalize() throws Throwable 
    {
        dispose();
        super.finalize();
    }

    public int getNumLines()
    {
        return numLines;
    }

    public void setNumLines(int numLines)
    {
        this.numLines = numLines;
    }

    public String getLogName()
    {
        return logName;
    }

    public void setLogName(String logName)
    {
        this.logName = logName;
    }

    public String getLogFullname()
    {
        return logFullname;
    }

    public void setLogFullname(String logFullname)
    {
        this.logFullname = logFullname;
    }
}
