/*
 * Holds a regular expression together with a language and an encoding, and converts them to and
 * from an encRegex parse-tree element; the copy constructor copies the three string references.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;

public class Encregex
{
    private String    regex;
    private String    lang;
    private String    enc;

    public Encregex ()
    {
    }

    public Encregex (Encregex src)
    {
        regex = src.regex;
        lang = src.lang;
        enc = src.enc;
    }

    public void setRegex (String r)
    {
        regex = r;
    }

    public void setLanguage(String l)
    {
        lang = l;
    }

    public void setEncoding(String e)
    {
        enc = e;
    }

    public String getRegex ()
    {
        return regex;
    }

    public String getLang ()
    {
        return lang;
    }

    public String getEnc ()
    {
        return enc;
    }

    public void    fromParseTree (XMLParseTree pt)
    {
        regex = pt.getStringValue("regex");
        lang = pt.getStringValue("lang");
        enc = pt.getStringValue("enc");
    }

    /**
     * Writes only non-null fields, so a null field is simply absent after a round trip. regex is
     * flagged with setAttribute(true), while lang and enc are written as plain child elements.
     */
    public void    toParseTree (XMLParseTree pt)
    {
        pt.setKeyword("encRegex");

        if (regex != null)
        {
            XMLParseTree    regexPT = pt.newParseTree("regex");
            regexPT.setBuffer(regex);
            regexPT.setAttribute(true);
        }

        if (lang != null)
        {
            XMLParseTree    lPT = pt.newParseTree("lang");
            lPT.setBuffer(lang);
        }

        if (enc != null)
        {
            XMLParseTree    encPT = pt.newParseTree("enc");
            encPT.setBuffer(enc);
        }
    }
}
