/*
 * Command-line harness that exercises CSsdkAdaptor against two content-store files and prints each
 * call's time in milliseconds. After initialize and authenticate, it copies metadata from the
 * first file to the second, copies and then deletes extended attributes, deletes the second file's
 * metadata, checks isMetatagged between these steps, and times fifty 1000-byte reads from the
 * first file. All steps share one try block, so the first exception ends the run and is printed
 * with its stack trace.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.icm.mtparser.Metadata;

import java.io.InputStream;
import java.util.ArrayList;

class TestCSsdkAdaptor
{
    public static void main(String []args)
    {
        String user=null,passwd=null,role=null,fileName2=null,fileName1=null;
            
        // Exactly six arguments are needed. args[0] holds the flag shown in the usage text and is
        // not read; 1 to 3 are the credentials, 4 and 5 the source and target paths. The password
        // is masked when echoed.
        if (args.length==6)
        {
            user=args[1];
            passwd=args[2];
            role=args[3];
            
            fileName1=args[4];
            fileName2=args[5];
            
            System.out.println("User=["+user+"] \npasswd=[****]\n"+
                    "role=["+role+"]");
        }
        else
        {
            System.out.println("USAGE: [-user username password role] "+
                    "/default/.../file1 /default/.../file2");
            System.exit(1);
        }
        
        CSsdkAdaptor cssdkAdptr=new CSsdkAdaptor();
        
        try {
        
	        System.out.println("Init CSsdkAdaptor  ...");
	        long t001=System.currentTimeMillis();
	        // Initialization and authentication are timed separately from the file operations that
	        // follow.
	        cssdkAdptr.initialize();
	        long t002=System.currentTimeMillis();
	        System.out.println("init() took: " + (t002-t001));
	        System.out.println("... succeeded. Authenticating user ...");
	        long t0 = System.currentTimeMillis();
	        cssdkAdptr.authenticate(user,passwd,role);
	        long t1 = System.currentTimeMillis();
	        System.out.println("... succeeded.");
	        
	        System.out.println("Authentication took: " + (t1-t0));
	        
	        long t2,t3,t5,t6,t7,t8;
	        
	        System.out.println("Getting metadata for [" + fileName1 + "]");
	        t2 = System.currentTimeMillis();
	        
	        // The reported getMetadata time also covers locating both files, since t2 is taken
	        // before the locate calls.
	        CSSimpleFile file1 = cssdkAdptr.locate(fileName1,CSsdkAdaptor.READ);
	        CSSimpleFile file2 = cssdkAdptr.locate(fileName2,CSsdkAdaptor.READ);
	        Metadata md=cssdkAdptr.getMetadata(file1);
	        
	        t3 = System.currentTimeMillis();
	        System.out.println("getMetadata() took: " + (t3-t2));
	        
	        if (md!=null)
	        {
	            System.out.println(md.toXMLString());
	        }
	        else
	            System.out.println("No metadata.");
	        
	        System.out.println("Setting metadata on [" + fileName2 + "]");
	        t5 = System.currentTimeMillis();
	        // Writes whatever was read from the source onto the target, then reads the target back
	        // to show the result.
	        cssdkAdptr.setMetadata(md,file2);
	        t6 = System.currentTimeMillis();
	        System.out.println("setMetadata(): " + (t6-t5));
	        
	        System.out.println("Getting metadata on [" + fileName2 + "]");
	        t7 = System.currentTimeMillis();
	        Metadata md2=cssdkAdptr.getMetadata(file2);
	        t8 = System.currentTimeMillis();
	        System.out.println("getMetadata(): " + (t8-t7));
	        
	        if (md2!=null)
	        {
	            System.out.println(md2.toXMLString());
	        }
	        else
	            System.out.println("No metadata.");
	        
	        // t7 and t8 are reused as start and end marks for each later timed call.
	        t7 = System.currentTimeMillis();
	        ArrayList eas=cssdkAdptr.getExtendedAttributes(file1);
	        t8 = System.currentTimeMillis();
	        System.out.println("getExtendedAttributes(): " + (t8-t7));
	        
	        System.out.println("Got EA list:\n");
	        
	        for (int i=0;i<eas.size();i++)
	            System.out.println("[" + ((CSExtendedAttribute)eas.get(i)).getName() + "] = ["+
	                    ((CSExtendedAttribute)eas.get(i)).getValue() + "]");
            
	        t7=System.currentTimeMillis();
	        cssdkAdptr.setExtendedAttributes(file2,eas);
            t8=System.currentTimeMillis();
            System.out.println("setExtendedAttributes(): " + (t8-t7));
            
            t7=System.currentTimeMillis();
            eas=cssdkAdptr.getExtendedAttributes(file2);
            t8=System.currentTimeMillis();
            System.out.println("getExtendedAttributes(): " + (t8-t7));
            
            System.out.println("Newly saved EA list:\n");
	        
	        for (int i=0;i<eas.size();i++)
	            System.out.println("[" + ((CSExtendedAttribute)eas.get(i)).getName() + "] = ["+
	                    ((CSExtendedAttribute)eas.get(i)).getValue() + "]");
	        
	        System.out.println("Testing deleteExtendedAttributes()...");
            
            // Names come from the target's list as read back after the copy, so the delete covers
            // every attribute the target then had; the count printed next shows how many remain.
            ArrayList eaNames=new ArrayList();
            
            for (int i=0;i<eas.size();i++)
                eaNames.add(((CSExtendedAttribute)eas.get(i)).getName());
            
            t7=System.currentTimeMillis();
            cssdkAdptr.deleteExtendedAttributes(file2,eaNames);
            t8=System.currentTimeMillis();
            System.out.println("deleteExtendedAttributes(): " + (t8-t7));
            
            eas=cssdkAdptr.getExtendedAttributes(file2);
            System.out.println("There are "+eas.size()+" EAs left.");
            // isMetatagged takes the path string rather than the located file.
            System.out.println("isMetatagged() returns:"+
            		cssdkAdptr.isMetatagged(fileName2));
            
            System.out.println("Testing deleteMetadata()...");
            cssdkAdptr.deleteMetadata(file2);
            
            System.out.println("... metadata should be empty:");
            md2=cssdkAdptr.getMetadata(file2);
            if (!md2.isEmpty())
                System.out.println("Failed.");
            else
                System.out.println("Succeeded.");
            
                if (md2!=null)
                {
                    System.out.println(md2.toXMLString());
                }
                else
                    System.out.println("No metadata.");
            System.out.println("isMetatagged() returns:" + 
            		cssdkAdptr.isMetatagged(fileName2));
            
            System.out.println("Testing getInputStream()...");
            System.out.println("50 X 1000 byte chunks of " + fileName1);
            // Reads fifty blocks into one reused 1000-byte buffer; only the elapsed time is
            // printed, not the bytes.
            InputStream inS2=file1.getInputStream(false);
            
            byte []byteArray=new byte[1000];
            long t11=System.currentTimeMillis();
            for (int i=0;i<50;i++)
            {
                inS2.read(byteArray);
            }
            long t12=System.currentTimeMillis();
            System.out.println("... <abbreviated>");
            System.out.println("read(1000 bytes) X 50: " + (t12-t11));
            
            System.out.println("... test finished.");
            
        } catch (Exception e)
        {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Exit status is 0 even after a caught exception; only the argument check exits with 1.
        System.exit(0);
    }
}
