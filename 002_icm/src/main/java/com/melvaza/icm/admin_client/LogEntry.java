/*
 * Holds a log's name and full path and stores them in a parse tree under the keys "name" and
 * "full-path"; missing keys read back as empty strings, the same as the no-arg defaults.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;

public class LogEntry
{
    private String                  name;
    private String                  fullPath;

    public LogEntry()
    {
        name            = "";
        fullPath        = "";
    }

    public LogEntry(LogEntry src)
    {
        name = src.name;
        fullPath = src.fullPath;
    }

    public LogEntry(XMLParseTree src)
    {
        fromParseTree(src);
    }

    public void fromParseTree(XMLParseTree src)
    {
        name = src.getStringValue("name", "");
        fullPath = src.getStringValue("full-path", "");
    }

    /**
     * Both values are written every time, even when they are empty.
     */
    public void toParseTree(XMLParseTree dest)
    {
        dest.setValue("name", name);
        dest.setValue("full-path", fullPath);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }
}
