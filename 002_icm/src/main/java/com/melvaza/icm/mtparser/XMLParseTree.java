package com.melvaza.icm.mtparser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class defines a parse tree map object. Each node in the tree is really
 * a statement. The statement has a keyword and some text. It can also contain 
 * a sub tree too.
 */
public class XMLParseTree implements MLLexListener, XMLSubLexCB {
	private static final long serialVersionUID = 1000000000000L;

	// Attribute
	private String keyword = "";
  
	// Text contained in this node
  	private String buffer = "";
  
  	// Vector of sub-elements
  	private Vector subElements;

    private boolean debug;
    
    /**
     * The line number in the input file that this node starts on.
     */
    private int lineNumber = -1;
    
    /**
     * Attributes are stored as ordinary child nodes with this flag set. expand and prettyPrint
     * write them inside the start tag and skip them as children.
     */
    private boolean attr;
  
	/**
	 * Constructor
	 */
	public XMLParseTree() {
	}
  
	/**
	 * Constructor
	 * @param keyword Define initial tag for this node
	 */
	public XMLParseTree(String keyword) {
		this.keyword = keyword;
	}

    /**
     * Deep copy: every child is copied recursively. lineNumber is not copied and stays -1.
     */
    public XMLParseTree(XMLParseTree copy) {
        this.buffer = copy.buffer;
        this.keyword = copy.keyword;
        this.attr = copy.attr;
        
        if (copy.subElements != null) {
            int len = copy.subElements.size();
            for (int i = 0; i < len; i ++) {
                XMLParseTree srcEl = (XMLParseTree)
                                        copy.subElements.elementAt(i);
                XMLParseTree el = new XMLParseTree(srcEl);
                addSubElement(el);
            }
        }
    }
    
    public void assign(XMLParseTree src) {
        // reset drops existing children, so the copy replaces rather than merges. lineNumber ends
        // at -1 because it is not taken from src.
        reset();
        this.buffer = src.buffer;
        this.keyword = src.keyword;
        this.attr = src.attr;
        if (src.subElements != null) {
            int len = src.subElements.size();
            for (int i = 0; i < len; i ++) {
                XMLParseTree srcEl = (XMLParseTree)
                                        src.subElements.elementAt(i);
                XMLParseTree el = new XMLParseTree(srcEl);
                addSubElement(el);
            }
        }
    }
    
	/**
	 * Load a parse tree from a scanner
	 * @param lexState Scanner to read from
	 * @param monitor LexListener asked whether the load should be aborted
	 * @return true if EOF reached
	 */
	public boolean load(Scanner lexState, MLLexListener monitor)
                        throws XMLException {
		boolean done;
		StringBuffer temp;
		XMLParseTree subnode;
		int line;

        int type = lexState.read();
        lineNumber = lexState.getCmdStrtLine();
        // Skip ahead to EOF, a keyword or a symword
        while ((type != Scanner.EOF)
           && (type != Scanner.KEYWORD)
           && (type != Scanner.SYMWORD)) {
            type = lexState.read();
        }

        if (type == Scanner.EOF) {
            return true;
        }
        
        if ((type != Scanner.KEYWORD)
               && (type != Scanner.SYMWORD)) {
            throw new XMLException("Expected start of tag, got '"
                                  + lexState.getBuffer() + "' instead",
                                  lexState.getLineNumber());
        }
        
        try {
            // fetchTagName reports the tag's attributes through attribute() before returning the
            // name, so attribute nodes always precede body children in subElements.
            keyword = lexState.fetchTagName(this);
        } catch (XMLException e) {
            throw new XMLException(e.getMessage(),lexState.getLineNumber());
        }
	
		// A symword has no body or closing tag
		if (type == Scanner.SYMWORD) {
			return false;
        }

		done = false;
		temp = new StringBuffer();
		while (!done) {
			type = lexState.read();

            // The monitor is polled once per token. An abort discards the partial tree by throwing
            // out through every nested load.
            if (monitor.abortThread()) {
                    // We lose all changes made in this thread
                    throw new XMLException("User Aborted",
                                                lexState.getLineNumber());
            }
            
            switch (type) {
            case Scanner.BUFFER:
                temp.append(lexState.getBuffer());
            break;

            case Scanner.KEYWORD:
            // A nested start tag is pushed back so the child's load reads it again as its own
            // opening token. The parser has not advanced, so the child's fetchTagName still sees
            // that tag's name and attributes.
            case Scanner.SYMWORD:
                lexState.unread();
                subnode = new XMLParseTree();
                // Reaching end of input inside an element, before its closing tag, is an error
                // rather than a normal finish.
                if (subnode.load(lexState, monitor)) {
                    throw new XMLException("Unexpected end of file");
                }

                // Children are appended to whatever subElements already holds, so loading into a
                // tree that has children keeps the old ones alongside the new.
                addSubElement(subnode);
            break;

            case Scanner.EKEYWORD:
                // A closing tag must match this node's keyword exactly, case included.
                if (!keyword.equals(lexState.getBuffer())) {
                    line = lexState.getCmdStrtLine();

                    String explain = "Got '" + lexState.getBuffer()
                          + "' expected " + keyword;
                    
                    throw new XMLException(explain,line);
                }
            
                done = true;
            break;

            default:
                throw new XMLException("INTERNAL ERROR: Unknown scanner type '"
                                    + type + "'");
            }
		}

		// All text pieces of the element are joined into one buffer, so their position relative to
		// child elements is lost. expand and prettyPrint always write the text before every child.
		this.buffer = temp.toString();
		
		return false;
	}

    /**
     * Load a parse tree from a scanner
     * @param lexState Scanner to read from
     * @return true if EOF reached
     */
    public boolean load(Scanner lexState) throws XMLException {
        return load(lexState, this);
    }

    /**
     * Load a parse tree from a XML scanner
     * @param lexState Scanner to read from
     * @return true if EOF reached
     */
    public boolean load(XMLScanner lexState) throws XMLException {
        return load(lexState, this);
    }

    public void loadXMLString(String xmlString) throws XMLException {
        // Blank or whitespace-only input leaves this tree unchanged instead of raising a parse
        // error.
        if (xmlString.trim().equals("")) {
            return;
        }

        XMLScanner scanner;
        try {
            scanner = new XMLScanner(xmlString);
        } catch (Exception e) {
            e.printStackTrace();
            throw new XMLException(e.getMessage());
        }

        load(scanner);
    }

	/**
	 * Dump the tree to stdout
	 * @param indent String of spaces to indent this node by
	 */
	private void dump(String indent) {
		int i;
		XMLParseTree subnode;

		if (hasSubNodes()) {
			for (i=0;i<subElements.size();i++) {
				subnode = (XMLParseTree)subElements.elementAt(i);
				subnode.dump(indent + "  ");
			}
		}
	}

	/**
	 * Print out this object. For debugging purposes only
	 */
	public void print() {
		dump("");
	}
	
	/**
	 * Print out this objects hiearchy
     * @param indent String of spaces to indent this node by
	 */
	public void printHiearchy(String indent) {
		if (hasSubNodes()) {
			for (int i = 0; i < subElements.size(); i++) {
                XMLParseTree subnode = (XMLParseTree)subElements.elementAt(i);
                subnode.printHiearchy(indent + "   ");
			}
		}
	}
	
	/**
	 * Print out this objects hiearchy
	 */
	public void printHiearchy() {
		printHiearchy("");
	}

	/**
	 * Get a enumeration of the nodes sub elements
	 */
	public Enumeration getSubNodes() { 
        // Returns null rather than an empty enumeration when no child was ever added; after
        // deleteChildren it returns an empty one. Attribute nodes are included.
        if (subElements == null)
            return null;
		return subElements.elements();
    }
	
	/**
	 * Has this node got sub nodes
	 */
	public boolean hasSubNodes() { return subElements != null; }
		
	/**
	 * Return keyword for this statement
	 */
	public String getKeyword() { return keyword; }
	
	/**
	 * Define a new keyword for this statement
	 */
	public void setKeyword(String keyword) { this.keyword = keyword; }
	
	/**
	 * Fetch the text for this statement
	 */
	public String getBuffer() { return buffer; }
	
	/**
	 * Set the text for this statement
	 */
	public void setBuffer(String buffer) { this.buffer = buffer; }

    /**
     * Return the line number in the input file that this parse
     * tree node started on. WARNING: This number is not
     * guaranteed to be accurate.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Should the load of this file be aborted? Its upto the actual
     * tree based object to define what this means (ie optimistic
     * or pessimistic changes). In our case we have only pessistic changes
     *
     * @return true if load should be aborted false otherwise
     */
    public boolean abortThread() {
            return false;
    }

    /**
     * Scanner has a attribute to save to the tree
     * @param tag Attribute name
     * @param buffer Attribute value
     */
    public void attribute(String tag, String buffer) {
        // Called back during fetchTagName; the attribute node takes this node's start line.
        XMLParseTree subTree = new XMLParseTree();
        subTree.keyword = tag;
        subTree.buffer = buffer;
        subTree.lineNumber = lineNumber;
        subTree.attr = true;
        addSubElement(subTree);
    }

    public void addSubElement(XMLParseTree el) {
        if (subElements == null)
            subElements = new Vector();

        subElements.addElement(el);
    }

	/**
	 * Take this tree and generate a string that contains all of
	 * the parsed text contained in sub-nodes.
	 * @param sb The string buffer to append the statement to
	 */
	public void expand(StringBuffer sb) {
		char[] chars;

		// Output order is start tag, attributes, '>', trimmed text, non-attribute children,
		// closing tag. Example: keyword "a", attribute x = 1, no text or children gives <a
		// x="1"/>. With text " hi " it gives <a x="1">hi</a>.
		sb.append('<').append(keyword);

        int attrCount = 0;
        if (subElements != null) {
            int size = subElements.size();
            for (int i = 0; i < size; i ++) {
                XMLParseTree sn =(XMLParseTree) subElements.elementAt(i);
                if (sn.attr) {
                    attrCount ++;
                    sb.append(' ').append(sn.keyword).append("=\"");
                    chars = sn.buffer.toCharArray();
                    for (int j=0;j<chars.length;j++) {
                        // Only &, < and " are escaped; '>' and apostrophes pass through unchanged.
                        switch (chars[j]) {
                        case '&':
                            sb.append("&amp;");
                        break;

                        case '<':
                            sb.append("&lt;");
                        break;

                        case '"':
                            sb.append("&quot;");
                        break;

                        default:
                            sb.append(chars[j]);
                        break;
                        }
                    }

                    sb.append('"');
                }
            }
        }

        int subCount = 0;
        if (subElements != null)
            subCount = subElements.size();

        boolean bufEmpty = false;
        String tempbuf = "";
        if (null != buffer)
            tempbuf = buffer.trim();
        
	bufEmpty = tempbuf.length() == 0;
        // subCount > attrCount means at least one element child exists, since attributes are
        // counted among subElements.
        if ((!bufEmpty)||(subCount > attrCount))
            sb.append('>');

        chars = tempbuf.toCharArray();
		for (int j=0;j<chars.length;j++) {
			switch (chars[j]) {
			case '&':
				sb.append("&amp;");
			break;
			
			case '<':
				sb.append("&lt;");
			break;
			
                        case '"':
                                sb.append("&quot;");
                        break;

			default:
				sb.append(chars[j]);
			break;
			}
		}
			
		if ((subElements != null) && (subCount > attrCount)) {
			int len = subElements.size();
			for (int i = 0; i < len; i ++) {
                XMLParseTree subnode = (XMLParseTree)subElements.elementAt(i);
                if (!subnode.attr) {
                    subnode.expand(sb);
                }
			}

            sb.append("</").append(keyword).append('>');
		} else {
            if (!bufEmpty)
                sb.append("</").append(keyword);
            else
                sb.append("/");
            sb.append('>');
        }
	}

	/**
	 * Fetch a value from this part of the tree. If the keyword
     * matches 'tag' and we are at the last node then return this otherwise
     * recursivly call this method
	 * @param tag Tag to locate and return
	 * @return Node or null if not found
	 */
	public XMLParseTree getValue(String tag) {
		String temp = null;
        
		// Paths are dot separated: "a.b" finds the first child named a, then that node's first
		// child named b. Only the first match at each level is followed. Attribute nodes match
		// too, so "a.x" can return attribute x of a.
		StringTokenizer tags = new StringTokenizer(tag,".");
		if (!tags.hasMoreElements())
            return null;

		temp = tags.nextToken();
		XMLParseTree subNode = locateExact(temp);

		// We may have reached the end of the tree so return current node
		if (subNode != null) {
			// When more path remains, nextToken("") below returns the rest unsplit, for example
			// ".b.c" after "a". The recursive call re-tokenizes it and skips the leading dot.
			if (!tags.hasMoreElements())
				return subNode;
		} else
			return null;

        // I'm not the match but someone in my hiearchy may be
        // so recurse down the path.
		return subNode.getValue(tags.nextToken(""));
	}

	/**
	 * Does this element have a tag that exactly matches the supplied 
	 * string.
	 * @param tag The tag to match.
	 * @return XMLParseTree Parse tree element if match was made null otherwise
	 */
	private XMLParseTree locateExact(String tag) {
        if (subElements == null) {
            return null;
        }

		int len = subElements.size();
		for (int i = 0; i < len; i ++) {
            XMLParseTree subnode = (XMLParseTree)subElements.elementAt(i);
			if (subnode.keyword.equals(tag))
				return subnode;
		}
						
		return null;
	}
	
	/**
	 * Fetch a text value from this part of the tree. If the keyword
     * matches 'tag' and we are at the last node then return this otherwise
     * recursivly call this method
	 * @param tag Tag to locate and return
	 * @return String or null if not found
	 */
	public String getStringValue(String tag) {
		XMLParseTree subNode = getValue(tag);
		if (subNode != null) {
            return subNode.getBuffer();
        }
		
    	return null;
	}

	/**
     * Get a string value from the parse tree but if its not there
     * return a default value.
     * @param tag Tag to locate and return
     * @param df Default value
     * @return String or the default value if not found
     */
    public String getStringValue(String tag,String df) {
        String value = getStringValue(tag);
		if (value == null)
			return df;
		return value;
    }
  
	/**
	 * Fetch all of the elements of a particualar tag
	 * @param tag Tag to search for
	 * @return Enumeration or null if no tag's match
	 */
  	public Enumeration getValues(String tag) {
  		String temp = null;
 		
    	StringTokenizer tags = new StringTokenizer(tag,".");

        return getValues(tags);
	}

    private Enumeration getValues(StringTokenizer tags) {
        String tag = tags.nextToken();

        XMLParseTree subNode = locateExact(tag);
        if (subNode == null)
            return null;

        if (tags.hasMoreElements()) {
            return subNode.getValues(tags);
        }
			
		int len = subElements.size();
		Vector results = null;
		for (int i = 0; i < len; i ++)
		{
			XMLParseTree subnode = (XMLParseTree)subElements.elementAt(i);
			if (subnode.keyword.equals(tag)) {
				if (results == null)
					results = new Vector();

				results.addElement(subnode);
			}
		}
			
		return results.elements();
	}

	/**
	 * Return a string representation of this tree
	 * @return A string representation of the tree
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		expand(sb);
		return sb.toString();
	}
  
	/**
	 * This nodes keyword is in fact a string so this is more apparant
	 * when using this method
	 */
	public XMLParseTree newParseTree(String tag) {
		XMLParseTree subElement = new XMLParseTree(tag);
		addSubElement(subElement);
		return subElement;
	}
	
	/**
	 * Sets a value in the parse tree. If the value is already there
     * it overwrites it.
	 * @param tag Tag that is applied to text
	 * @param value_ Text to save under this tag
	 */
	public void setValue(String tag,String value_) {
		// Only the first node matching the path is overwritten. Missing nodes are created one
		// level at a time: for "a.b.c" with no a, a new a is added and setValue("b.c") runs on it.
		XMLParseTree subNode = getValue(tag);
		if (subNode == null) {
			int dot = tag.indexOf('.');
			if (dot != -1) {
				XMLParseTree first = getValue(tag.substring(0, dot));
				(first != null ? first : newParseTree(tag.substring(0, dot))).setValue(tag.substring(dot + 1), value_);
				return;
			}
			subNode = newParseTree(tag);
		}

        // Characters invalid in XML become spaces before storing, so the stored text can differ
        // from value_ but keeps its length.
        value_ = subNode.cleanBadXMLChars(value_);
        
		subNode.buffer = value_;
	}

    /**
     * Sets a value in the parse tree. This will append to any other
     * items in the tree of this tag type.
     *
     * @param tag Tag that is applied to text
     * @param value_ Text to save under this tag
     */
    public void addValue(String tag,String value_) {
        // The tag is used whole as the keyword; dots are not treated as a path here, so "a.b"
        // makes one child named "a.b".
        XMLParseTree subNode = newParseTree(tag);

        value_ = subNode.cleanBadXMLChars(value_);

        subNode.buffer = value_;
	}
	
	/**
	 * Output PrintStream is converted into a PrintWriter and then
	 * the tree is printed as normal.
	 * @param out PrintStream to output in readable form to
	 */
    public void prettyPrint(PrintStream out) {
        PrintWriter pw = new PrintWriter(out);
        prettyPrint(pw);
        pw.flush();
    }
  
    /**
     * Print out the tree in a pretty format (a easier to read format then
     * the normal generated output.
     * @param out PrintWriter to output to
     */
    public void prettyPrint(PrintWriter out) {
        prettyPrint(out,"");
    }

    /**
     * Print out the tree in a pretty format (a easier to read format then
     * the normal generated output.
     * @param out PrintWriter to output to
     * @param indent Indent the tree by this many spaces with each
     *          level prefixed by another 2 spaces.
     */
    public void prettyPrint(PrintWriter out,String indent) {
        prettyPrint(out, indent, true);
    }

    /**
     * Print out the tree in a pretty format (a easier to read format then
     * the normal generated output.
     *
     * @param out PrintWriter to output to
     * @param bForDisplay <b>true</b> when the parse tree is for display, false
     *      when it will be converted to a byte array.
     */
    public void prettyPrint(PrintWriter out,boolean bForDisplay) {
        prettyPrint(out, "", bForDisplay);
    }

    /**
     * Print out the tree in a pretty format (a easier to read format then
     * the normal generated output.
     * @param out PrintWriter to output to
     * @param indent Indent the tree by this many spaces with each
     *          level prefixed by another 2 spaces.
     *
     * @param bForDisplay <b>true</b> when the parse tree is for display, false
     *      when it will be converted to a byte array.
     */
    public void prettyPrint(PrintWriter out, String indent, boolean bForDisplay) {
        // A node with an empty keyword is skipped together with all its children. A tree from the
        // no-arg constructor that was never loaded looks like this.
        if (keyword.equals("")) {
            return;
        }

        out.print(indent + "<" + keyword);

        int attrCount = 0;
        if (subElements != null) {
            int size = subElements.size();
            for (int i = 0; i < size; i ++) {
                XMLParseTree sn = (XMLParseTree) subElements.elementAt(i);
                if (sn.attr) {
                    attrCount ++;

                    out.print(" " + sn.keyword + "=\"");

                    char[] chars = sn.buffer.toCharArray();
                    for (int j=0;j<chars.length;j++) {
                        switch (chars[j]) {
                            case '&':
                                out.print("&amp;");
                                break;

                            case '<':
                                out.print("&lt;");
                                break;

                            case '"':
                                out.print("&quot;");
                                break;
                            // When the output will be turned into bytes, 0xFF is written as the
                            // entity "&yumlat;"; for display it is printed as is.
                            case 0xff :
                                if (bForDisplay)
                                    out.print(chars[j]);
                                else
                                    out.print("&yumlat;");
                                break;

                            default:
                                out.print(chars[j]);
                                break;
                        }
                    }

                    out.print('"');
                }
            }
        }

        int subCount = 0;
        if (subElements != null)
            subCount = subElements.size();

        boolean bufEmpty = false;
        String tempbuf = "";
        if (null != buffer)
            tempbuf = buffer.trim();
        
        bufEmpty = tempbuf.length() == 0;
        if ((!bufEmpty)||(subCount > attrCount))
            out.print('>');

        char[] chars = tempbuf.toCharArray();
        for (int i=0;i<chars.length;i++) {
            switch (chars[i]) {
                case '&':
                    out.print("&amp;");
                    break;

                case '<':
                    out.print("&lt;");
                    break;

                case '"':
                    out.print("&quot;");
                    break;

                case 0xff :
                    if (bForDisplay)
                        out.print(chars[i]);
                    else
                        out.print("&yumlat;");
                    break;

                default:
                    out.print(chars[i]);
                    break;
            }
        }

        // Element children go on separate lines, indented two more spaces, with the closing tag at
        // this node's indent. Text stays on the start tag's line.
        if ((subElements != null) && (subCount > attrCount)) {
            out.println();
            int len = subElements.size();
            for (int i = 0; i < len; i ++) {
                XMLParseTree subnode = (XMLParseTree)subElements.elementAt(i);
                if (!subnode.attr) {
                    subnode.prettyPrint(out,indent + "  ", bForDisplay);
                }
            }
            out.println(indent + "</" + keyword + ">");
        } else {
            if (!bufEmpty)
                out.print("</" + keyword);
            else
                out.print("/");
            out.println('>');
        }
    }

    /**
     * Delete elements with this key
     * @param tag Tag to match
     * @return true if this node has sub elements, false otherwise
     */
    public boolean remove(String tag) {
        // Only direct children are removed, attribute nodes of that name included. Returns true
        // whenever a child list exists, even if nothing matched.
        if (subElements == null)
            return false;

        // Rebuilding the vector keeps the remaining children in their original order.
        Vector oldElements = subElements;
        subElements = new Vector();

        int len = oldElements.size();
        Enumeration results = null;
        for (int i = 0; i < len; i ++) {
            XMLParseTree subnode = (XMLParseTree)oldElements.elementAt(i);
            if (!subnode.keyword.equals(tag))
                subElements.addElement(subnode);
        }

        return true;
    }

    /**
     * Remove this node from this tree. If the supplied node is not in
     * the sub elements vector this will cause no change.
     * @param subReference Reference to sub node to delete
     * @return true if some nodes deleted and false otherwise
     */
    public boolean remove(XMLParseTree subReference) {
    	if (subElements == null)
            return false;
    	
    	return subElements.remove(subReference);
    }
    
    /**
     * Reset this element to that of a empty tag
     */
    private void reset() {
        keyword = "";
        buffer = "";
        subElements = null;
        lineNumber = -1;
    }

    /**
     * Delete all of the sub elements
     */
    public void deleteChildren() {
        // Attributes are removed too. An empty non-null vector is kept, so hasSubNodes stays true
        // afterwards.
        if (subElements != null)
            subElements = new Vector();
    }

    /**
     * Get a XML sub node under this virtual tag, then return the first
     * element of this subnode
     * @param tag Key to lookup for the sup node that contains the sub element
     * @return The sub element of the sup node or null if no such node exists
     */
    public XMLParseTree getParseTreeValue(String tag) {
        // Returns the holder's first child. That is the tree stored by setParseTreeValue only if
        // nothing else was added under the holder since.
        XMLParseTree subTree = getValue(tag);
        if ((subTree == null) || (subTree.subElements == null) || subTree.subElements.isEmpty()) {
            return null;
        }

        return (XMLParseTree) subTree.subElements.elementAt(0);
    }

    /**
     * Set a value in this parse tree. Create a sub parse tree under
     * this virtual super tag and clone this parse tree as the subtree
     * of this super tag.
     *
     * @param tag Super node name
     * @param pt The parse tree to clone and attach
     */
    public void setParseTreeValue(String tag,XMLParseTree pt) {
        XMLParseTree subTree = getValue(tag);
        if (subTree == null) {
            subTree = newParseTree(tag);
        }

        // The holder keeps a single child: old content, attributes included, is dropped and a deep
        // copy of pt is stored. Later changes to pt do not reach this tree.
        subTree.deleteChildren();

        subTree.addSubElement(new XMLParseTree(pt));
    }

	/**
	 * @param tag Key to associate integer value with
	 * @param value Integer value to save
	 */
	public void setIntValue(String tag,int value) {
		String valStr =Integer.toString(value);
		setValue(tag,valStr);
	}
	
	/**
	 * Get a integer value from the parse tree. If its not there
	 * then return a default
	 * @param tag Key(s) to search for and return values under
	 * @param df Default value if value not found
	 * @return Integer value stored under key 'tag'
	 */
	public int getIntValue(String tag,int df) {
		String result = null;
		int v=df;
		
		try {
			// Unparseable text such as "1.5" or " 7" yields df, just like a missing value.
			result = getStringValue(tag);
			if (result == null)
				v = df;
			else
				v = Integer.parseInt(result);
			
		} catch (NumberFormatException e) { }
		
		return v;
	}
	
	/**
	 * @param tag Key to associate float value with
	 * @param value Float value to save
	 */
	public void setFloatValue(String tag,float value) {
		String valStr =Float.toString(value);
		setValue(tag, valStr);
	}
	
	/**
	 * Get a float value from the parse tree. If its not there
	 * then return a default
	 * @param tag Key(s) to search for and return values under
	 * @param df Default value if value not found
	 * @return float value stored under key 'tag'
	 */
	public float getFloatValue(String tag, float df) {
		float v=df;
		String result = null;
		
		try {
			result = getStringValue(tag);
			if (result == null) {
				v = df;
			} else {
				v = Float.parseFloat(result);
			}
		} catch (NumberFormatException e) { }
		
		return v;
	}
	
	/**
	 * @param tag Key to associate boolean value with
	 * @param value Boolean value to save
	 */
	public void setBooleanValue(String tag,boolean value) {
		setValue(tag,(value)?"true":"false");
	}
	
	/**
	 * Get a boolean value from the parse tree. If its not there
	 * then return a default
	 * @param tag Key(s) to search for and return values under
	 * @param df Default value if value not found
	 * @return boolean value stored under key 'tag'
	 */
	public boolean getBooleanValue(String tag, boolean df) {
		String buffer = getStringValue(tag);
		if (buffer == null)
			return df;

		// Only the exact text "true" gives true. "TRUE", "1" or any other present value gives
		// false, not df.
		boolean result = buffer.equals("true");
		return result;
	}
	
	/**
	 * @param tag Key to associate UINT64 value with
	 * @param value Value to save
	 */
	public void setInt64Value(String tag,long value) {
		String valStr = Long.toString(value);
		setValue(tag,valStr);
	}
	
	/**
	 * Get a long value from the parse tree. If its not there
	 * then return a default
	 * @param tag Key(s) to search for and return values under
	 * @param df Default value if value not found
	 * @return Long value stored under key 'tag'
	 */
	public long getInt64Value(String tag, long df) {
		long v=df;
		String result = null;
		
		try {
			result = getStringValue(tag);
			if (result == null) {
				v = df;
			} else {
				v = Long.parseLong(result);
			}
		} catch (NumberFormatException e) { }
		
		return v;
	}

    /**
     * Save this parse tree to a file
     * @param fn Filename to save to
     */
    public void save(String fn) throws Exception {
        try {
			FileOutputStream fout = new FileOutputStream(fn);
			OutputStreamWriter ow = new OutputStreamWriter(fout,"utf-8");
			PrintWriter pw = new PrintWriter(ow);
			// This uses the display form, so 0xFF is written as a raw character.
			prettyPrint(pw,"");
			pw.close();
          
		} catch (Exception e) {
			throw new Exception("Failed to save '" +
				fn + "'. " + e.getMessage());
        }
    }

    /**
     * Open a file and read it into this object
     * @param fn Filename to open
     */
    public void open(String fn) throws Exception {
		// The file is parsed into this object without a reset, so new children are appended to
		// existing ones. A parse error reports its line; any other failure is rethrown without its
		// cause's message.
		try (FileInputStream fr = new FileInputStream(fn)) {
			XMLScanner scanner = new XMLScanner(fr);
			load(scanner);
		} catch (XMLException e) {
            String msg = "Failed to open '" + fn + "' for input. "
                         + e.getMessage() + ". Line #: "
                         + e.getLineNumber();
            
			throw new Exception(msg);
		} catch (Exception e) {
			throw new Exception("Failed to open '" +
				fn + "'.");
		}
    }

    public boolean isAttribute() {
        return attr;
    }

    public void setAttribute(boolean attr) {
        this.attr = attr;
    }

    /**
     * Compare the supplied parse tree with this object. Leaf nodes are
     * compared by their text, other nodes by their sub-elements in order.
     * @param other The other parse tree to compare
     * @return true if the trees differ and false otherwise
     */
    public boolean notequals(XMLParseTree other) {

        // Keywords and the attr flag are never compared, only leaf text and children position by
        // position. A node without children is compared by text alone, even when other has
        // children.
        if (subElements == null) {
            return (!this.buffer.equals(other.buffer));
        }

        int len = subElements.size();

        if (other.subElements == null) {
            return true;
        }

        if (len != other.subElements.size())
            return true;

        for (int i = 0; i < len; i ++) {
            XMLParseTree myElement = (XMLParseTree) subElements.elementAt(i);
            XMLParseTree otherElement = (XMLParseTree) other.subElements.elementAt(i);

            if (myElement.notequals(otherElement)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compare the supplied parse tree with this object. Leaf nodes are
     * compared by their text, other nodes by their sub-elements in order.
     * @param other The other parse tree to compare
     * @return true if the trees are the same and false otherwise
     */
    public boolean equals(XMLParseTree other) {
        // This overloads rather than overrides Object.equals, so collections still compare trees
        // by identity.
        return !notequals(other);
    }

    /**
     * Trim the buffer in this node and all it's children
     */
    public void trim() {
        // Attribute values are trimmed as well, since attributes are children.
        buffer = buffer.trim();

        if (subElements == null)
                return;

        int len = subElements.size();
        for (int i = 0; i < len; i ++) {
            XMLParseTree subel = (XMLParseTree) subElements.elementAt(i);
            subel.trim();
        }
    }

    /**
     * Replace chars that are not valid in XML with a space. Invalid are
     * the control chars 0x00 to 0x1F except tab, newline and carriage
     * return, surrogate chars and 0xFFFE/0xFFFF.
     *
     * @param in The string to operate on
     * @return String object containing the cleaned up string
     */
    public String cleanBadXMLChars(String in) {
	char[] charArray = in.toCharArray();
	int len = charArray.length;
	for (int i = 0; i < len; i++) {
	    int c = charArray[i];
	    if (c < 0xD800) {
		if(c <= 0x1F && c != '\t' && c!= '\n' && c!= '\r')
		    charArray[i] = ' ';
	    }
	    else if (c > 0xDFFF) {
		if(c >= 0xFFFE)
		    charArray[i] = ' ';
	    }
	    else 
		charArray[i] = ' ';
	}
	return new String(charArray);
    }
}
