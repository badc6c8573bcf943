/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.filesys;

import java.io.*;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.*;
import java.util.regex.Pattern;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameSizePair;

/**
 * A plain file of the store. Its extended attributes are kept beside it in FILE.eas (one
 * URL-encoded name=value a line) and its lock owner in FILE.lock. Readable and writable follow
 * the file's owner permission bits.
 */
public class CSSimpleFile extends CSFile {
    private final CSClient client;
    private final File file;

    public CSSimpleFile(CSClient client, File file, CSVPath vpath) {
        super(vpath);
        this.client = client;
        this.file = file;
    }

    private boolean has(PosixFilePermission p) {
        try {
            return Files.getPosixFilePermissions(file.toPath()).contains(p);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isReadable() {
        return has(PosixFilePermission.OWNER_READ);
    }

    public boolean isWritable() {
        return has(PosixFilePermission.OWNER_WRITE);
    }

    public long getSize() {
        return file.length();
    }

    public InputStream getInputStream(boolean lock) throws CSException {
        if (!isReadable())
            throw new CSAuthorizationException("Permission denied: " + vpath);
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new CSException(e.getMessage());
        }
    }

    // ---- extended attributes -------------------------------------------------------------

    private File eaFile() {
        return new File(file.getPath() + ".eas");
    }

    private LinkedHashMap<String, String> readEAs() throws CSException {
        LinkedHashMap<String, String> eas = new LinkedHashMap<String, String>();
        if (!eaFile().exists())
            return eas;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(eaFile()), "UTF-8"));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    int eq = line.indexOf('=');
                    if (eq > 0)
                        eas.put(URLDecoder.decode(line.substring(0, eq), "UTF-8"), URLDecoder.decode(line.substring(eq + 1), "UTF-8"));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new CSException(e.getMessage());
        }
        return eas;
    }

    private void writeEAs(Map<String, String> eas) throws CSException {
        if (!isWritable())
            throw new CSAuthorizationException("Permission denied: " + vpath);
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(eaFile()), "UTF-8");
            for (Map.Entry<String, String> e : eas.entrySet())
                out.write(URLEncoder.encode(e.getKey(), "UTF-8") + "=" + URLEncoder.encode(e.getValue(), "UTF-8") + "\n");
            out.close();
        } catch (IOException e) {
            throw new CSException(e.getMessage());
        }
    }

    /** The attributes with the given names that exist, in the order asked; all of them for null. */
    public CSExtendedAttribute[] getExtendedAttributes(String[] names) throws CSException {
        Map<String, String> eas = readEAs();
        List<CSExtendedAttribute> list = new ArrayList<CSExtendedAttribute>();
        for (String name : names == null ? eas.keySet().toArray(new String[0]) : names)
            if (eas.containsKey(name))
                list.add(new CSExtendedAttribute(name, eas.get(name)));
        return list.toArray(new CSExtendedAttribute[list.size()]);
    }

    public CSNameSizePair[] getExtendedAttributeNames(String regex) throws CSException {
        List<CSNameSizePair> list = new ArrayList<CSNameSizePair>();
        for (Map.Entry<String, String> e : readEAs().entrySet())
            if (regex == null || Pattern.compile(regex).matcher(e.getKey()).find())
                list.add(new CSNameSizePair(e.getKey(), e.getValue().length()));
        return list.toArray(new CSNameSizePair[list.size()]);
    }

    public void setExtendedAttributes(CSExtendedAttribute[] attributes) throws CSException {
        LinkedHashMap<String, String> eas = readEAs();
        for (CSExtendedAttribute a : attributes)
            eas.put(a.getName(), a.getValue() == null ? "" : a.getValue());
        writeEAs(eas);
    }

    public void deleteExtendedAttributes(String[] names) throws CSException {
        LinkedHashMap<String, String> eas = readEAs();
        for (String name : names)
            eas.remove(name);
        writeEAs(eas);
    }

    // ---- locks ---------------------------------------------------------------------------

    private File lockFile() {
        return new File(file.getPath() + ".lock");
    }

    public boolean isLocked() {
        return lockFile().exists();
    }

    public CSUser getLockOwner() throws CSException {
        if (!isLocked())
            return null;
        try {
            return new CSUser(new String(Files.readAllBytes(lockFile().toPath()), "UTF-8").trim(), null);
        } catch (IOException e) {
            throw new CSException(e.getMessage());
        }
    }

    public void lock(String comment) throws CSException {
        CSUser owner = getLockOwner();
        if (owner != null && !owner.equals(client.getCurrentUser()))
            throw new CSException(vpath + " is locked by " + owner.getName());
        if (!isWritable())
            throw new CSAuthorizationException("Permission denied: " + vpath);
        try {
            Files.write(lockFile().toPath(), client.getCurrentUser().getName().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new CSException(e.getMessage());
        }
    }
}
