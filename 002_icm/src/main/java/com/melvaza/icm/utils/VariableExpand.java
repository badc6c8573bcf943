/*
 * Expands text in which a variable name sits between two escape characters, '%' by default, and
 * copies every other character unchanged. expand classifies each character read with tokenize and
 * feeds it to a VariableExpandStates table. The table returns the next state and an action, which
 * expand carries out: pass the character, collect it into the name, insert the variable's value,
 * stop, or throw. Values come from a Hashtable holding either fixed Strings or VariableExpandCB
 * callbacks, which are asked for the value only when the variable is inserted.
 */
package com.melvaza.icm.utils;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

/***
usage:
        String inFileName="a.dat";
        String outFileName = "a.out";
        VariableExpand ve = new VariableExpand();
        ve.addVariable("hello", "1");
        ve.addVariable("bye", "2");
        ve.addVariable("aaa", "3");
        FileReader input = new FileReader(inFileName);
        FileWriter output = new FileWriter(outFileName);
        ve.expand(input, output);
        output.close();
***/

public class VariableExpand
{
    /**
     * Maps each name to a String or a VariableExpandCB; Hashtable rejects null names and values
     * with NullPointerException.
     */
    private Hashtable variables = new Hashtable();
    /**
     * Per-instance state machine; every expand call on this object reuses it, reading the result
     * of each transition back from it.
     */
    private VariableExpandStates variableExpand = new VariableExpandStates();
    private char expandEscape = '%';

    public VariableExpand() {}
    
    public VariableExpand(char expandEscape)
    {
        this.expandEscape = expandEscape;
    }
    
    /**
     * Copies the escape character and every entry, so the two instances share the same value and
     * callback objects but keep separate tables; the debug flag is not copied.
     */
    public VariableExpand(VariableExpand src) {
        expandEscape = src.expandEscape;

        // Copy the entries of the hashtable of variables.
        Enumeration entries = src.variables.keys();
        while(entries.hasMoreElements()) {
            String key = (String)entries.nextElement();
            Object data = src.variables.get(key);
            
            add(key,data);
        }
    }
    
    public void addVariable(String variable, String value)
    {
        variables.put(variable, value);
    }

    public void addVariableCallback(String variable, VariableExpandCB callback)
    {
        variables.put(variable, callback);
    }

    private void add(String variable, Object obj)
    {
        variables.put(variable, obj);
    }

    /**
     * -1 is the Reader's end of input, and a '\0' character ends expansion the same way; the
     * escape check comes after those two cases.
     */
    private int tokenize(int c)
    {
        switch(c)
        {
        case '\0':
        case -1:
            return VariableExpandStates.EOS;
        default:
            if (c == expandEscape)
                return VariableExpandStates.EXPAND;
            return VariableExpandStates.OTHER;
        }
    }
    
    /**
     * Traced for "a%x%b" with x mapped to "1": 'a' is passed, the first '%' moves INIT to BEGIN,
     * 'x' is collected, the second '%' inserts "1" and returns to INIT, 'b' is passed, and -1 ends
     * it, giving "a1b". Input ending inside a name, such as "a%x", reaches EOS in BEGIN and throws
     * the syntax error.
     */
    public void expand(Reader inS, Writer outS) throws Exception
    {
        int state = VariableExpandStates.INIT;
        int action = VariableExpandStates.DFLT_ACTION;
                
        StringBuffer variable = new StringBuffer();

        int ln = 1;
        int i =0;
        boolean done = false;
        boolean error = false;

        while (!done)
        {

            int in = inS.read();
            char c = (char)in;

            if (c == '\n')
                ln++;

            int tok = tokenize(in);

            variableExpand.transition(state, tok, c);
            state = variableExpand.getNextState();
            action = variableExpand.getAction();

            switch (action)
            {
            case VariableExpandStates.NOTHING:
                break;
            
            case VariableExpandStates.PASS:
                outS.write(c);
                break;

            case VariableExpandStates.DONE:
                done = true;
                break;

            case VariableExpandStates.COLLECT_VAR:
                variable.append(c);
                break;
            
            case VariableExpandStates.ERROR:
                throw new Exception("Syntax Error in expansion");

            case VariableExpandStates.INSERT:
                {
                    String varName = variable.toString();
                    Object data = variables.get(varName);
                    String value = null;
                    if (data != null)
                    {
                        if (data instanceof String)
                        {
                            value = (String) data;
                        }
                        else if (data instanceof VariableExpandCB)
                        {
                            // A callback is consulted on each insertion, so repeated uses of a
                            // name may produce different values.
                            value = ((VariableExpandCB) data).deriveVariable(varName);
                        }

                        outS.write(value);
                    }
                    else
                    {
                        // Unknown names abort the whole expansion; any output written so far stays
                        // in outS.
                        String msg = "No such variable '" + varName + "' while expanding";
                        throw new Exception(msg);
                    }

                    // The name buffer is reset after each insertion; without this, the next
                    // variable's name would be appended to the previous one.
                    variable = new StringBuffer();
                }
                break;

            default:
                throw new Exception("Unknown action");
            }
        }
    }
    
    public void expand(String inString, Writer outS) throws Exception
    {
        expand(new StringReader(inString), outS);
    }

    /**
     * Runs expand over the string in memory and returns the result, for example "%x%" with x
     * mapped to "1" gives "1".
     */
    public String expandString(String str) throws Exception
    {
        StringReader in = new StringReader(str);
        StringWriter out = new StringWriter();
        expand(in, out);
        return out.toString();
    }

    public void setDebug(boolean d)
    {
        variableExpand.setDebug(d);
    }

    /**
     * Takes effect at the next tokenize call, so it should be set before expand starts.
     */
    public void setExpandEscape(char expandEscape)
    {
        this.expandEscape = expandEscape;
    }
}
