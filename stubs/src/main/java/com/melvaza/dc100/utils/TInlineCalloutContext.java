/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.dc100.utils;

import com.melvaza.ju100.util.TEndUser;
import com.melvaza.sharedutils100.TVPath;

/** Where inline callouts would run; the stand-in runs no callouts and leaves the items as they are. */
public class TInlineCalloutContext {
    public TInlineCalloutContext(TEndUser user, TVPath vpath, String templatePath) {
    }
}
