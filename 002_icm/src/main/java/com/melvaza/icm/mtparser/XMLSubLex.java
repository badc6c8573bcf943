/*
 * Splits a tag string into a leading keyword and tag=value attribute pairs, using a state machine
 * driven by one character at a time. fetchTagName classifies each character with toTok and asks
 * nextState for the following state and an action. It then applies that action to one of three
 * accumulators: keyword, tag or value. Each completed pair goes to an XMLSubLexCB, with its value
 * decoded by unescape. The state, nextState and action fields are scratch shared between nextState
 * and fetchTagName, so they only mean something during a fetchTagName run.
 */
package com.melvaza.icm.mtparser;

public class XMLSubLex implements XMLSubLexCB {
    private static final long serialVersionUID = 1000000000000L;
    
    static final private int ST_INIT=1;
    static final private int ST_TAG=2;
    static final private int ST_BLAT=3;
    static final private int ST_QUOTE=4;
    static final private int ST_TAGSTAGE=5;

    static final private int TK_SPACE=1;
    static final private int TK_EQUAL=2;
    static final private int TK_QUOTE=3;
    static final private int TK_OTHER=4;

    static final private int AC_COLKEY = 1;
    static final private int AC_COLTAG = 2;
    static final private int AC_COLBUF = 3;
    static final private int AC_NOTHING = 4;
    static final private int AC_DONE = 5;
    static final private int AC_ERROR = 6;
    
    private int state;
    private int nextState;
    private int action;
    private boolean debug;
    private String buffer;

    
    public XMLSubLex(String source) {
	// The appended space lets an unquoted last value end in ST_BLAT and fire AC_DONE: "item b=y"
	// becomes "item b=y ", and the final space reports b=y.
	buffer = source + " ";
	
    }

    private String stToString(int st) {
	switch (st) {
	case ST_INIT: return "ST_INIT";
	case ST_TAG: return "ST_TAG";
	case ST_BLAT: return "ST_BLAT";
	case ST_QUOTE: return "ST_QUOTE";
	case ST_TAGSTAGE: return "ST_TAGSTAGE";
	default: return "UNKNOWN("+st+")";
	}
    }

    private String tkToString(int tk) {
	switch(tk) {
	case TK_SPACE: return "TK_SPACE";
	case TK_EQUAL: return "TK_EQUAL";
	case TK_QUOTE: return "TK_QUOTE";
	case TK_OTHER: return "TK_OTHER";
	default: return "UNKNOWN("+tk+")";
	}
    }
	
    private String acToString(int ac) {
	switch (ac) {
	case AC_COLKEY: return "AC_COLKEY";
	case AC_COLTAG: return "AC_COLTAG";
	case AC_COLBUF: return "AC_COLBUF";
	case AC_NOTHING: return "AC_NOTHING";
	case AC_DONE: return "AC_DONE";
	case AC_ERROR: return "AC_ERROR";
	default: return "UNKNOWN("+ac+")";
	}
    }
    
    private int toTok(char c) {
	switch (c) {
	case ' ':
	case '\t': return TK_SPACE;
	case '=': return TK_EQUAL;
	case '"': return TK_QUOTE;
	default: return TK_OTHER;
	}
    }
    
    /**
     * Only sets nextState and action for the current state and token; fetchTagName commits the
     * move. For "item a=\"x\"": "item" stays in ST_INIT collecting the keyword, and the space
     * moves to ST_TAGSTAGE. Then 'a' starts a tag in ST_TAG, '=' moves to ST_BLAT, the quote opens
     * ST_QUOTE and 'x' is collected. The closing quote fires AC_DONE and returns to ST_TAGSTAGE.
     */
    private void nextState(int tok) {
	switch (state) {
	case ST_INIT:
	    switch (tok){
	    case TK_SPACE:
		nextState = ST_TAGSTAGE;
		action = AC_NOTHING;
		break;
	    case TK_EQUAL:
	    case TK_QUOTE:
	    case TK_OTHER:
		nextState = ST_INIT;
		action = AC_COLKEY;
		break;
	    default:
		System.err.println("XMLSubLex.nextState Internal error unknown tok="+tok);
		action = AC_ERROR;
	    }
	    break;
	// Spaces and quotes inside a tag name are kept as part of it, so "a b=c" reports the tag "a
	// b".
	case ST_TAG:
	    switch (tok) {
	    case TK_SPACE:
	    case TK_QUOTE:
	    case TK_OTHER:
		action = AC_COLTAG;
		nextState = ST_TAG;
		break;
	    case TK_EQUAL:
		action = AC_NOTHING;
		nextState = ST_BLAT;
		break;
	    default:
		System.err.println("XMLSubLex.nextState Internal error unknown tok="+tok);
		action = AC_ERROR;
	    }
	    break;
	case ST_BLAT:
	    switch (tok) {
	    case TK_SPACE:
		nextState = ST_TAGSTAGE;
		action = AC_DONE;
		break;
	    case TK_EQUAL:
		action = AC_ERROR;
		break;
	    case TK_QUOTE:
		action = AC_NOTHING;
		nextState = ST_QUOTE;
		break;
	    case TK_OTHER:
		action = AC_COLBUF;
		state = ST_BLAT;
		break;
	    default:
		System.err.println("XMLSubLex.nextState Internal error unknown tok="+tok);
		action = AC_ERROR;
	    }
	    break;
	case ST_QUOTE:
	    switch (tok) {
	    case TK_SPACE:
	    case TK_EQUAL:
	    case TK_OTHER:
		action = AC_COLBUF;
		nextState = ST_QUOTE;
		break;
	    case TK_QUOTE:
		action = AC_DONE;
		nextState = ST_TAGSTAGE;
		break;
	    default:
		System.err.println("XMLSubLex.nextState Internal error unknown tok="+tok);
		action = AC_ERROR;
	    }
	    break;
	// An '=' or quote where a tag name should start, as in "item =x", is rejected as a malformed
	// tag.
	case ST_TAGSTAGE:
	    switch (tok) {
	    case TK_SPACE:
		action = AC_NOTHING;
		nextState = ST_TAGSTAGE;
		break;
	    case TK_EQUAL:
	    case TK_QUOTE:
		action = AC_ERROR;
		break;
	    case TK_OTHER:
		action = AC_COLTAG;
		nextState = ST_TAG;
		break;
	    default:
		System.err.println("XMLSubLex.nextState Internal error unknown tok="+tok);
		action = AC_ERROR;
	    }
	    break;
	default:
	    System.err.println("XMLSubLex.nextState Internal error unknown state="+state);
	    action = AC_ERROR;
	}
    }
    

   /**
    * Scans the whole buffer in one pass and returns the keyword; attributes reach the caller only
    * through callback.attribute, in source order. An empty source gives "" with no callbacks,
    * because the lone appended space just moves to ST_TAGSTAGE. A quoted value still open at the
    * end of input produces no callback and no exception.
    */
   public String fetchTagName(XMLSubLexCB callback) throws XMLException {
	int tok;
	char [] text;
	StringBuffer key;
	StringBuffer tag;
	// Local accumulator for the value; it hides the field of the same name, so the source text is
	// read through this.buffer.
	StringBuffer buffer;
	
	if (debug) {
	    System.out.println("XMLSubLex.parse buffer="+this.buffer);
	}
	
	text = this.buffer.toCharArray();
	key = new StringBuffer();
	tag = new StringBuffer();
	buffer = new StringBuffer();

	// Starting again at ST_INIT makes every call rescan the source from its beginning, so a second
	// call reports the same attributes again.
	state = ST_INIT;

	for (int i=0; i<text.length; i++) {
	    tok = toTok(text[i]);
	    nextState(tok);
	    if (debug) {
		System.out.println(text[i]+" tok="+tkToString(tok)+" state="+stToString(state)
				   +" nextState="+stToString(nextState)+" action="+acToString(action));
	    }
	    state = nextState;
	    switch(action) {
	    case AC_COLKEY:
		key.append(text[i]);
		break;
	    case AC_COLTAG:
		tag.append(text[i]);
		break;
	    case AC_COLBUF:
		buffer.append(text[i]);
		break;
	    case AC_DONE:
		callback.attribute(tag.toString(),unescape(buffer.toString()));
		// Fresh accumulators after each pair keep a tag name or value from running into the next
		// pair.
		tag = new StringBuffer();
		buffer = new StringBuffer();
		break;
	    case AC_NOTHING:
		break;
	    case AC_ERROR:
		throw new XMLException("Malformed tag");
	    }
	}

	String keyword = key.toString();

	if (debug) {
	    System.out.println("-----> return "+keyword);
	}

	return keyword;

    }

   // resolve the entities of an attribute value as XMLScanner2 does for text
   private String unescape(String value) {
       StringBuffer sb = new StringBuffer();
       int i = 0;
       while (i < value.length()) {
	   // Each '&' is paired with the first ';' after it, and the text between is looked up in
	   // XMLScanner2.escapeMap. A name the map lacks leaves the '&' as a literal, and scanning
	   // resumes at the next character. So for "&&x;" the lookup of "&x" is tried first, and then
	   // "x" from the second '&'.
	   int end = value.indexOf(';', i);
	   Character mapping = null;
	   if (value.charAt(i) == '&' && end != -1)
	       mapping = (Character) XMLScanner2.escapeMap.get(value.substring(i + 1, end));
	   if (mapping == null) {
	       sb.append(value.charAt(i++));
	   } else {
	       sb.append(mapping.charValue());
	       i = end + 1;
	   }
       }
       return sb.toString();
   }

   /**
    * Passes this object as the callback, and its attribute method discards every pair, so only the
    * keyword comes back.
    */
   public String fetchTagName() throws XMLException {
       return fetchTagName(this);
   }

   public void attribute(String tag, String buffer) {
   }

}
