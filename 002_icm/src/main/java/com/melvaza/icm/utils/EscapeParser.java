/*
 * Runs a table-driven state machine. The constructor fills a 4-by-3 table of (next state, action)
 * pairs, and each transition call looks up one pair and keeps it until the next call. Callers read
 * the result through getAction and getNextState and pass the next state back into transition
 * themselves, because the parser keeps no current state of its own.
 */
package com.melvaza.icm.utils;

public class EscapeParser {

    /**
     *Tokens
     */
    static public final int ESCAPE = 0;
    static public final int DELIM = 1;
    static public final int OTHER = 2;
    static public final int POUND = 3;

    /**
     *Actions
     */
    static public final int COLLECT = 3;
    static public final int DFLT_ACTION = 0;
    static public final int FINISHED=4;
    static public final int FINISHED_CODE=5;
    static public final int INIT_SEQUENCE=6;
    static public final int NOTHING=1;
    static public final int PASS_THROUGH=2;

    /**
     *States
     */
    static public final int INIT  = 0;
    static public final int START = 1;
    static public final int START_CODE = 2;

    static private String[] DTokNames = {
	"ESCAPE", "DELIM", "OTHER", "POUND"
    };

    static private String[] DActionNames = {
	"DFLT_ACTION", "NOTHING", "PASS_THROUGH", "COLLECT", "FINISHED", "FINISHED_CODE", "INIT_SEQUENCE"
    };

    static private String[] DStateNames = {
	"INIT", "START", "START_CODE"
    };

    private boolean Debug;
    private int action;
    private int next_state;

   /**
    * Pairs the state to move to with the action to take for one table cell.
    */
   class TableEntry {
	TableEntry(int s, int a) { state = s; action = a;}
	int state;
	int action;
   };

    // indexed as [token][state]
    private TableEntry [][] StateTable = new TableEntry[4][3];

    /**
     * Fills all 12 cells, so any token from 0 to 3 combined with a state from 0 to 2 finds an
     * entry. Indices outside those ranges throw ArrayIndexOutOfBoundsException in transition.
     */
    public EscapeParser() {

      	StateTable[INIT][ESCAPE] = new TableEntry(START, NOTHING);
      	StateTable[INIT][DELIM] = new TableEntry(START, POUND);
      	StateTable[INIT][OTHER] = new TableEntry(START_CODE, POUND);

      	StateTable[START][ESCAPE] = new TableEntry(DFLT_ACTION, PASS_THROUGH);
      	StateTable[START][DELIM] = new TableEntry(DFLT_ACTION, FINISHED);
      	StateTable[START][OTHER] = new TableEntry(DFLT_ACTION, FINISHED_CODE);

      	StateTable[START_CODE][ESCAPE] = new TableEntry(DFLT_ACTION, PASS_THROUGH);
	    StateTable[START_CODE][DELIM] = new TableEntry(START, POUND);
	    StateTable[START_CODE][OTHER] = new TableEntry(START_CODE, POUND);

	StateTable[POUND][ESCAPE] = new TableEntry(DFLT_ACTION, PASS_THROUGH);
	StateTable[POUND][DELIM] = new TableEntry(OTHER, INIT_SEQUENCE);
	StateTable[POUND][OTHER] = new TableEntry(OTHER, POUND);
    }

    public int getAction()
    {
    	return action;
    }

    public int getNextState()
    {
    	return next_state;
    }

    /**
     * When set, each lookup is printed to standard output with the names of its values.
     */
    public void setDebug(boolean debug)
    {
    	Debug = debug;
    }

    public void transition(int state, int token)
    {
    	transition(state,token,"");
    }

    /**
     * The table's first index is the token and its second the state, the reverse of the argument
     * order. tokStr appears only in the debug line.
     */
    public void transition(int state, int token, String tokStr)
    {
        next_state = StateTable[token][state].state;
        action = StateTable[token][state].action;

        if (Debug)
            System.out.println(
                "tokStr="+tokStr+
                   " state="+DStateNames[state]+
                   " token="+DTokNames[token]+
                   " action="+DActionNames[action]+
                   " next_state="+DStateNames[next_state]);
    }

}
