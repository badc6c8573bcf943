/*
 * Holds one processor entry with a type, a position number, a command and a filename, and converts
 * it to and from an XMLParseTree. In that tree the command is the element's text, and type and num
 * are child values marked as attributes. The filename is not part of this XML form, so a processor
 * built by fromParseTree keeps a null filename.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLException;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *
 * Local copy of the processor fields
 *
 */

public class Processor {
    public static String PROCESSOR_TYPE_CLT = "CLT";
    public static String PROCESSOR_TYPE_SMIL = "SMIL";
    public static String PROCESSOR_TYPE_RULE = "RULE";

    private String type;
    private String command;
    private String filename;
    private int num;

    /**
     * num is not assigned here and keeps Java's default of 0.
     */
    public Processor() {

	type = null;
	command = null;
	filename = null;
    }
    public Processor(String t, int n, String c) {
	type = t;
	num = n;
	command = c;
    }
    public Processor(String t, int n, String c, String f) {
	type = t;
	num = n;
	command = c;
	filename = f;
    }

    public Processor(Processor src) {
	type = src.type;
	num = src.num;
	command = src.command;
	filename = src.filename;
    }

    public void setType(String t) {
	type = t;
	return;
    }
    public void setNum(int n) {
	num = n;
	return;
    }
    /**
     * Integer.parseInt throws NumberFormatException if n is null or not a decimal integer; for
     * example, "3" gives 3 and "3a" fails.
     */
    public void setNum(String n) {
	num = Integer.parseInt(n);
	return;
    }
    public void setCommand(String c) {
	command = c;
	return;
    }
    public void setFilename(String fn) {
	filename = fn;
    }
    public String getType() {
	return type;
    }
    public int getNum() {
	return num;
    }
    public String getCommand() {
	return command;
    }
    public String getFilename() {
	return filename;
    }

    /**
     * num is read last, so a bad num value throws after command and type have already been set.
     */
    public void fromParseTree(XMLParseTree pt) {
	setCommand(pt.getBuffer());
	setType(pt.getStringValue("type"));
	setNum(pt.getStringValue("num"));
    }

    /**
     * Writes the command as the element text, then type and num as attribute children; num is
     * written as decimal text, so 2 becomes "2".
     */
    public void toParseTree(XMLParseTree pt) {
	pt.setBuffer(command);
	XMLParseTree typePT = pt.newParseTree("type");
	typePT.setBuffer(type);
	typePT.setAttribute(true);
	XMLParseTree numPT = pt.newParseTree("num");
	numPT.setBuffer(Integer.toString(num));
	numPT.setAttribute(true);
    }


    ////////////////////////////////////////////////
    /////// XMLParseTree functions /////////////////
    ////////////////////////////////////////////////

    public void loadXMLString(String xmlString) throws XMLException {
	XMLParseTree pt = new XMLParseTree();
	pt.loadXMLString(xmlString);
	fromParseTree(pt);
	return;
    }


    public String toXMLString() {
	XMLParseTree pt = new XMLParseTree();
	toParseTree(pt);
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	pt.prettyPrint(pw);
	pw.flush();
	return sw.toString();
    }
}
