/*
 * Escapes a string for HTML output by scanning it one char at a time. It replaces &, <, > and the
 * double quote with named entities, and any char above 127 with a decimal numeric entity.
 */
package com.melvaza.icm.utils;

//-----------------------------------------------------------------------------
// Escapes text for an HTML page: the markup characters and every character
// above 127 become entities
public class UnicodeHtmlEscape {
    public static String unicodeToHtmlEscape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    // This works per UTF-16 char, so a character outside the BMP becomes two
                    // numeric entities, one per surrogate. For example, é (233) becomes &#233;.
                    if (c > 127) {
                        sb.append("&#").append((int) c).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
