/*
 * Copies a base file once for every three-digit combination of the given permission digits and
 * applies each combination with chmod, giving test files whose names and modes carry those
 * permissions. Copying and chmod run as external cp and chmod commands through exec.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.icm.utils.FileUtility;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CreateTestFiles {
    CreateTestFiles (String baseFile) {}

    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("USAGE: CreateTestFiles baseFile permissions");
            System.exit(1);
        }
        try {
            String fileName = args[0];
            String permissions = args[1];
            checkPermissionString(permissions);
            FileUtility fu = new FileUtility(fileName);
            String fp = fu.getFilePart();
            String ext = fu.getExtension();
            CreateTestFiles ctf = new CreateTestFiles("test");
            Enumeration e = ctf.permuteV(permissions,3);
            int i = 1;
            String perm;
            while (e.hasMoreElements()) {
                perm = (String) e.nextElement();
                System.out.println(i + ". " + perm);
                // The combination is placed between the file part and the extension that
                // FileUtility reports.
                String newName = fp + perm + '.' + ext;
                String cmd1 = "cp " + fileName + " " + newName;
                exec(cmd1);
                String cmd2 = "chmod " + perm + " " + newName;
                exec(cmd2);
                i++;
            }
        } catch( Exception e) {
            System.out.println("Exception: " + e.getMessage());
        }
        System.exit(0);
    }
    
    /**
     * Runs command without a shell, split on whitespace by Runtime.exec, and treats any non-blank
     * output read from standard error as failure; otherwise it returns the trimmed standard output
     * read into the same buffer.
     */
    public static String exec(String command) throws Exception {
        Runtime rt = Runtime.getRuntime();
        Process p = rt.exec(command);
        InputStream err = p.getErrorStream();
        InputStream in = p.getInputStream();
        byte[] bytes = new byte[1024];
        err.read(bytes);
        String str = new String(bytes);
        str = str.trim();
        if (str.length() > 0) {
            throw new Exception("Cannot exec command [" + command + "]: " + str);
        }
        in.read(bytes);
        p.destroy();
        str = new String(bytes);
        str = str.trim();
        return str;
    }

    /**
     * Each character must parse as a digit, else NumberFormatException, and no digit may repeat;
     * e.g. 755 fails and 754 passes.
     */
    private static void checkPermissionString(String permissions) throws Exception {
        Hashtable h = new Hashtable();
        char c;
        String cS;
        for (int i = permissions.length()-1; i>=0; i--) {
            c = permissions.charAt(i);
            cS = "" + c;
            Integer.parseInt(cS);
            if (h.get(cS) != null) {
                throw new Exception("Permissions digits must be unique.");
            }
            h.put(cS,"");
        }
    }


    /**
     * Applies permute3 len times, so each result has len characters and there are s.length() to
     * the power len results, repeats allowed.
     */
    private Enumeration permuteV (String s, int len) {
        Vector perms = new Vector();
        for (int i = 0; i < len; i++)
        perms = permute3(s,perms);
        return perms.elements();
    }
    
    private Vector permute3 (String s, Vector v) {
        Vector out = new Vector();
        int len = v.size();
        String str;
        char c;
        // The first pass seeds one string per character. Later passes append each character to
        // every earlier string: for 75 the second pass gives 57, 77, 55, 75, and a third gives
        // eight strings.
        if (len == 0) {
            for (int i = 0; i < s.length(); i++) {
                c = s.charAt(i);
                out.addElement(""+c);
            }
        } else {
            for (int i = 0; i < s.length(); i++) {
                c = s.charAt(i);
                for (int j = len-1; j >= 0; j--) {
                    str = (String) v.elementAt(j);
                    str = str + c;
                    out.addElement(str);
                }
            }
        }
        return out;
    }
}
