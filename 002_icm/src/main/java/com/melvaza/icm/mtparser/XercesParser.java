/*
 * Gives pull-style access to an XML stream by driving a Xerces configuration one step at a time
 * with parse(false). After each step it reads the last event recorded by the shared XercesHandler.
 * setInputStream must be called before nextParse. Each nextParse returns the type of the next
 * recorded event or EOF, and afterwards getCurrentBuffer and getAttributes describe that event.
 */
package com.melvaza.icm.mtparser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.parsers.StandardParserConfiguration;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XercesParser {

    private XercesHandler m_handler;
    private StandardParserConfiguration m_pconfig;
    private SAXParser m_parser;
    private boolean m_debug = false;
    private boolean m_first = true;

    public XercesParser () throws XMLException {
	try {
	    m_handler = new XercesHandler();
		      
	    m_pconfig = new StandardParserConfiguration();
	    m_parser = new SAXParser(m_pconfig);
	    m_parser.setContentHandler(m_handler);
	    m_parser.setErrorHandler(m_handler);
	    // Namespaces plus DTD and schema validation are switched off, so names reach the handler
	    // as raw qualified names and no grammar is checked.
	    m_parser.setFeature("http://xml.org/sax/features/namespaces",false);
	    m_parser.setFeature("http://xml.org/sax/features/validation",false);
	    m_parser.setFeature("http://apache.org/xml/features/validation/schema",false);
	    m_parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking",false);
	    // do not resolve external entities
	    m_parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
	    m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
	} catch (SAXNotRecognizedException e) {
	    throw new XMLException(e.getMessage());
	} catch (SAXNotSupportedException e) {
	    throw new XMLException(e.getMessage());
	}
    }

    public void setDebug(boolean debug) {
	m_debug = debug;
	m_handler.setDebug(debug);
    }

    public int getCurrentType() {
	return m_handler.getType();
    }
    
    public String getCurrentBuffer() {
	return m_handler.getBuffer();
    }
    
    public void setInputStream(InputStream in) throws IOException {
	m_first = true;
	// Built with no identifiers and no declared encoding; the Reader overload below does the same.
	XMLInputSource xis = new XMLInputSource(null, null, null, in, null);
	m_pconfig.setInputSource(xis);
	// Resetting the parser clears state left from an earlier document before the first step on the
	// new input.
	m_parser.reset();
    }
    
    public void setInputStream(Reader in) throws IOException {
	m_first = true;

	XMLInputSource xis = new XMLInputSource(null, null, null, in, null);
	m_pconfig.setInputSource(xis);
	m_parser.reset();
    }

    /**
     * The first call makes one initial parse step, then zeroes the handler's count, so whatever
     * that step recorded is not reported. Every call resets the count and steps until at least one
     * event is recorded. A step returning false means the document is finished, giving EOF. When
     * one step records several events, only the type of the last is returned.
     */
    public int nextParse() throws IOException {
	boolean ret = true;
		    
	if (m_first) {
	    m_first = false;
	    if (m_debug) {
		System.out.println("***** PARSE FIRST");		
	    }
	    ret = m_pconfig.parse(false);
	}

	if(ret) {
	    m_handler.reset();

	    if (m_debug) {
		System.out.println("***** PARSE NEXT");		
	    }
	    do {
		if (!m_pconfig.parse(false)) {
		    return XercesHandler.EOF;
		}
	    } while (m_handler.getEvents() == 0);
	    return m_handler.getType();
	}
	return XercesHandler.EOF;
    }

    public XMLAttribute[] getAttributes() {
	return m_handler.getAttributes();
    }

    /**
     * Prints the type and buffer after each step through the file named on the command line, with
     * handler logging on, until EOF.
     */
    public static void main(String [] argv) {
	if (argv.length != 1) {
	    System.out.println("Usage: java com.melvaza.icm.mtparser.XercesParser <file.xml>");
	    System.exit(1);
	}
	
	try {
	    XercesParser parser = new XercesParser();
	    
	    FileInputStream file = new FileInputStream(argv[0]);
	    System.out.println("Parse: "+argv[0]);
	    parser.setInputStream(file);
	    
	    int ret = 0;
	    parser.setDebug(true);

	    do {
		ret = parser.nextParse();
		System.out.println("TYPE="+parser.getCurrentType());
		System.out.println("BUFFER=["+parser.getCurrentBuffer()+"]");
	    } while (ret != XercesHandler.EOF);
	} catch (Exception e) {
	    System.err.println("ERROR: "+e.getMessage());
	    e.printStackTrace(System.err);
	}
    }
}
