/*
 * Loads one vocabulary term from the XML that Metatagger.getSVTerm returns for a vocabulary and
 * UID, and links it to related terms. The three-argument constructor fills the term and its whole
 * ancestor chain through parse, which recurses through the four-argument constructor, then adds
 * one level of children through the five-argument constructor. getPaths walks parent links into
 * root-to-term paths, and getChildren(Vector) filters children against such a path.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.icm.metatagger.Metatagger;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;
import java.util.Vector;

public class SVTerm
{
    Metatagger tagger;
    String uid;
    String label;
    String definition;
	String pref;
    
    Vector parent_list;
    Vector child_list;
    Vector alts;

    String vocab;
    
	/**
	 * Ancestor form: child_list stays null, so both getChildren methods return null for such
	 * terms.
	 */
	public SVTerm(Metatagger tagger,String vocab,String UID, boolean noChildren) throws Exception
	{
		this.tagger=tagger;
		this.vocab=vocab;

		parent_list=new Vector();
		alts=new Vector();
		
		getSVTerm(vocab,UID);		
	}
	
	public SVTerm(Metatagger tagger,String vocab,String UID) throws Exception
	{
		this.tagger=tagger;
		this.vocab=vocab;

		parent_list=new Vector();
		child_list=new Vector();
		alts=new Vector();

		String xmlString=getSVTerm(vocab,UID);		

		XMLParseTree pt=new XMLParseTree();
		pt.loadXMLString(xmlString);

		Enumeration children=pt.getValues("child");
		while (children!=null && children.hasMoreElements())
		{
			XMLParseTree aChild=(XMLParseTree)children.nextElement();
			String aChildUID=aChild.getStringValue("UREF");
			String PREF=aChild.getStringValue("PREF");
			child_list.add(new SVTerm(tagger,vocab,aChildUID,this,PREF));
		}

	}
	
	/**
	 * Child form: parent_list holds only the caller, alts stays empty, and the XML's parent and
	 * alt elements are not read.
	 */
	public SVTerm(Metatagger tagger,String vocab,String uref,SVTerm parent,String PREF) throws Exception
	{
		this.tagger=tagger;
		this.vocab=vocab;
		parent_list=new Vector();
		parent_list.add(parent);
		
		alts=new Vector();

		String xmlString=tagger.getSVTerm(vocab,uref);		

		XMLParseTree pt=new XMLParseTree();
		pt.loadXMLString(xmlString);
		
		this.uid=pt.getStringValue("UID");
		this.label=pt.getStringValue("label");
		this.definition=pt.getStringValue("definition");
		this.pref=PREF;
	}
	
	public String getSVTerm(String vocab,String UID) throws Exception
	{
		String xmlString=tagger.getSVTerm(vocab,UID);		
		parse(xmlString);
		
		return xmlString;		
	}
	
	public void parse(String xmlString) throws Exception
	{
		XMLParseTree pt=new XMLParseTree();
		pt.loadXMLString(xmlString);
		this.uid=pt.getStringValue("UID");
		this.label=pt.getStringValue("label");
		this.definition=pt.getStringValue("definition");

		Enumeration parents=pt.getValues("parent");
		while (parents!=null && parents.hasMoreElements())
		{
			XMLParseTree aParent=(XMLParseTree)parents.nextElement();
			String aParentUID=aParent.getStringValue("UREF");
			parent_list.add(new SVTerm(tagger,vocab,aParentUID,false));
		}

		Enumeration alt_list=pt.getValues("alt");
		while (alt_list!=null && alt_list.hasMoreElements())
		{
			XMLParseTree aALT=(XMLParseTree)alt_list.nextElement();
			alts.add(aALT.getBuffer());		
		}		
	}

	public Vector getALTS()
	{
		return alts;
	}
	
	public String getUID()
	{
		return uid;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDefinition()
	{
		return definition;
	}

	/**
	 * Prepends this term to list. At a term without parents, list goes into master; otherwise each
	 * parent recurses on its own copy. For C with parents B1 and B2 under root A, master gains
	 * [A,B1,C] and [A,B2,C].
	 */
	public void getPaths(Vector list,Vector master)
	{
		if (parent_list==null || parent_list.size()==0)
		{
			list.add(0,this);
			master.add(list);
		}
		else
		{
			list.add(0,this);
			for (int index=0;index<parent_list.size();index++) {
				SVTerm term=(SVTerm)parent_list.elementAt(index);
				term.getPaths(new Vector(list),master);
			}
		}
	}

	/**
	 * Keeps a child whose PREF is null or equals the path UIDs, each followed by |, and then the
	 * child's UID. For a path with UIDs A and B, child C matches PREF A|B|C.
	 */
	public Vector getChildren(Vector parentPath)
	{
		if (child_list==null || child_list.size()==0) return null;

		// parentPath>>UID1|UID2|UID3...UIDn..this is used to compare with PREF list
		StringBuffer path=new StringBuffer();
		for (int index=0;index<parentPath.size();index++) {
		    SVTerm term=(SVTerm)parentPath.elementAt(index);
		    path.append(term.getUID()+"|");
		}

		Vector returnList=new Vector();
		for (int i=0;i<child_list.size();i++) {
		    SVTerm term=(SVTerm)child_list.elementAt(i);
		    String childPREF=term.getPREF();

		    if (childPREF==null || childPREF.equals(path.toString()+term.getUID()))
		    	returnList.add(term);
		}

		return returnList;
	}

	public Vector getParents()
	{
		return parent_list;
	}

	public Vector getChildren()
	{
		return child_list;
	}
	
	public String getVocab()
	{
		return vocab;
	}
	
	public String getPREF()
	{
		return pref;
	}

	/**
	 * Loads one term from the host in the metatagger.host property on port 9095; any Throwable is
	 * printed.
	 */
	public static void main(String [] args)
	{
		try {
			String host=System.getProperty("metatagger.host", "metatagger-host.example");
			int port=9095;
			Metatagger tagger=new Metatagger();
			tagger.setServerHost(host,port);
			tagger.ping();
			
			new SVTerm(tagger,"locations_lookup","geography::T000041");
						
		}catch (Throwable x) {
			System.out.println(x.toString());
		}
	}
}
