package com.melvaza.icm;

import java.io.File;
import java.io.FileWriter;

import stubs.MetaTaggerServer;

/** Starts the server stand-in on a free port, its admin side on MTADMIN_PORT. */
public class StandIn {
    public static File data() {
        // new File(null) throws NullPointerException, so the stubs.data property must be set.
        return new File(System.getProperty("stubs.data"));
    }

    public static MetaTaggerServer start(MetaTaggerServer server) throws Exception {
        // Port 0 lets the server take any free port. Integer.parseInt fails if MTADMIN_PORT is
        // unset.
        return server.start(0, Integer.parseInt(System.getenv("MTADMIN_PORT")));
    }

    public static MetaTaggerServer start() throws Exception {
        return start(new MetaTaggerServer(data()));
    }

    /** The file handles this process holds open. */
    public static int openFiles() {
        // Works on Linux only: list() returns null where /proc/self/fd does not exist.
        return new File("/proc/self/fd").list().length;
    }

    public static File write(File file, String text) throws Exception {
        // Creates missing parent directories. FileWriter writes in the platform default charset.
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return file;
    }
}
