/*
 * Table-driven state machine for variable expansion. transition looks up the entry at
 * [token][state] and stores its next state and action, which the caller reads with getNextState
 * and getAction after each call. The token, state and action constants are indices both into this
 * table and into the name arrays used for debug output. INIT copies text, and BEGIN means a
 * variable name is being read.
 */
package com.melvaza.icm.utils;

public class VariableExpandStates
{
    static final public int EXPAND = 0;
    static final public int ESCAPE = 1;
    static final public int EOS = 2;
    static final public int OTHER = 3;

    /**
     * An action value, placed apart from the others; its value 4 matches the "COLLECT_VAR"
     * position in DActionNames.
     */
    static final public int COLLECT_VAR = 4;    


    /**
     * Action values equal their positions in DActionNames, so the debug output names each action
     * correctly.
     */
    static final public int DFLT_ACTION = 0;
    static final public int NOTHING = 1;
    static final public int PASS = 2;
    static final public int DONE = 3;
    static final public int ERROR = 5;
    static final public int INSERT = 6;

    static final public int INIT = 0;
    static final public int BEGIN = 1;
    static final public int DO_ESCAPE = 2;


    private boolean Debug;
    private int action;
    private int next_state;


    /**
     * Each name array lists its constants in numeric order, because the values are used directly
     * as indices.
     */
    static private String DTokNames[] =
    {
        "EXPAND",
        "ESCAPE",
        "EOS",
        "OTHER",
    };


    static private String DActionNames[] =
    {
        "DFLT_ACTION",
        "NOTHING",
        "PASS",
        "DONE",
        "COLLECT_VAR",      
        "ERROR",
        "INSERT",
    };

    static private String DStateNames[] =
    {
        "INIT",
        "BEGIN",
        "DO_ESCAPE",
    };


    public int getAction()
    {
        return action;
    }
    public int getNextState()
    {
        return next_state;
    }
 

    /**
     * There is no bounds check: token must be 0 to 3 and state 0 to 2, or an
     * ArrayIndexOutOfBoundsException is thrown. For example, state BEGIN (1) with token EXPAND (0)
     * reads entry [0][1], which gives next state INIT and action INSERT.
     */
    public void transition(int state, int token, char c)
    {
        next_state = StateTable[token][state].state;
        action = StateTable[token][state].action;

        if (this.Debug)
        {
            System.out.println(
                "c=" + c
                + "state=" + DStateNames[state]
                + " token=" + DTokNames[token]
                + " action=" + DActionNames[action]
                + " next_state=" + DStateNames[next_state]);
        }
    }

    void setDebug(boolean d)
    {
        Debug = d;
    }


    /**
     * One cell of the table, pairing the state to move to with the action to perform.
     */
    class TableEntry
    {
        int state;
        int action;
        TableEntry(int s, int a)
        {
            this.state = s;
            this.action = a;
        }
    }

    // indexed [token][state]
    private TableEntry cStateTable[][] =
        {

            // token EXPAND
            {
                new TableEntry(BEGIN, NOTHING),     // state INIT
                new TableEntry(INIT, INSERT),       // state BEGIN
                new TableEntry(INIT, PASS),         // state DO_ESCAPE
            },


            // token ESCAPE
            {
                new TableEntry(DO_ESCAPE, NOTHING),  // state INIT
                new TableEntry(BEGIN, COLLECT_VAR),  // state BEGIN
                new TableEntry(INIT,  PASS),         // state DO_ESCAPE
            },


            // token EOS
            {
                new TableEntry(INIT, DONE),         // state INIT
                new TableEntry(INIT, ERROR),        // state BEGIN
                new TableEntry(INIT, DONE),         // state DO_ESCAPE
            },


            // token OTHER
            {
                new TableEntry(INIT, PASS),         // state INIT
                new TableEntry(BEGIN, COLLECT_VAR), // state BEGIN
                new TableEntry(INIT, PASS),         // state DO_ESCAPE
            },

        };


    public VariableExpandStates()
    {
        // Field initializers run before the constructor body, so cStateTable is already built when
        // it is assigned here.
        this.StateTable = this.cStateTable;
    }

    private TableEntry StateTable[][];

}
