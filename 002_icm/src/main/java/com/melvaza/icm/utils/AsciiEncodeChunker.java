/*
 * Turns a byte stream into a series of strings, each prefixed with AsciiEncoder.ENCODE_ID, with
 * every byte written as two characters: its upper and lower four bits, each added to '@'. The
 * constructors call init, which prefetches the first chunk through fetchBuffer. nextBuffer returns
 * that prefetched chunk and then fetches the next, and hasMoreElements only asks whether a chunk
 * is waiting. A single cut-off, counted across all chunks, limits the total number of bytes
 * encoded.
 */
package com.melvaza.icm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
  * Reads a file or stream and hands it out as ASCII-encoded chunks.
  * Each chunk starts with:
  * AsciiEncoder.ENCODE_ID
  * <BR>
  * <B>Example usage:</B> <code>
  * <BR>AsciiEncodeChunker chunk = new AsciiEncodeChunker("c:\\intro.doc");
  * <BR>while(chunk.hasMoreElements())
  * <BR>&nbsp;&nbsp;&nbsp;&nbsp; {
  * <BR>&nbsp;&nbsp;&nbsp;&nbsp; String sendVar = chunk.nextBuffer();
  * <BR>&nbsp;&nbsp;&nbsp;&nbsp;}
  * </code>
  */
public class AsciiEncodeChunker
{
    /**
      * Maximum number of bytes to encode, -1 for no limit
      */
   private long cutOff = -1;
   private int buffSize;
   private byte[] buffer;
   private InputStream inStream;
   private StringBuffer currentBuffer;
   private long fileSize;
   private String fileName;
   private long chunked = 0;

   public AsciiEncodeChunker(InputStream in, long chunkSize) throws Exception
   {
      // The second argument limits the total number of bytes encoded over all chunks, not the size
      // of one chunk; each read still uses a 10000-byte buffer.
      cutOff = chunkSize;
      init("InputStream", in, 10000, -1);
   }

   public AsciiEncodeChunker(InputStream in) throws Exception
   {
      cutOff = -1;
      init("InputStream", in, 10000, -1);
   }

   public AsciiEncodeChunker(String file) throws Exception
   {
      this(file, 10000);
   }

   public AsciiEncodeChunker(String file, int buff) throws Exception
   {
      InputStream in = null;
      long fsize = -1;
      try {
         File tmpFile = new File(file);
         // The length is kept as fileSize. Any value other than -1 marks the stream as opened
         // here, so fetchBuffer closes it once the chunks run out.
         fsize = tmpFile.length();
         in = new FileInputStream(file);
      }catch(FileNotFoundException e){
         throw new Exception(new StringBuffer().append("No such file '").append(file).append("'").toString());
      }

      init( file, in, buff, fsize);
   }

   private void init(String filename, InputStream in, int buff, long fsize) throws Exception
   {
      chunked=0;
      fileName = filename;
      buffSize = buff;
      buffer = new byte[buffSize];
      inStream = in;
      fileSize = fsize;
      fetchBuffer();
   }

   private void fetchBuffer() throws Exception
   {
      currentBuffer = null;
      try
      {
         int len = inStream.read(buffer);
         // A read that returns -1 or 0, or a cut-off already reached, leaves currentBuffer null,
         // and that ends the sequence.
         if(len > 0 && ((chunked < cutOff) || (cutOff == -1)))
         {
            currentBuffer = new StringBuffer(buffSize);
            currentBuffer.append(AsciiEncoder.ENCODE_ID);
            char tmp;
            for(int i=0;i<len;i++)
            {
               byte b = buffer[i];
               // Example: byte 0x4A gives '@'+4 = 'D' and '@'+10 = 'J'.
               tmp='@';
               tmp+=(char)(b>>4);
               currentBuffer.append(tmp);
               tmp='@';
               tmp+=(char)(b&0x0f);
               currentBuffer.append(tmp);
               ++chunked;
               // Once the cut-off is reached, the rest of this read is dropped and the chunk built
               // so far is still returned. The next fetch finds chunked no longer below cutOff and
               // ends the sequence.
               if(chunked >= cutOff && cutOff != -1)
                  return;
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(new StringBuffer().append("Failed to read '").append(fileName).append("', reason: ").
                             append(e.getMessage()).toString());
      }
      finally
      {
         // closes the stream opened from a file name (a given stream has fileSize -1) once the chunks end
         if(currentBuffer == null && fileSize != -1)
            inStream.close();
      }
   }

   public boolean hasMoreElements()
   {
      return currentBuffer != null;
   }

   public String nextBuffer() throws Exception
   {
      if(currentBuffer == null)
         return null;
      String result = currentBuffer.toString();
      fetchBuffer();
      return result;
   }

   public long getFileSize()
   {
      return fileSize;
   }

   public long totalChunked()
   {
      return chunked;
   }

   public void setCutOff(long o)
   {
      // A new limit takes effect at the next fetch; the chunk already prefetched is unchanged.
      cutOff = o;
   }
}
