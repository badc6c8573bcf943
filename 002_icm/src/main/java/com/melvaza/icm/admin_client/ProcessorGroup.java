/*
 * Holds a named, typed, ordered list of Processor objects. addProcessor and removeProcessor keep
 * each processor's num equal to its 1-based position. The type, normally one of the three
 * constants, chooses the element keyword in toParseTree, while fromParseTree derives the type from
 * the keyword it reads. setProcessors and loadXMLString fill the list from XML text, and
 * isProcessor lets MetataggerConfig ask whether the group holds a given processor.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLException;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Local copy of the processor group fields
 *
 */

public class ProcessorGroup {

    private String name;
    private Vector processors;
    private String type;

    public static String PROCESSOR_GROUP_TYPE_PREPROCESSOR = "preprocessor";
    public static String PROCESSOR_GROUP_TYPE_POSTPROCESSOR = "postprocessor";
    public static String PROCESSOR_GROUP_TYPE_FINALPROCESSOR = "finalprocessor";

    public ProcessorGroup(String n, String t) {
	name = n;
	type = t;
	processors = new Vector();
    }

    public ProcessorGroup() {
	name = null;
	type = null;
	processors = new Vector();
    }

    /**
     * Copies each processor through Processor's copy constructor, so the two groups never share
     * Processor objects.
     */
    public ProcessorGroup(ProcessorGroup src) {
	name = src.name;
	type = src.type;
	processors = new Vector();

	for (int i = 0; i < src.processors.size(); i++) {
	    Processor srcProcessor = (Processor)src.processors.elementAt(i);
	    processors.addElement(new Processor(srcProcessor));
	}
    }

    /*
     * replaces the processors with the ones parsed from the given XML
     */
    public boolean setProcessors(String xmlProcessors)
    {
		try{
		
			// The list is replaced before parsing, so malformed XML leaves the group with an empty
			// list and returns false. On success the list holds the parsed processors in document
			// order, each with the num from its element.
			processors = new Vector();
			XMLParseTree plist = new XMLParseTree();
			plist.loadXMLString(xmlProcessors);
		
			Enumeration processorsTrees = plist.getValues("processor");
			while(processorsTrees != null && processorsTrees.hasMoreElements())
			{
				XMLParseTree ptree=(XMLParseTree)processorsTrees.nextElement();
				Processor processor=new Processor();
				processor.fromParseTree(ptree);
				processors.addElement(processor);
					
			}
			return true;
		}
		catch(XMLException e)
		{
			System.out.println("INTERNAL ERROR: Malformed processor string");
			e.printStackTrace();
			return false;
		}
    }

    public void setName(String n){
	name = n;
	return;
    }
    public String getName(){
	return name;
    }
    public void setType(String t){
	type = t;
	return;
    }
    public String getType(){
	return type;
    }


    public Enumeration getProcessors()
    {
	return processors.elements();
    }


    public void addProcessor(Processor p)
    {
    	// Numbers the new processor one past the current count, overwriting any num it had; for
    	// example, adding to a two-item list gives it 3.
    	p.setNum(processors.size() + 1);
		processors.addElement(p);	
    }

    public void removeProcessor(int num)
    {
    	// num is a zero-based index into the list, so an out-of-range value throws
    	// ArrayIndexOutOfBoundsException. The loop below then renumbers the remaining processors 1
    	// to n so the numbers stay consecutive.
    	processors.removeElementAt(num);
    	for(int i=0; i < processors.size(); i++) {
    	    Processor processor = (Processor)processors.elementAt(i);
    	    processor.setNum(i + 1);
    	}
    }

    public boolean isProcessor(String type, String filename)
    {
		for(int i=0; i < processors.size(); i++)
		{
			Processor processor = (Processor)processors.elementAt(i);
	    	// The type must match exactly, including case, and filename must not be null. A
	    	// processor whose filename is null never matches.
	    	if(processor.getType().equals(type) && filename.equals(processor.getFilename()))
	    		return true;
		}
		return false;
    }

    public void fromParseTree(XMLParseTree pt)
    {
		// the group type follows the element keyword; other keywords leave it unchanged
		String t = pt.getKeyword();
		if (t.equalsIgnoreCase("preprocessorGroup")) {
		    type = PROCESSOR_GROUP_TYPE_PREPROCESSOR;
		}
		else if (t.equalsIgnoreCase("postprocessorGroup")) {
		    type = PROCESSOR_GROUP_TYPE_POSTPROCESSOR;
		}
		else if(t.equalsIgnoreCase("metadataprocessorGroup")) {
		    type = PROCESSOR_GROUP_TYPE_FINALPROCESSOR;
		}

		// Parsed processors are appended to any already in the list. Each one first gets the
		// running counter as num, then Processor.fromParseTree sets num again from its own num
		// value.
		int counter = 1;
		setName(pt.getStringValue("name", ""));
	
		Enumeration ptEnum = pt.getValues("processor");
		while (ptEnum != null && ptEnum.hasMoreElements()) 
		{
			XMLParseTree pp = (XMLParseTree)ptEnum.nextElement();
			Processor p = new Processor();
			p.setNum(counter++);
			p.fromParseTree(pp);
			processors.addElement(p);
		}
		return;
    }

    public void toParseTree(XMLParseTree pt)
    {
		// Each of the three constants maps to its element keyword, and type meta also maps to
		// metadataprocessorGroup. Any other type leaves the keyword as the caller set it.
		if (type == PROCESSOR_GROUP_TYPE_PREPROCESSOR) {
		    pt.setKeyword("preprocessorGroup");
		}
		else if (type == PROCESSOR_GROUP_TYPE_POSTPROCESSOR) {
		    pt.setKeyword("postprocessorGroup");
		}
		else if (type == PROCESSOR_GROUP_TYPE_FINALPROCESSOR) {
		    pt.setKeyword("metadataprocessorGroup");
		}
		else if (type == "meta") {
			pt.setKeyword("metadataprocessorGroup");	
		}

		// Writes the name as an attribute, then one processor child per entry in list order.
		XMLParseTree namept = pt.newParseTree("name");
		namept.setBuffer(name);
		namept.setAttribute(true);
	
		int s = processors.size();
		for (int i=0; i<s; i++) 
		{
			XMLParseTree st = pt.newParseTree("processor");
			Processor d = (Processor)processors.elementAt(i);
			d.toParseTree(st);
		}
    }


	////////////////////////////////////////////////
	/////// XMLParseTree functions /////////////////
	////////////////////////////////////////////////

	public void loadXMLString(String xmlString) throws XMLException 
	{
		XMLParseTree pt = new XMLParseTree();
		pt.loadXMLString(xmlString);
		fromParseTree(pt);
		return;
    }

    public String toXMLString()
    {
		XMLParseTree pt = new XMLParseTree();
		toParseTree(pt);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pt.prettyPrint(pw);
		pw.flush();
		return sw.toString();
    }
}
