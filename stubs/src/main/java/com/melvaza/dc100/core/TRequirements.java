/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.core;

import java.util.Enumeration;
import java.util.Vector;

/** The rulesets of a form template, in template order. */
public class TRequirements {
    private final Vector<TRuleset> rules = new Vector<TRuleset>();

    public void AddRule(TRuleset rule) {
        rules.add(rule);
    }

    public Enumeration GetRules() {
        return rules.elements();
    }
}
