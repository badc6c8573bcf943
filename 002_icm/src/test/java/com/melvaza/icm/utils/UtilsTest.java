/*
 * Checks the byte codecs and small helpers. Base64Codec and AsciiEncodeChunker with AsciiEncoder
 * must round-trip the same awkward bytes, and the chunker must give the same chunk from a stream
 * or a file path and close the file afterwards. VariableExpand, FileNameMaker and Descriptor get
 * small checks of expansion, path joining and UID updates.
 */
package com.melvaza.icm.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import com.melvaza.icm.StandIn;
import com.melvaza.icm.mtparser.Descriptor;
import com.melvaza.icm.mtparser.XMLParseTree;

public class UtilsTest {
    /**
     * Covers zero, a control byte, letters, the 0x7f/0x80 boundary, 0xff, a newline and '='.
     */
    private static final byte[] BYTES = new byte[] { 0, 1, 'a', 'Z', (byte) 0x7f, (byte) 0x80, (byte) 0xff, '\n', '=' };

    @Test
    public void base64RoundTrip() throws Exception {
        // Prefixes of length 1 to 9 hit each remainder of len mod 3 three times, so every tail
        // case of the encoder is tested.
        for (int len = 1; len <= BYTES.length; len++) {
            byte[] in = new byte[len];
            System.arraycopy(BYTES, 0, in, 0, len);
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            Base64Codec.encode(new ByteArrayInputStream(in), encoded);
            // encodedLength must predict the exact output size, not an upper bound.
            assertEquals(Base64Codec.encodedLength(len), encoded.size());
            ByteArrayOutputStream decoded = new ByteArrayOutputStream();
            Base64Codec.decode(encoded.toByteArray(), decoded);
            assertArrayEquals(in, decoded.toByteArray());
        }
    }

    @Test
    public void asciiEncodeChunkerRoundTrip() throws Exception {
        // With the default size all 9 bytes fit in one chunk, so nothing is left after the first
        // buffer.
        AsciiEncodeChunker chunker = new AsciiEncodeChunker(new ByteArrayInputStream(BYTES));
        String chunk = chunker.nextBuffer();
        assertFalse(chunker.hasMoreElements());
        assertTrue(chunk.startsWith(AsciiEncoder.ENCODE_ID));
        StringBuffer out = new StringBuffer();
        AsciiEncoder.decode(chunk, out);
        assertEquals(BYTES.length, out.length());
        // Each decoded char's low byte must equal the original byte, including 0x80 and 0xff.
        for (int i = 0; i < BYTES.length; i++)
            assertEquals(BYTES[i] & 0xff, out.charAt(i) & 0xff);

        AsciiEncodeChunker cut = new AsciiEncodeChunker(new ByteArrayInputStream(BYTES), 3);
        // With a chunk size of 3, the buffer is ENCODE_ID plus 6 characters, two per byte, and
        // totalChunked counts the 3 bytes consumed.
        assertEquals(AsciiEncoder.ENCODE_ID.length() + 6, cut.nextBuffer().length());
        assertEquals(3, cut.totalChunked());

        File file = File.createTempFile("chunks", ".bin");
        java.nio.file.Files.write(file.toPath(), BYTES);
        // Open-file counts taken before and after show that once hasMoreElements turns false the
        // chunker has closed the file.
        int open = StandIn.openFiles();
        AsciiEncodeChunker fromFile = new AsciiEncodeChunker(file.getPath());
        // Reading from a path must give exactly the chunk the stream gave.
        assertEquals(chunk, fromFile.nextBuffer());
        assertFalse(fromFile.hasMoreElements());
        assertEquals(open, StandIn.openFiles());
        file.delete();
    }

    @Test
    public void variableExpand() throws Exception {
        VariableExpand expand = new VariableExpand();
        expand.addVariable("name", "doc");
        // A callback supplies a value when it is expanded instead of storing it up front.
        expand.addVariableCallback("id", new VariableExpandCB() {
            public String deriveVariable(String variable) { return "7"; }
        });
        // Both forms expand in one string: "row %name% #%id%" gives "row doc #7".
        assertEquals("row doc #7", expand.expandString("row %name% #%id%"));
        try {
            // An unknown variable throws, with its name in the message.
            expand.expandString("%missing%");
            fail("unknown variable expanded");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("missing"));
        }
    }

    @Test
    public void fileNameMaker() {
        // The base already ends in a separator, and the result shows no doubled separator;
        // extension returns "cfg" without the dot.
        FileNameMaker maker = new FileNameMaker("base" + File.separator);
        maker.appendFileName("dir");
        maker.appendFileName("file.cfg");
        assertEquals("base" + File.separator + "dir" + File.separator + "file.cfg", maker.toString());
        assertEquals("cfg", maker.extension());
        assertFalse(maker.exists());
    }

    @Test
    public void descriptorWritesItsNewUid() throws Exception {
        Descriptor d = new Descriptor();
        d.setUidString("places::1");
        // Reading the UID between the two sets must not stop the second set from taking effect.
        d.getUidString();
        d.setUidString("places::2");
        assertEquals("places::2", d.getUidString());
    }
}
