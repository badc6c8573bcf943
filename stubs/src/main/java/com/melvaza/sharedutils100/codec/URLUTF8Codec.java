/* Stand-in for the platform's shared utilities: URL encoding of UTF-8 text. */
package com.melvaza.sharedutils100.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUTF8Codec {
    public static String encodeString(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
