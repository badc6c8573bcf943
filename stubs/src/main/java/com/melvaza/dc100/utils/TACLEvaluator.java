/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.utils;

import com.melvaza.dc100.core.TRequirements;
import com.melvaza.ju100.util.TEndUser;

/** Evaluates a template's access control lists; the stand-in models no ACLs and leaves every item visible. */
public class TACLEvaluator {
    public TACLEvaluator(TEndUser user) {
    }

    public void Evaluate(TRequirements req) {
    }
}
