/*
 * Reads an XML rule document and collects, for one virtual path, the names of the rules that apply
 * and the name of the tagger. getRules takes rule names from every rule element, the tagger name
 * from the first tagger element, then tests each cond element's vpath-regex against the path. Only
 * the first matching condition's sub-elements are gathered into a temporary tree and processed the
 * same way, so its rules are appended and its tagger replaces the one found before.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.mtparser.XMLScanner;

import org.apache.commons.io.FilenameUtils;
import org.apache.oro.text.perl.Perl5Util;

/**
 * utility class for parsing connection rules
 */
public class RuleParser {
    /**
     * Rule names in the order they are found, including those added by matching conditions.
     */
    java.util.Vector rules;
    /**
     * Null until a tagger element is seen; a later matching condition with its own tagger
     * overrides it.
     */
    String tagger;
    String vpath;
    XMLParseTree ruleTree;

    public RuleParser(java.lang.String rule, String vpath)
    throws Exception {

        ruleTree = new XMLParseTree();
        ruleTree.loadXMLString(rule);
        this.vpath = vpath;
        rules = new java.util.Vector();
        getRules(ruleTree, vpath);
    }

    public RuleParser(java.io.Reader reader, String vpath)
    throws Exception {

        XMLScanner scanner = new XMLScanner(reader);

        ruleTree = new XMLParseTree();
        ruleTree.load(scanner);
        rules = new java.util.Vector();
        getRules(ruleTree, vpath);
    }

    public java.util.Vector getRules() {
        return rules;
    }

    public String getTagger() {
        return tagger;
    }

    public void getRules(XMLParseTree pt, String vpath)
    throws Exception {
        java.util.Enumeration tmpRules = pt.getValues("rule");

        if (tmpRules != null) {
            while (tmpRules.hasMoreElements()) {
                XMLParseTree tmpPT = (XMLParseTree) tmpRules.nextElement();
                String name = tmpPT.getStringValue("name");
                rules.add(name);
            }
        }

        java.util.Enumeration tmpConnector = pt.getValues("tagger");

        if (tmpConnector != null) {
            if (tmpConnector.hasMoreElements()) {
                XMLParseTree tmpPT = (XMLParseTree) tmpConnector.nextElement();
                String name = tmpPT.getStringValue("name");
                tagger = name;
            }
        }

        java.util.Enumeration tmpConds = pt.getValues("cond");

        if (tmpConds != null) {
            while (tmpConds.hasMoreElements()) {
                XMLParseTree tmpPT = (XMLParseTree) tmpConds.nextElement();
                // The pattern is wrapped in slashes because Perl5Util expects Perl-style delimited
                // expressions.
                String regex = "/" + tmpPT.getStringValue("vpath-regex") + "/";

                if (checkVPathRegex(regex, vpath)) {
                    // Gathers the condition's children under a synthetic root so the recursive
                    // call reads them like top-level elements, which lets nested conditions work
                    // too.
                    XMLParseTree subTree = new XMLParseTree("tmp");
                    java.util.Enumeration subElements = tmpPT.getSubNodes();

                    while (subElements.hasMoreElements()) {
                        XMLParseTree subNode = (XMLParseTree) subElements.nextElement();
                        subTree.addSubElement(subNode);
                    }

                    getRules(subTree, vpath);
                    // only the first matching condition applies
                    break;
                }
            }
        }
    }

    public boolean checkVPathRegex(String regex, String vpath) {
        boolean result = false;
        String extension = FilenameUtils.getExtension(vpath);
        // Only the extension's case varies: docs/report.Pdf is tried as docs/report.pdf and as
        // docs/report.PDF. FilenameUtils returns an empty extension for a name with no dot, so
        // both forms then equal the path.
        String lcVpath = vpath.substring(0, vpath.length() - extension.length()).concat(extension.toLowerCase());
        String ucVpath = vpath.substring(0, vpath.length() - extension.length()).concat(extension.toUpperCase());
        if(expcheck(regex, lcVpath) || expcheck(regex, ucVpath)){
            result = true;
        }

        return result;
    }

    public boolean expcheck(String regex, String value){
        // A null pattern or value is treated as a non-match rather than an error.
        if(regex != null && value != null){
            Perl5Util perlregex = new Perl5Util();
            return perlregex.match(regex, value);
        }
        return false;
    }
}
