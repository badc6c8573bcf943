/*
 * Checks XMLParseTree: loading from strings or from either scanner, dotted-path and
 * repeated-element lookup, entity decoding and escaping, round trips through expand, overwriting
 * with setValue, skipping comments and the two prettyPrint modes. The last test runs XMLChecker in
 * a child JVM and checks its exit status for broken, missing and valid files.
 */
package com.melvaza.icm.mtparser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

public class XMLParseTreeTest {

    private static XMLParseTree load(String xml) throws Exception {
        XMLParseTree tree = new XMLParseTree();
        tree.loadXMLString(xml);
        return tree;
    }

    @Test
    public void roundTripKeepsAttributesRepeatsAndEscapes() throws Exception {
        // "&amp;" and "&lt;" are decoded on load, and the attribute k is read with getStringValue
        // just like a child element.
        XMLParseTree tree = load("<r k=\"v&amp;w\"><i>a &lt; b</i><i>two</i><x><y><z>deep</z></y></x></r>");
        assertEquals("r", tree.getKeyword());
        assertEquals("v&w", tree.getStringValue("k"));
        // getValues returns every repeated "i" in document order, while getStringValue("i")
        // returns only the first.
        Enumeration items = tree.getValues("i");
        assertEquals("a < b", ((XMLParseTree) items.nextElement()).getBuffer());
        assertEquals("two", ((XMLParseTree) items.nextElement()).getBuffer());
        assertFalse(items.hasMoreElements());
        // Each dot in "x.y.z" steps one level down the nested children.
        assertEquals("deep", tree.getStringValue("x.y.z"));

        StringBuffer sb = new StringBuffer();
        // expand writes the tree back as XML; reloading it and comparing with equals proves
        // structure and escaped text both survive, so "a < b" parses back unchanged.
        tree.expand(sb);
        XMLParseTree again = load(sb.toString());
        assertTrue(again.equals(tree));
        assertEquals("a < b", again.getStringValue("i"));
    }

    @Test
    public void setValueOnANewDottedPathOverwritesItAfterwards() throws Exception {
        XMLParseTree tree = new XMLParseTree("r");
        tree.setValue("a.b", "one");
        // The second call on the existing path overwrites b rather than adding a sibling, and
        // toString prints the tree with no whitespace.
        tree.setValue("a.b", "two");
        assertEquals("<r><a><b>two</b></a></r>", tree.toString());
    }

    @Test
    public void commentsInsideTheRootAreSkipped() throws Exception {
        // Comments between children and inside text are both dropped, and the two text pieces join
        // to "xy".
        XMLParseTree tree = load("<r><!-- c --><b>x<!-- c -->y</b></r>");
        assertEquals("xy", tree.getStringValue("b"));
    }

    @Test
    public void prettyPrintForDisplayReachesChildren() throws Exception {
        XMLParseTree tree = new XMLParseTree("r");
        tree.setValue("a", "\u00ff");
        StringWriter wire = new StringWriter();
        // With false, the character 0xff is written as the entity "&yumlat;"; with true it stays
        // raw, and matching inside <a> shows that children are printed too.
        tree.prettyPrint(new PrintWriter(wire), false);
        assertTrue(wire.toString().contains("&yumlat;"));
        StringWriter display = new StringWriter();
        tree.prettyPrint(new PrintWriter(display), true);
        assertTrue(display.toString().contains("<a>\u00ff</a>"));
    }

    // the two parses that XMLChecker runs
    private static XMLParseTree check(String xml, boolean scanner2) throws Exception {
        // Builds a tree from UTF-8 bytes through either scanner, as XMLChecker does.
        XMLParseTree tree = new XMLParseTree();
        ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        if (scanner2)
            tree.load(new XMLScanner2(in));
        else
            tree.load(new XMLScanner(in));
        return tree;
    }

    @Test
    public void bothScannersLoadAGoodFileAndRejectABrokenOne() throws Exception {
        String good = "<doc>\n <a n=\"1\">one</a>\n <b/>\n</doc>\n";
        String bad = "<doc>\n <a>one</a>\n <a>two</wrong>\n</doc>\n";
        for (int i = 0; i < 2; i++) {
            boolean scanner2 = i == 1;
            XMLParseTree tree = check(good, scanner2);
            assertEquals("one", tree.getStringValue("a"));
            assertEquals("1", tree.getStringValue("a.n"));
            try {
                check(bad, scanner2);
                fail("broken file parsed");
            } catch (XMLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("3") || e.getLineNumber() == 3);
            }
        }
    }

    private static int xmlChecker(String file) throws Exception {
        // Starts XMLChecker with the same java binary and classpath, merging stderr into stdout.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "com.melvaza.icm.mtparser.XMLChecker", file).redirectErrorStream(true).start();
        // Draining the output before waitFor keeps the child from blocking on a full pipe.
        while (p.getInputStream().read() != -1)
            ;
        return p.waitFor();
    }

    @Test
    public void xmlCheckerExitStatus() throws Exception {
        File xml = File.createTempFile("check", ".xml");
        Files.write(xml.toPath(), "<doc><a>two</wrong></doc>".getBytes("UTF-8"));
        // Exit status is 1 for a broken file and for a missing one, and 0 for a valid file.
        assertEquals(1, xmlChecker(xml.getPath()));
        assertEquals(1, xmlChecker(xml.getPath() + ".missing"));
        Files.write(xml.toPath(), "<doc/>".getBytes("UTF-8"));
        assertEquals(0, xmlChecker(xml.getPath()));
        xml.delete();
    }
}
