/*
 * Keeps a file's whole content in memory as a UTF-8 string and rereads it whenever its
 * modification time differs from the one recorded at the last read, checked on each getReader or
 * getContent call.
 */
package com.melvaza.icm.datacapture;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;

/**
 * A file with a local in-memory cache of the entire contents. Reloads the
 * contents when the file's modification time changes.
 */

public class CachedFile 
{
	File file;
	String cached_content;
	long modified;
	String filepath;
	public CachedFile(String fn) throws Exception {
		filepath = fn;
		readFile(filepath);
	}
	
	public void readFile(String fn) throws Exception {
		byte[] rafdata;
		file = new File(fn);
		if (!file.exists()) {
			throw new Exception ("Cannot Find "+fn);
		}
		RandomAccessFile raf = new RandomAccessFile(file,"r");
		rafdata = new byte[(int)raf.length()];
		raf.read(rafdata);
		raf.close();
		cached_content = new String(rafdata,"UTF-8");
		modified = file.lastModified();
	}
	
	public Reader getReader() throws Exception {
		update();
		return new StringReader(cached_content);
	}
	
	public void update() throws Exception {
		// Any change triggers a reload, including a file deleted since the last read (lastModified
		// then returns 0), in which case readFile throws.
		if (modified != file.lastModified()) {
			readFile(filepath);
		}
	}
	
	public String getContent() throws Exception {
		update();
		return cached_content;
	}
	
	public static void main(String[] args) {
		try {
		CachedFile cf = new CachedFile(args[0]);
		// Polls every three seconds until the first exception.
		while (true) {
			Thread.sleep(3000);
			cf.getContent();
		}
		
		} catch (Exception x) {
			System.out.println(x.toString());
		}
	}
	
}
