/*
 * Models a named converter made of an ordered list of Encregex entries, each holding a regex,
 * language and encoding, plus an optional custom converter string, and serializes it to and from
 * XML through a parse tree. loadXMLString and toXMLString wrap fromParseTree and toParseTree,
 * which hand each entry to its own Encregex parse-tree methods.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

public class Transconverter {
  private String name;
  private Vector regexs;
  private String customConverter;

  public Transconverter(String name) {
    this.name = name;
    this.regexs = new Vector();
    this.customConverter = "";
  }

  /**
   * The list itself is new, so adding or removing entries on the copy leaves the source's list
   * unchanged; each entry is rebuilt with Encregex's copy constructor.
   */
  public Transconverter(Transconverter src) {
    this.name = src.name;
    this.regexs = new Vector();
    for ( int i = 0; i < src.regexs.size(); i++ ) {
      Encregex srcEncregex = (Encregex) src.regexs.elementAt(i);
      Encregex encregex = new Encregex(srcEncregex);
      this.regexs.addElement(encregex);
    }
    this.customConverter = src.customConverter;
  }

  public void removeRegex (int i ) {
	  regexs.removeElementAt(i);
  }

  public void removeAllRegex() {
	  regexs.clear();
  }

  /**
   * Unlike the name constructor, this leaves name and customConverter null, so toXMLString then
   * writes no custom converter tag.
   */
  public Transconverter() {
    name = null;
    regexs = new Vector();
	this.customConverter = null;
  }

  public void setName(String n) { name = n; }
  public String getName() { return name; }

  public void addEncRegex(Encregex r) {
     regexs.addElement(r);
  }

  public void addEncRegex(String regex, String l, String e) {
    Encregex r = new Encregex();
    r.setRegex(regex);
    r.setLanguage(l);
    r.setEncoding(e);
    regexs.addElement(r);
  }

  public Enumeration getEncRegexEnumeration() {
    return regexs.elements();
  }


  public void fromParseTree(XMLParseTree pt) {
    this.name = pt.getStringValue("name");
    String c = pt.getStringValue(XMLConstants.XMLCONSTANTS_CUSTOM_CONVERTER_TAG);
    if ( c != null ) this.customConverter = c;
    // Entries read here are appended to any already held; the list is not cleared first, so
    // loading twice into one object doubles them.
    Enumeration erxs = pt.getValues(XMLConstants.XMLCONSTANTS_ENCREGEX_TAG);
    if ( erxs != null ) {
      while ( erxs.hasMoreElements() ) {
        XMLParseTree tmp = (XMLParseTree)erxs.nextElement();
        Encregex erx = new Encregex();
        erx.fromParseTree(tmp);
 		addEncRegex(erx);
      }
    }
    // This final read sets the field, turning a missing tag into an empty string rather than null.
    this.customConverter = pt.getStringValue(XMLConstants.XMLCONSTANTS_CUSTOM_CONVERTER_TAG, "");
  }

  public void toParseTree(XMLParseTree pt) {
    pt.setKeyword(XMLConstants.XMLCONSTANTS_TRANSCONVERTER_TAG);
    XMLParseTree namePT = pt.newParseTree("name");
    namePT.setBuffer(name);
    namePT.setAttribute(true);
    Enumeration ers = regexs.elements();
    while ( ers.hasMoreElements() ) {
      Encregex erx = (Encregex) ers.nextElement();
      // Each entry gets a fresh child tree, which Encregex.toParseTree fills in.
      XMLParseTree tmp = pt.newParseTree("tmp");
      erx.toParseTree(tmp);
    }
    // only write the custom converter tag when it has a value
    if (this.customConverter != null && ( ! this.customConverter.trim().equals("") ) ) {
    	XMLParseTree ccPT = pt.newParseTree(XMLConstants.XMLCONSTANTS_CUSTOM_CONVERTER_TAG);
    	ccPT.setBuffer(this.customConverter);

    }
  }

  public void loadXMLString(String xmlString) throws Exception {
    XMLParseTree pt = new XMLParseTree();
    pt.loadXMLString(xmlString);
    fromParseTree(pt);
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

public String getCustomConverter() {
	return this.customConverter;
}
public void setCustomConverter(String customConverter) {
	this.customConverter = customConverter;
}


}
