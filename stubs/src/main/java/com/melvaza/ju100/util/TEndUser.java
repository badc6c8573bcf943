/* Stand-in for the forms framework (see com.melvaza.dc100.utils.TDCOBuilder for the template grammar). */
package com.melvaza.ju100.util;

/** The user a form is built for; the stand-in models no per-user rules, so it keeps nothing. */
public class TEndUser {
    public TEndUser(String name, String role) {
    }
}
