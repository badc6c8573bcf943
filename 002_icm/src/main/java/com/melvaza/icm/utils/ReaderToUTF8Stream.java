/*
 * Turns a Reader into an InputStream of UTF-8 bytes. It encodes one character, or one surrogate
 * pair, at a time and then hands out that character's bytes singly.
 */
package com.melvaza.icm.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

//-----------------------------------------------------------------------------
// An InputStream that yields a Reader's characters as UTF-8 bytes
public class ReaderToUTF8Stream extends InputStream {
    private Reader in;
    /**
     * Holds the bytes of the current encoded character that are still unread from pos onward. It
     * starts empty, so the first read fetches a character.
     */
    private byte[] pending = new byte[0];
    private int pos = 0;

    public ReaderToUTF8Stream(Reader in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (pos == pending.length) {
            int c = in.read();
            if (c == -1) {
                return -1;
            }
            StringBuffer sb = new StringBuffer();
            sb.append((char) c);
            // The low half is read together with its high surrogate, so a valid pair becomes its
            // single four-byte UTF-8 sequence instead of two separately encoded halves.
            if (Character.isHighSurrogate((char) c)) {
                int low = in.read();
                if (low != -1) {
                    sb.append((char) low);
                }
            }
            pending = sb.toString().getBytes("UTF-8");
            pos = 0;
        }
        // Masking gives 0..255. A byte such as 0xC3 returns 195 rather than a negative value that
        // a caller could take for end of stream.
        return pending[pos++] & 0xff;
    }

    public void close() throws IOException {
        in.close();
    }
}
