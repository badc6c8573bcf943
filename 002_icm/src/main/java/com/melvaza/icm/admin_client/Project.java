/*
 * Holds a project's name and an optional manifest string, and converts the project to and from a
 * one-element XML form through the parse tree helpers. Only the name takes part in the XML form
 * and in equality, so the manifest is lost on any round trip through toXMLString and
 * loadXMLString.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLException;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Project {
  private String name;
  private String manifest;

  public Project(String n) {
    name = n;
  }

  public Project() {
  }

  public Project(Project src) {
    name = src.name;
    manifest = src.manifest;
  }

  /**
   * Two projects are equal when their names match; the manifest is not compared.
   */
  public boolean equals(Object o) {
    if ( o instanceof Project ) {
      Project m = (Project)o;
      return name.equals(m.getName());
    }
    else return false;
  }

  public void addManifest(String m) {
    manifest = m;
  }

  public String getName() {
    return name;
  }

  public String getManifest() {
    return manifest;
  }

  public void fromParseTree(XMLParseTree pt) {
    name = pt.getBuffer();
  }

  public void toParseTree(XMLParseTree pt) {
    pt.setKeyword("project");
    pt.setBuffer(name);
  }

  public void loadXMLString(String xmlString) throws XMLException {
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
}
