/*
 * Static text helpers that share no state: reading a whole file or Reader into a String, finding a
 * file name in the directories listed in the PATH environment variable, and blanking out certain
 * punctuation characters.
 */
package com.melvaza.icm.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.StringTokenizer;

public class Utils
{
    /**
     * Sizes the buffer from the file's length in bytes, then reads characters until the buffer is
     * full or the stream ends. The count of characters read bounds the returned String, so unused
     * slots are dropped. For example, a 6-byte file that decodes to 4 characters gives len 6,
     * stops at -1 after 4 reads, and returns 4 characters.
     */
    public static String readFile(String fileName) throws Exception
    {
        File file = new File(fileName);
        int len = (int) file.length();
        char buf[] = new char[len];

        FileReader rdr = new FileReader(fileName);
        BufferedReader brdr = new BufferedReader(rdr);

        // the file length is in bytes, so fewer characters may be read
        int count = 0;
        try
        {
            for (int i=0; i<len; i++)
            {
                int c = brdr.read();
                if (c == -1)
                    break;
                buf[i] = (char) c;
                count++;
            }
        }
        finally
        {
            // Closing is done in finally so the file is released even when a read throws.
            brdr.close();
            rdr.close();
        }

        String result = new String(buf, 0, count);
        return result;
    }

    /**
     * Splits PATH on the platform's path separator and tries each directory in order. It returns
     * the canonical path of the first directory entry named fileName that exists, or null when
     * none does, and prints its progress to standard output. For example, with PATH
     * "/usr/bin:/bin" and fileName "ls", it checks /usr/bin/ls before /bin/ls.
     */
    public static String findInPath(String fileName) throws Exception
    {
        System.out.println("Utils.findInPath fileName=" + fileName);
        JEnvironment env = new JEnvironment();
        String path = env.getEnvironmentVariable("PATH");
        File f = null;
        StringTokenizer tokenizer = new StringTokenizer(path, File.pathSeparator);
        while (tokenizer.hasMoreElements())
        {
        	String subpath = tokenizer.nextToken();
        	f = new File(subpath, fileName);
        	if (f.exists()){
        		String result = f.getCanonicalPath();
        		System.out.println("----> got it, " + result);
        		return result;
        	}
        }
        System.out.println("----> " + fileName + " not found in path");
        // if it was there then we would have returned in the above test
        return null;
    }


    /**
     * Reads one character at a time until -1 and leaves the reader open, so the caller must close
     * it.
     */
    public static String readStream(Reader reader) throws Exception
    {
        StringBuffer result = new StringBuffer();
        BufferedReader br = new BufferedReader(reader);
        while (true)
        {
            int c = br.read();
            if (c == -1)
                break;
            result.append((char) c);
        }
        return result.toString();
    }


    /**
     * Each of the nine listed characters becomes a space, and all other characters pass through,
     * so the length is unchanged. For example, "a.b/c" becomes "a b c". A null input throws
     * NullPointerException from toCharArray.
     */
    public static String cleanseJavaScript(String inString)
    {
        char elements[] = inString.toCharArray();
        
        StringBuffer result = new StringBuffer();
        for (int i=0; i<elements.length; i++) 
        {
            char c = elements[i];
            switch (c)
            {
                case '/':
                case '\\':
                case '\'':
                case '"':
                case '.':
                case ':':
                case '-':
                case '+':
                case '%':
                    c = ' ';    // Replace with a space
                    break;
            }
            result.append(c);
        }
        return result.toString();
    }
}
