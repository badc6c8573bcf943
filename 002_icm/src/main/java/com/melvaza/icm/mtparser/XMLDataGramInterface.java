/*
 * Operations shared by both message classes: send and receive over a socket, a command, an error
 * text and code, typed values under a data child, printing, and attachments. Callers written
 * against this type can use either wire format. Not every format supports the attachment
 * operations.
 */
package com.melvaza.icm.mtparser;

import com.melvaza.icm.utils.DatagramInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public interface XMLDataGramInterface
{
	public void send(Socket dest) throws Exception;
	/**
	 * Both shown classes discard the message held before and record a parse failure as an error
	 * value instead of throwing it.
	 */
	public void recieve(Socket src) throws IOException;
	/**
	 * The name is appended to attName. null means no attachment remains, and a format without
	 * attachments may throw instead.
	 */
	public DatagramInputStream getNextAttachmentStream(StringBuffer attName) throws Exception;
	public XMLParseTree getData();
	public String getCmd();
	public String getError();
	public int getErrorCode();
	public boolean hasError();
	public void setCmd(String cmd);
	public void setData(XMLParseTree pt);
	public void setError(String errorMsg);
	public void setErrorCode(int errorCode);
    public void setStringValue(String tag, String value);
    public void setIntValue(String tag, int value);
    public void setIntValue(String tag, boolean value);
    public long getInt64Value(String tag, long defaultValue);
    public void setInt64Value(String tag, long value);
    public int getIntValue(String tag, int defaultValue);
    public String getStringValue(String tag, String defaultValue);
    public String getStringValue(String tag);
    public void prettyPrint(PrintWriter out);
    public void setBooleanValue(String tag, boolean value);
    public boolean getBooleanValue(String tag, boolean def);
    public void setLongValue(String tag, long value);
    public long getLongValue(String tag, long defaultValue);
    public void setParseTreeValue(String tag, XMLParseTree src);
    public XMLParseTree getParseTreeValue(String tag);
    public void setDebug(boolean debug);
	public void addAttachment(File file) throws Exception;
	public void addAttachment(String path, InputStream inStream, int length);

}
