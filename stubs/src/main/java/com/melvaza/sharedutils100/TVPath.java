/* Stand-in for the platform's shared utilities: a content-server view path. */
package com.melvaza.sharedutils100;

public class TVPath {
    private final String path;

    public TVPath(String path) {
        this.path = path;
    }

    public String toString() {
        return path;
    }
}
