package com.melvaza.icm.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
  * The ascii encoder class.  This class is used to encode and decode a file.  Each
  * byte in the file will be encoded.  The encoding works by producing two characters
  * each ranging anywhere from the ASCII values of 64 to 79.  Together this range of characters
  * corresponds to the hexadecimal numbers 0 - F.
  * <p>
  * <strong>Example:</strong>
  * <p>
  * <em>This example will read from &quot;c:\\temp\\coolsource.java&quot; and write the decoded file
  * into &quot;c:\\temp\\decodedsource.txt&quot;
  * <pre>
  *     String contents = AsciiEncoder.encode(&quot;c:\\temp\\coolsource.java&quot;);
  *     AsciiEncoder.decode(contents, &quot;c:\\temp\\decodedsource.txt&quot;);
  * </pre>
  *
  *
  */
public class AsciiEncoder
{
   /**
    * Every encoded string starts with this prefix. Both decode methods check for it and skip it
    * before reading pairs.
    */
   public final static String ENCODE_ID = "iwmt-binencode01:";
   /**
     * Given a filename, encode the file by scanning every byte and writing each byte
     * as two characters ranging from 64 to 79.
     * @param fn    the filename to encode
     * @return  String  return the encoded file contents
     */
   public static String encode(String fn) throws Exception
   {
      // The whole file is held in memory: two characters per byte, plus the prefix.
      StringBuffer result = new StringBuffer();
      result.append(ENCODE_ID);
      FileInputStream f = null;
      try
      {
         f = new FileInputStream(fn);
         char tmp;
         byte buffer[] = new byte[4000];
         int len;
         while(true)
         {
            len = f.read(buffer);
            if( len == -1 )
               break;
            for(int i=0;i<len;i++)
            {
               byte b = buffer[i];
               // Same nibble scheme as the chunker. For example byte 0x4A gives 'D' ('@'+4) and
               // 'J' ('@'+10).
               tmp='@';
               tmp+=(char)(b>>4);
               result.append(tmp);
               tmp='@';
               tmp+=(char)(b&0x0f);
               result.append(tmp);
            }
         }
         f.close();
      }
      catch(FileNotFoundException e)
      {
         throw new Exception(new StringBuffer().append("Failed to open '").append(fn).
                             append("' for read").toString());
      }
      catch(Exception e)
      {
         // This replaces any read error with a message that does not carry the original reason.
         throw new Exception(new StringBuffer().append("Failed to read '").append(fn).
                             append("'").toString());
      }
      finally
      {
         if(f != null)
            f.close();
      }

      return result.toString();
   }

   /**
     * Given encoded contents (checks to make sure they are encoded), and an output filename,
     * write a file in decoded format with that filename.
     * @param contents    encoded contents to decode
     * @param fn          output file name
     */
   public static void decode(String contents, String fn) throws Exception
   {
      FileOutputStream f = null;
      int encode_offset = ENCODE_ID.length();

      try
      {
         // The output file is created or truncated before the prefix is checked, so input that is
         // not encoded still leaves the file behind.
         f = new FileOutputStream(fn);
         byte new_byte;
         // The prefix and the '@'-based characters are ASCII, so each one becomes a single byte
         // under an ASCII-compatible default charset.
         byte[] bytes = contents.getBytes();
         String encodeID = new String(bytes,0, encode_offset);
         if(!encodeID.equals(ENCODE_ID))
            throw new Exception("Contents string not encoded");
         byte c1,c2;
         for(int i=encode_offset;i<bytes.length;)
         {
            c1 = bytes[i];
            // '@' is 0x40 and its low four bits are zero, so masking recovers the nibble. For
            // example 'J' (0x4A) gives 10.
            c1&=0x0F;
            ++i;
            // A trailing odd character has no partner and is ignored.
            if(i>=bytes.length)
                break;
            c2 = bytes[i];
            c2&=0x0F;
            // Rebuilds the byte from its two nibbles. For example 4 and 10 give 0x4A. write keeps
            // only the low 8 bits.
            new_byte=c1;
            new_byte<<=4;
            new_byte+=c2;
            f.write(new_byte);
            i++;
         }
         f.flush();
         f.close();
      }
      catch(FileNotFoundException e)
      {
         throw new Exception(new StringBuffer().append("Failed to open '").append(fn).
                             append("' for write").toString());
      }
      catch(Exception e)
      {
         throw new Exception(new StringBuffer().append("Failed to write '").append(fn).
                             append("'. Reason: ").append(e.getMessage()).toString());
      }
      finally
      {
         if(f != null)
            f.close();
      }
      f = null;

   }

   /**
     * Given an encoded contents string, append the decoded characters to output
     * @param contents    encoded file string to decode
     * @param output      user-defined buffer to hold results.
     */
   public static void decode(String contents, StringBuffer output) throws Exception
   {
      int encode_offset = ENCODE_ID.length();

      try
      {
         // An int keeps the value in 0..255, so each decoded byte is appended as one char with
         // that code.
         int new_byte;
         byte[] bytes = contents.getBytes();
         String encodeID = new String(bytes,0, encode_offset);
         if(!encodeID.equals(ENCODE_ID))
            throw new Exception("Contents string not encoded");
         byte c1,c2;
         for(int i=encode_offset;i<bytes.length;)
         {
            c1 = bytes[i];
            c1&=0x0F;
            ++i;
            if(i>=bytes.length)
                break;
            c2 = bytes[i];
            c2&=0x0F;
            new_byte=c1;
            new_byte<<=4;
            new_byte+=c2;
            output.append((char)new_byte);
            i++;
         }
      }
      catch(Exception e)
      {
         // Only the message is kept. A contents string shorter than the prefix fails in the String
         // constructor above.
         throw new Exception(e.getMessage());
      }
   }
}
