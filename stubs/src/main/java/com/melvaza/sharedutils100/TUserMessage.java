/* Stand-in for the platform's shared utilities: a user message by key, bundle and arguments. */
package com.melvaza.sharedutils100;

import java.util.Arrays;

public class TUserMessage {
    private final String key;
    private final String bundle;
    private final String[] args;

    public TUserMessage(String key, String bundle, String[] args) {
        this.key = key;
        this.bundle = bundle;
        this.args = args;
    }

    public String toString() {
        return bundle + ":" + key + (args == null ? "" : " " + Arrays.asList(args));
    }
}
