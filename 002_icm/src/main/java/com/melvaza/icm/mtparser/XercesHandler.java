/*
 * Records the most recent SAX event so a pull-style caller can read it after each parse step. It
 * keeps the event's kind in m_type, the element name or text in m_buffer, and the attributes of
 * the last start element. m_events counts events since reset, which tells XercesParser whether a
 * step delivered anything. Warnings, errors and fatal errors are each turned into a SAXException,
 * so any reported problem stops the parse.
 */
package com.melvaza.icm.mtparser;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XercesHandler extends DefaultHandler {

    /**
     * Event kinds read through getType; this handler only ever assigns BUFFER, KEYWORD, EKEYWORD
     * and SYMWORD, while EOF is returned by XercesParser.
     */
    public static final int UNITIALIZED = 0;
    public static final int BUFFER      = 1;
    public static final int KEYWORD     = 2;
    public static final int EKEYWORD    = 3;
    public static final int DEBUGCMD    = 4;
    public static final int SYMWORD     = 5; /* symetrical keyword (begin/end same) */
    public static final int EOF         = 6;

    private Vector m_attributes = new Vector();
    private StringBuffer m_buffer = new StringBuffer();
    private int m_events = 0;
    private int m_type;
    private boolean m_debug = false;
    /**
     * True while the last recorded event was character data, so consecutive characters callbacks
     * join into one buffer.
     */
    private boolean m_characters = false;
    
    public void setDebug(boolean debug) {
	m_debug = debug;
    }

    public void reset() {
	m_events = 0;
    }

    public int getEvents() {
	return m_events;
    }

    public int getType() {
	return m_type;
    }

    public String getBuffer() {
	return m_buffer.toString();
    }

    /**
     * Copies into a new array. The list is only replaced at startElement, so after an end tag or
     * text it still holds the attributes of the last start element.
     */
    public XMLAttribute[] getAttributes() {
	XMLAttribute [] attributes = new XMLAttribute[m_attributes.size()];
	for (int i=0;i<m_attributes.size(); i++) {
	    attributes[i] = (XMLAttribute) m_attributes.elementAt(i);
	}
	return attributes;
    }

    // Document handler Methods

    public void startDocument() throws SAXException {
	m_characters = false;
	if (m_debug) {
	    System.out.println("handle startDocument:");
	}
    }

    public void endDocument() throws SAXException {
	m_characters = false;
	if (m_debug) {
	    System.out.println("handle endDocument:");
	}

    }
    
    public void resetDocument() throws SAXException {
	m_characters = false;
	if (m_debug) {
	    System.out.println("handle resetDocument:");
	}
    }

    public void startElement(String uri, String local, String raw, 
			     Attributes attrs) throws SAXException {
	m_characters = false;
	m_buffer.setLength(0); m_buffer.append(raw);

	m_type = KEYWORD;
	m_events++;

	if(m_debug) {
	    System.out.println("handle startElement:");
	    System.out.println("\turi=" +uri);
	    System.out.println("\tlocal=" +local);
	    System.out.println("\traw=" +raw);
	}

	// Cleared before filling so attributes never carry over from an earlier element; names are the
	// qualified names, which with namespaces off in XercesParser are the raw names.
	m_attributes.clear();
	
	if(attrs!= null) {
	    int attrCount = attrs.getLength();
	    for(int i=0; i<attrCount; i++) {
		String name = attrs.getQName(i);
		String value = attrs.getValue(i);
		XMLAttribute a = new XMLAttribute(name, value);
		m_attributes.addElement(a);
		if(m_debug) {
		    System.out.println("\tattribute "+i);
		    System.out.println("\t\tname=" +name);
		    System.out.println("\t\tvalue=" +value);
		}
	    }
	}
    }

    public void endElement(String uri, String local, String raw) throws SAXException {

	m_characters = false;
	m_buffer.setLength(0);
	m_buffer.append(raw);

	// For <a/>, the start and end arrive in the same step, so the end sees m_events 1 and type
	// KEYWORD and the pair is reported once as SYMWORD. An end tag reached in a later step sees
	// m_events 0 after reset and becomes EKEYWORD, as does one that follows text.
	if ((m_events > 0) && (m_type == KEYWORD)) {
		m_type = SYMWORD;
		}
	    else {
		    m_type = EKEYWORD;
		 }
	m_events++;

	if(m_debug) {
	    System.out.println("handle endElement:");
	    System.out.println("\turi=" +uri);
	    System.out.println("\tlocal=" +local);
	    System.out.println("\traw=" +raw);
	}
    }

    public void characters(char[] ch, int start, int length) throws SAXException {

	// Clears the buffer when this is the first event since reset or the previous event was not
	// text; otherwise appends, so "ab" delivered as "a" then "b" in one step yields "ab".
	if ((m_events == 0)||(!m_characters))
	    m_buffer.setLength(0);
	
	m_characters = true;

	m_buffer.append(ch, start, length);
	m_type = BUFFER;
	m_events++;

	if(m_debug) {
	    StringBuffer temp = new StringBuffer();
	    temp.append(ch, start, length);
	    System.out.println("handle characters:");
	    System.out.println("\tlength=" + length);
	    System.out.println("\tchars=[" +temp.toString()+"]");
	}
    }

    /**
     * Only logs and is not counted as an event, so nextParse keeps stepping past it;
     * processingInstruction behaves the same way.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	if(m_debug) {
	    StringBuffer temp = new StringBuffer();
	    temp.append(ch, start, length);
	    System.out.println("handle ignorableWhitespace:");
	    System.out.println("\tlength=" + length);
	    System.out.println("\tchars=[" +temp.toString()+"]");
	}
    }

    public void processingInstruction(String target, String data) throws SAXException {

	if(m_debug) {
	    System.out.println("handle processingInstruction:");
	    System.out.println("\ttarget=" +target);
	    System.out.println("\tdata=[" + data +"]");
	}
    }

    // Error Handler Methods

    public void warning(org.xml.sax.SAXParseException ex) throws SAXException {
	// Warnings abort the parse just like errors, because the thrown exception propagates out of
	// the current parse step.
	throw new SAXException("XML Warning at line " + ex.getLineNumber() + ", column " +
			       ex.getColumnNumber() + "\nMessage: " +
			       ex.getMessage());
    }
	

    public void error(org.xml.sax.SAXParseException ex) throws SAXException {
	throw new SAXException("XML Error at line " + ex.getLineNumber() + ", column " +
			       ex.getColumnNumber() + "\nMessage: " + 
			       ex.getMessage());
    }

    public void fatalError(org.xml.sax.SAXParseException ex) throws SAXException {
	throw new SAXException("Fatal XML Error at line " + ex.getLineNumber() + ", column " +
			       ex.getColumnNumber() + "\nMessage: " + 
			       ex.getMessage());
    }
	
}
