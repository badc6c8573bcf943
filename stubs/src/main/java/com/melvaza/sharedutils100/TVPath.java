/* Stand-in for the platform's shared utilities: a content-server view path. */
package com.melvaza.sharedutils100;

/** Only handed on to the callout context, which runs no callouts, so it keeps nothing. */
public class TVPath {
    public TVPath(String path) {
    }
}
