/*
 * Message with the same tree layout as XMLDataGram (root dataGram holding cmd, error, errorCode
 * and a data child) but a different wire format. send writes the pretty-printed tree in ISO-8859-1
 * followed by one 0xFF byte, with no length header. recieve parses the socket's stream directly
 * with XMLScanner. Attachments are not supported: fetching or adding a file throws, and adding a
 * stream does nothing. Integer getters here fall back to 0, not the default, when the text does
 * not parse.
 */
package com.melvaza.icm.mtparser;

import com.melvaza.icm.utils.DatagramInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

public class XMLDataGram2 implements XMLDataGramInterface
{
	private XMLParseTree data;

	private boolean debug = false;
	/**
	 * '\377' is octal 255, so 0xFF is written after the text as an end-of-message marker.
	 */
	private static final byte EOF = (byte)'\377';




	public XMLDataGram2(XMLParseTree data)
	{
		this.data = new XMLParseTree(data);
	}

	public XMLDataGram2(Scanner scanner) throws Exception
	{
		data = new XMLParseTree();
		data.load(scanner);
	}

	public XMLDataGram2()
	{
		resetData();
	}

	public XMLDataGram2(String cmd)
	{
		resetData();
		this.setCmd(cmd);
	}



	public void send(Socket dest) throws IOException
	{
		OutputStream out;

		// OK, send the Gram across
		out = dest.getOutputStream();
		StringWriter temp = new StringWriter();
		PrintWriter pw;
		pw = new PrintWriter(temp);
		// Passing false to prettyPrint is the same choice XMLDataGram.prettyPrint makes for its
		// output.
		this.data.prettyPrint(pw, false);
		pw.flush();

		String packetString = temp.toString();
		// ISO-8859-1 gives one byte per character. Characters outside that set are replaced by '?'
		// in the bytes sent.
		byte[] bytes = packetString.getBytes("ISO-8859-1");
		if (debug) {
			int len = bytes.length;
			System.out.println("XMLDataGram.send:\n" + packetString);
			System.out.println("Second last byte sent: " + bytes[len-1]);
		}
		out.write(bytes);
		// The marker follows the text directly.
		out.write(EOF);
	}

	public void recieve(Socket src) throws IOException
	{
		int nlen=0;

		// Before loading, data becomes a bare tree with no dataGram name, so the root name comes
		// from the input. Only on error is resetData used.
		data = new XMLParseTree();
		try {
			InputStream in = src.getInputStream();

			XMLScanner scanner = new XMLScanner(in);

			this.data.load(scanner);
			if (debug) {
				System.out.println("XMLDataGram.receive:");
				this.data.prettyPrint(System.out);
			}
		}
		catch (XMLException e) {
			resetData();
			this.data.setValue("error", e.getMessage());
		}
	}



	private void resetData()
	{
		data = new XMLParseTree();
		data.setKeyword("dataGram");
		// Unlike XMLDataGram, a fresh message already has an empty cmd value.
		data.setValue("cmd", "");
	}


	public XMLParseTree getData()
	{
		XMLParseTree result;

		result = data.getValue("data");
		if (result == null) {
			result = data.newParseTree("data");
		}
		return result;
	}//getData
	public String getCmd() { return data.getStringValue("cmd", ""); }
	public String getError() { return data.getStringValue("error", "No Error"); }
	public boolean hasError() { return data.getValue("error") != null; }

	public void setCmd(String cmd) { data.setValue("cmd", cmd); }
	public void setData(XMLParseTree pt)
	{
		XMLParseTree dataElement;

		data.remove("data");
		dataElement = data.newParseTree("");
		dataElement.assign(pt);
		dataElement.setKeyword("data");
	}
	public void setError(String errorMsg) { this.data.setValue("error", errorMsg); }

    public void setStringValue(String tag, String value)
    {
        XMLParseTree d = this.getData();

        d.setValue(tag, value);
    }//setStringValue

    public void setIntValue(String tag, int value)
    {
        Integer temp;

        temp = new Integer(value);
        this.setStringValue(tag, temp.toString());
    }//setIntValue

    public void setIntValue(String tag, boolean value)
    {
        this.setIntValue(tag, value ? 1 : 0);
    }//setIntValue

    public long getInt64Value(String tag, long defaultValue)
    {
        String buffer = getStringValue(tag);

        if (buffer == null) {
            return defaultValue;
        }
        // A missing tag gives the default, but unparseable text gives 0: "abc" with default 7
        // returns 0. getIntValue and getLongValue behave the same way.
        long result = 0;
        try {
            result = Long.parseLong(buffer);
        }
        catch (java.lang.NumberFormatException e) {
            // Don't really care..
        }
        return result;
    }//getInt64Value

    public void setInt64Value(String tag, long value)
    {
        getData().setInt64Value(tag, value);
    }//setInt64Value

    public int getIntValue(String tag, int defaultValue)
    {
        String buffer = getStringValue(tag);

        if (buffer == null) {
            return defaultValue;
        }
        int result = 0;
        try {
            result = Integer.parseInt(buffer);
        }
        catch (java.lang.NumberFormatException e) {
            // Don't really care..
        }
        return result;
    }//getIntValue


    public String getStringValue(String tag, String defaultValue)
    {
        return getData().getStringValue(tag, defaultValue);
    }

    public String getStringValue(String tag)
    {
        return getData().getStringValue(tag);
    }

    public void prettyPrint(PrintWriter out)
    {
        this.data.prettyPrint(out, false);
    }//prettyPrint

    public void setBooleanValue(String tag, boolean value)
    {
        this.setStringValue(tag, value ? "true" : "false");
    }//setBooleanValue

    public boolean getBooleanValue(String tag, boolean def)
    {
        String buffer = getStringValue(tag);

        if (buffer == null) {
            return def;
        }
        boolean result = buffer.equals("true");
        return result;
    }//getBooleanValue

    public void setLongValue(String tag, long value)
    {
        Long temp;

        temp = new Long(value);
        this.setStringValue(tag, temp.toString());
    }//setLongValue

    public long getLongValue(String tag, long defaultValue)
    {
        String valueStr = getStringValue(tag);
        long value;


        if (valueStr == null) {
            return defaultValue;
        }
        value = 0;
        try {
            value = Long.parseLong(valueStr);
        }
        catch (java.lang.NumberFormatException e) {
            // Don't really care..
        }
        return value;
    }//getLongValue

    public void setParseTreeValue(String tag, XMLParseTree src)
    {
        getData().setParseTreeValue(tag, src);
    }

    public XMLParseTree getParseTreeValue(String tag)
    {
        return getData().getParseTreeValue(tag);
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

	/**
	 * Attachments cannot be read in this format, so this always throws.
	 */
	public DatagramInputStream getNextAttachmentStream(StringBuffer attName) throws Exception
	{
		throw new Exception("getNextAttachmentStream not supported in this implementaition.");
	}

	public void addAttachment(File file) throws Exception
	{
		throw new Exception("getNextAttachmentStream not supported in this implementaition.");
	}

	/**
	 * The stream is ignored and not closed; closing it stays with the caller.
	 */
	public void addAttachment(String path, InputStream inStream, int length)
	{
	}
	
	/**
	 * errorCode lives on the root, beside cmd and error, not in the data child.
	 */
	public int getErrorCode()
	{
	    return data.getIntValue("errorCode", 0);
	}
	
	public void setErrorCode(int errorCode)
	{
	    data.setIntValue("errorCode", errorCode);
	}

}
