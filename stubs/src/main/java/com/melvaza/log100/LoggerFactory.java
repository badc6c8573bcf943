/* Stand-in for the platform logging library: loggers that write to standard error. */
package com.melvaza.log100;

public class LoggerFactory {
    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
