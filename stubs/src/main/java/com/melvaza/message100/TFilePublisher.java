/* Stand-in for the platform message library: appends each published record to the file it opened. */
package com.melvaza.message100;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TFilePublisher {
    private File file;

    public static TFilePublisher getPublisher() {
        return new TFilePublisher();
    }

    /** Opens (creating its folders) the events file; 0 when it succeeded. */
    public int open(File file, TApplicationInfo info) {
        file.getParentFile().mkdirs();
        try {
            new FileOutputStream(file, true).close();
        } catch (IOException e) {
            return 1;
        }
        this.file = file;
        return 0;
    }

    /** Appends one record: its type, its priority and its data, as a line. */
    public void publish(int type, int priority, byte[] data) {
        if (file == null)
            return;
        try {
            FileOutputStream out = new FileOutputStream(file, true);
            out.write((type + " " + priority + " ").getBytes("UTF-8"));
            out.write(data);
            out.write('\n');
            out.close();
        } catch (IOException e) {
            System.err.println("Cannot publish to " + file + ": " + e.getMessage());
        }
    }

    public void close() {
        file = null;
    }
}
