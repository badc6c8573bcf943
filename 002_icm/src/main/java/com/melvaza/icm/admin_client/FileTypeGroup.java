/*
 * Keeps a named group of file extensions in a StringVector and edits it one value at a time or by
 * comma-separated list. It renders the list as display text or as quoted JavaScript items. It
 * converts to and from a fileTypeGroup XML element, with name as an attribute and one
 * fileExtension child per extension. loadXMLString parses and then calls fromParseTree, while
 * toXMLString builds a tree and pretty-prints it.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLException;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.StringVector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class FileTypeGroup
{
    private String          name;
    private StringVector    exts;

    public FileTypeGroup (String name)
    {
        this.name = name;
        exts = new StringVector();
    }

    public FileTypeGroup (FileTypeGroup src)
    {
        name = src.name;
        exts = new StringVector(src.exts);
    }

    public FileTypeGroup ()
    {
        name    = null;
        exts   = new StringVector();
    }

    public void addExtension (String ext)
    {
        exts.addElement(ext);
    }

    public Enumeration getExtensionEnumeration ()
    {
        return exts.elements();
    }

    /**
     * Replaces the whole list. Tokens are split on commas only and are not trimmed, so "txt, doc"
     * yields "txt" and " doc"; an empty string yields an empty list.
     */
    public void setExtenstionList (String extList)
    {
        exts = new StringVector();
        StringTokenizer tokenizer = new StringTokenizer(extList, ",");

        while (tokenizer.hasMoreElements() == true)
        {
            String ext = (String) tokenizer.nextToken();
            exts.addString(ext);
        }
    }

    /**
     * Joins with a comma and a space, for example "txt, doc"; an empty list gives "".
     */
    public String renderExtensions ()
    {
        boolean         hasOne = false;
        StringBuffer    sb = new StringBuffer();
        String          ext;

        for (int i = 0; i < exts.size(); i++)
        {
            ext = (String) exts.elementAt(i);

            if (hasOne == true)
                sb.append(", ");

            hasOne = true;
            sb.append(ext);
        }

        return sb.toString();
    }

    /**
     * Wraps each extension in single quotes and joins with commas, for example 'txt','doc', ready
     * to sit inside a JavaScript array literal.
     */
    public String renderExtensionsJS()
    {
        boolean         hasOne = false;
        StringBuffer    sb = new StringBuffer();
        String          ext;

        for (int i = 0; i < exts.size(); i++)
        {
            ext = (String) exts.elementAt(i);

            if (hasOne == true)
                sb.append(",");

            hasOne = true;
            sb.append("'");
            sb.append(ext);
            sb.append("'");
        }

        return sb.toString();
    }

    public void removeExtension (String ext)
    {
        exts.remove(ext);
    }

    /**
     * Splits on commas the same untrimmed way as setExtenstionList, so " doc" removes only an
     * entry that was stored with its leading space.
     */
    public void removeExtensions (String commaList)
    {
        StringTokenizer tokenizer = new StringTokenizer(commaList, ",");

        while (tokenizer.hasMoreElements() == true)
        {
            String ext = (String) tokenizer.nextToken();
            exts.remove(ext);
        }
    }

    public void removeExtensions ()
    {
        exts.clear();
    }

    public void setName (String n)
    {
        name = n;
    }

    public String getName ()
    {
        return name;
    }

    /**
     * Appends to the existing extensions instead of replacing them; a null enumeration counts as
     * no fileExtension children.
     */
    public void    fromParseTree (XMLParseTree pt)
    {
        XMLParseTree    tmp;
        String          ex;

        name = pt.getStringValue("name");

        for (Enumeration e = pt.getValues("fileExtension"); e != null && e.hasMoreElements() == true;)
        {
            tmp = (XMLParseTree) e.nextElement();
            ex = tmp.getBuffer();
            addExtension(ex);
        }
    }

    /**
     * The name attribute is written every time, and each extension becomes its own fileExtension
     * element in list order.
     */
    public void    toParseTree (XMLParseTree pt)
    {
        pt.setKeyword("fileTypeGroup");

        XMLParseTree    namePT = pt.newParseTree("name");
        namePT.setBuffer(name);
        namePT.setAttribute(true);

        for (Enumeration e = exts.elements(); e != null && e.hasMoreElements() == true;)
        {
            String ext = (String) e.nextElement();
            XMLParseTree    extPT = pt.newParseTree("fileExtension");
            extPT.setBuffer(ext);
        }
    }

    /**
     * Because fromParseTree appends, loading into a group that already has extensions adds to
     * them.
     */
    public void loadXMLString (String xmlString) throws XMLException
    {
        XMLParseTree    pt = new XMLParseTree();
        pt.loadXMLString(xmlString);
        fromParseTree(pt);
    }
    public String toXMLString ()
    {
        XMLParseTree    pt = new XMLParseTree();
        toParseTree(pt);

        StringWriter    sw = new StringWriter();
        PrintWriter      pw = new PrintWriter(sw);
        pt.prettyPrint(pw);
        // The PrintWriter is flushed so that any buffered output reaches the StringWriter before
        // it is read.
        pw.flush();

        return sw.toString();
    }
}
