/* Stand-in for the platform logging library: loggers that write to standard error. */
package com.melvaza.log100;

public class Logger {
    private final String name;

    public Logger(String name) {
        this.name = name;
    }

    public void error(Object msg) {
        System.err.println("ERROR " + name + ": " + msg);
    }

    public void debug(Object msg) {
        System.err.println("DEBUG " + name + ": " + msg);
    }
}
