/* Stand-in for the platform's server utilities: an installed location that is not configured. */
package com.melvaza.serverutils100.utild;

public class UtildClientException extends Exception {
    public UtildClientException(String msg) {
        super(msg);
    }
}
