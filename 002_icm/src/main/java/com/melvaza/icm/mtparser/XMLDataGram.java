/*
 * Message carried over a socket, held as an XMLParseTree whose root is named dataGram. The root
 * holds cmd, error, errorCode, attachment entries and a data child, and the typed getters and
 * setters all work on that data child. send lists every outbound attachment name in the tree, then
 * writes a content-length header and the UTF-8 text. After that it writes each attachment as its
 * own content-length header followed by its Base64 body. recieve reads the text back, keeps the
 * socket and queues the attachment names. getNextAttachmentStream then hands out one stream per
 * attachment, in the order they were sent.
 */
package com.melvaza.icm.mtparser;

import com.melvaza.icm.utils.Base64Codec;
import com.melvaza.icm.utils.DatagramInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class XMLDataGram implements XMLDataGramInterface
{
	/**
	 * One outbound attachment. It is either file-backed, where the path and size come from the
	 * file, or stream-backed, where the caller supplies name, stream and byte count. The length
	 * must equal the bytes the stream yields, because the Base64 header is computed from it.
	 */
	private class SendAttachment
	{
	    private File file;
	    private String fileName;
	    private InputStream inStream;
	    private int length;

	    protected SendAttachment(String fileName, InputStream inStream, int length)
	    {
	        this.fileName = fileName;
	        this.inStream = inStream;
	        this.length = length;
	    }
	    
	    protected SendAttachment(File file)
	    {
	        this.file = file;
	        this.fileName = file.getAbsolutePath();
	        this.length = (int)file.length();
	    }

        protected String getFileName()
        {
            return fileName;
        }

        /**
         * A file-backed attachment opens its file only here, when it is sent, and keeps the stream
         * for closeStream.
         */
        protected InputStream getStream() throws Exception
        {
            if (inStream == null) {
                inStream = new BufferedInputStream(new FileInputStream(file));
            }
            return inStream;
        }

        protected int getLength()
        {
            return length;
        }

        /**
         * Only streams this class opened from a file are closed. A caller-supplied stream stays
         * owned by the caller and is left open.
         */
        protected void closeStream() throws Exception
        {
            if ((file != null) && (inStream != null)) {
                inStream.close();
            }
        }
	    
	}

	private XMLParseTree data;

	private boolean debug = false;

	/**
	 * Inbound entries are attachment names from the received tree. Outbound entries are
	 * SendAttachment objects. Both lists stay null until first needed.
	 */
	private Vector inboundAttachments = null;
    private ArrayList outboundAttachments = null;
	private Socket socket = null;
	/**
	 * This is the stream for the attachment last handed out. It is drained before the next one is
	 * created so that the socket is positioned at the next header.
	 */
	private DatagramInputStream currentAttachmentStream = null;


	public XMLDataGram(XMLParseTree data)
	{
		// The message works on a new tree built from the given one instead of holding the caller's
		// tree.
		this.data = new XMLParseTree(data);
	}

	public XMLDataGram(XMLScanner scanner) throws Exception
	{
		data = new XMLParseTree();
		// The root name comes from the scanned input here; resetData is not applied.
		data.load(scanner);
	}

	public XMLDataGram()
	{
		resetData();
	}

	public XMLDataGram(String cmd)
	{
		resetData();
		this.setCmd(cmd);
	}

	public void send(Socket dest) throws Exception
	{
		// Attachment names go into the tree before it is serialized, so the receiver learns how
		// many bodies follow and what they are called.
		if (this.outboundAttachments != null) {
			Iterator i = this.outboundAttachments.iterator();
			while (i.hasNext()) {
				SendAttachment attm = (SendAttachment)i.next();
				this.data.addValue("attachment", attm.getFileName());
			}
		}
		
		// OK, send the Gram across
		OutputStream out;
		out = dest.getOutputStream();
		StringBuffer packetString = new StringBuffer();

		this.data.expand(packetString);
        // The header counts UTF-8 bytes, not characters, so a string holding "é" adds 2 to
        // content-length, not 1.
        byte[] bytes = packetString.toString().getBytes("UTF-8");

		if (debug) {
			System.out.println("packetString="+packetString);
			System.out.println("XMLDataGram.send:\n");
			PrintWriter pw = new PrintWriter(System.out,false);
			this.data.prettyPrint(pw,false);
			pw.flush();
		}
		StringBuffer contentLenHeader = new StringBuffer();
		contentLenHeader.append("content-length:");
		contentLenHeader.append(bytes.length);
		contentLenHeader.append('\n');
		out.write(contentLenHeader.toString().getBytes("UTF-8"));
		out.write(bytes);
		// Now send all the attachments.
		if (this.outboundAttachments != null) {
			Iterator i = this.outboundAttachments.iterator();
			while (i.hasNext()) {
				SendAttachment attm = (SendAttachment)i.next();
				if (debug) {
				    System.out.println("Sending attachment for file"+attm.getFileName());
				}
				// Attachments are sent in the order they were added, which is the order of their
				// names in the tree.
				this.sendAttachment(attm, dest);
			}
		}
	}// send

    private void sendAttachment(SendAttachment attachment, Socket sock) throws Exception
	{
		StringBuffer contentLenHeader = new StringBuffer();
		// The header gives the encoded size, not the raw size. The header goes straight to the
		// socket stream and the body through a buffered wrapper around it, so the header reaches
		// the stream first.
		int esize = Base64Codec.encodedLength(attachment.getLength());

		contentLenHeader.append("content-length:");
		contentLenHeader.append(esize);
		contentLenHeader.append('\n');

		OutputStream os = sock.getOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(os);
		os.write(contentLenHeader.toString().getBytes("UTF-8"));
        try {
            Base64Codec.encode(attachment.getStream(),bos);
        } finally {
            attachment.closeStream();
        }
	}

	/**
	 * The message is reset first, so a failed receive leaves a fresh root holding only an error
	 * value and no data from the earlier message. The socket is kept for the attachment bodies
	 * that follow.
	 */
	public void recieve(Socket src) throws IOException
	{
		int nlen=0;

		resetData();
		this.socket = src;
		try {
			DatagramInputStream in = new DatagramInputStream(src);

			XMLScanner2 scanner = new XMLScanner2(in);

			this.data.load(scanner);
			if (debug) {
				System.out.println("XMLDataGram.receive:");
				this.data.prettyPrint(System.out);
			}

			// Each attachment entry's text is queued in tree order, matching the order send wrote
			// the bodies.
			Enumeration enumAtts = this.data.getValues("attachment");

			if (enumAtts != null) {
				inboundAttachments = new Vector();
				while (enumAtts.hasMoreElements()) {
					XMLParseTree tmp = ((XMLParseTree)enumAtts.nextElement());

					inboundAttachments.addElement(tmp.getBuffer());
				}
			}
		}
		catch (XMLException e) {
			resetData();
			this.data.setValue("error", e.getMessage());
		}
	}

	/**
	 * Call this only after recieve. It appends the next attachment name to attName and returns a
	 * stream over that body on the kept socket, after draining whatever the caller left unread of
	 * the previous one. When none remain it clears the state and returns null, and it also returns
	 * null when no attachments were received.
	 */
	public DatagramInputStream getNextAttachmentStream(StringBuffer attName) throws Exception
	{
		if (inboundAttachments != null) {
			if (currentAttachmentStream != null) {
				currentAttachmentStream.emptyStream();
			}

			if (inboundAttachments.size() > 0) {
				attName.append((String)inboundAttachments.elementAt(0));
				inboundAttachments.removeElementAt(0);
				currentAttachmentStream = new DatagramInputStream(this.socket);
				return currentAttachmentStream;
			}

			currentAttachmentStream = null;
			inboundAttachments = null;

		}
		return null;
	}



	/**
	 * This replaces the whole tree, dropping cmd, error and data.
	 */
	private void resetData()
	{
		data = new XMLParseTree();
		data.setKeyword("dataGram");
	}


	public XMLParseTree getData()
	{
		XMLParseTree result;

		// The data child is created on first use, so this never returns null and a read can add an
		// empty data element.
		result = data.getValue("data");
		if (result == null) {
			result = data.newParseTree("data");
		}
		return result;
	}//getData
	public String getCmd() { return data.getStringValue("cmd", ""); }
	/**
	 * A missing error reads as "No Error". hasError tests presence, so an error set to an empty
	 * string still counts.
	 */
	public String getError() { return data.getStringValue("error", "No Error"); }
	public int getErrorCode() { return data.getIntValue("errorCode", 0); }
	public boolean hasError() { return data.getValue("error") != null; }

	public void setCmd(String cmd) { data.setValue("cmd", cmd); }
	public void setData(XMLParseTree pt)
	{
		XMLParseTree dataElement;

		// Any old data child is removed before a child built from pt is added.
		data.remove("data");
		dataElement = data.newParseTree("");
		dataElement.assign(pt);
		// The name is set after assign, so the child is called data whatever keyword assign copied
		// from pt.
		dataElement.setKeyword("data");
	}
	public void setError(String errorMsg) { this.data.setValue("error", errorMsg); }
	
	public void setErrorCode(int errorCode) { this.data.setIntValue("errorCode", errorCode); }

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
        // Starting from the default means bad text also yields the default: "12x" with default 5
        // returns 5. A missing tag returns 5 as well.
        long result = defaultValue;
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
        int result = defaultValue;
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
        // Only the exact text "true" reads as true, so "TRUE" or "1" give false. Values written by
        // setIntValue with a boolean are "1"/"0" and are read with getIntValue.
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
        value = defaultValue;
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
     * The file is checked now, but it is opened only when send runs.
     */
    public void addAttachment(File file) throws Exception
    {
        if ((!file.exists()) || (!file.isFile())) {
            throw new Exception(file.getName() + " does not exist or is not a normal file");
        }
        if (this.outboundAttachments == null) {
            this.outboundAttachments = new ArrayList();
        }
        this.outboundAttachments.add(new SendAttachment(file));
    }

    public void addAttachment(String path, InputStream inStream, int length)
    {
        if (this.outboundAttachments == null) {
            this.outboundAttachments = new ArrayList();
        }
        this.outboundAttachments.add(new SendAttachment(path, inStream, length));
    }
 

}
