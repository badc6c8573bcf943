package com.melvaza.icm.mtparser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melvaza.icm.utils.DatagramInputStream;

public class XMLDataGramTest {
    private ServerSocket server;
    private Socket client;
    private Socket peer;

    @Before
    public void connect() throws Exception {
        server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        client = new Socket(server.getInetAddress(), server.getLocalPort());
        peer = server.accept();
    }

    @After
    public void close() throws Exception {
        client.close();
        peer.close();
        server.close();
    }

    @Test
    public void datagramWithAttachmentCrossesASocket() throws Exception {
        XMLDataGram request = new XMLDataGram("process_content");
        request.setStringValue("title", "Fish & <Chips>");
        XMLParseTree attr = new XMLParseTree("tagged");
        attr.attribute("k", "v&w \"q\"");
        request.setParseTreeValue("tagged", attr);
        byte[] body = "binary \u0001\u00ff body".getBytes("ISO-8859-1");
        request.addAttachment("doc.txt", new ByteArrayInputStream(body), body.length);
        request.send(client);

        XMLDataGram received = new XMLDataGram();
        received.recieve(peer);
        assertFalse(received.getError(), received.hasError());
        assertEquals("process_content", received.getCmd());
        assertEquals("Fish & <Chips>", received.getStringValue("title"));
        assertEquals("v&w \"q\"", received.getParseTreeValue("tagged").getStringValue("k"));

        StringBuffer name = new StringBuffer();
        DatagramInputStream att = received.getNextAttachmentStream(name);
        assertEquals("doc.txt", name.toString());
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        com.melvaza.icm.utils.Base64Codec.decode(att, decoded);
        assertArrayEquals(body, decoded.toByteArray());
        assertNull(received.getNextAttachmentStream(new StringBuffer()));
    }

    @Test
    public void headerWithSpaceAndCarriageReturnAndAShortBody() throws Exception {
        peer.getOutputStream().write("content-length: 10\r\nabc".getBytes("UTF-8"));
        peer.shutdownOutput();
        DatagramInputStream in = new DatagramInputStream(client);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read())
            body.write(c);
        assertEquals("abc", body.toString("UTF-8"));
    }

    @Test
    public void newProtocolDatagramKeepsItsCommand() throws Exception {
        XMLDataGram2 request = new XMLDataGram2("new_protocol");
        request.setStringValue("version", "2");
        request.send(client);

        XMLDataGram2 received = new XMLDataGram2();
        received.recieve(peer);
        assertEquals("new_protocol", received.getCmd());
        assertEquals("2", received.getData().getStringValue("version"));
    }
}
