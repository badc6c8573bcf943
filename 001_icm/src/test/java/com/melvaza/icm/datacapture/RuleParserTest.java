/*
 * Checks that RuleParser returns the tagger name and the unconditional rules, plus the rules of
 * the first condition whose vpath-regex matches the given path.
 */
package com.melvaza.icm.datacapture;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

public class RuleParserTest {
    /**
     * One unconditional rule and two conditions; the sample paths below hit the first, the second
     * or neither.
     */
    private static final String RULES = "<connection><tagger><name>mt</name></tagger><rule><name>always</name></rule>"
            + "<cond><vpath-regex>\\.doc$</vpath-regex><rule><name>word</name></rule></cond>"
            + "<cond><vpath-regex>report</vpath-regex><rule><name>reports</name></rule></cond></connection>";

    @Test
    public void rulesOfTheFirstMatchingCondition() throws Exception {
        // This path matches both regexes, in upper case for the first, yet only the first
        // condition's rule is added.
        RuleParser doc = new RuleParser(RULES, "/wa/report.DOC");
        assertEquals("[always, word]", doc.getRules().toString());
        assertEquals("mt", doc.getTagger());
        assertEquals("[always, reports]", new RuleParser(new StringReader(RULES), "/wa/report.txt").getRules().toString());
        // No condition matches, so only the unconditional rule is left.
        assertEquals("[always]", new RuleParser(RULES, "/wa/notes").getRules().toString());
    }
}
