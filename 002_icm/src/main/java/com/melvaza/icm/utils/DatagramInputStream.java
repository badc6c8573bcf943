package com.melvaza.icm.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * DatagramInputStream provides an input stream that can handle length-prepended
 * variable-length content. The first line sent on the socket is a
 * "content-length" header giving the number of bytes that follow. This stream
 * never reads more than that number of bytes from the socket, so reads do not
 * block waiting for data that will never come.
 */
public class DatagramInputStream extends InputStream
{
   /**
     * The underlying socket input stream that is being wrapped by this class
     */
   private InputStream is;

   /**
     * The number of bytes that remain to be read by this stream
     */
   private int bytesToRead = 0;

   /**
     * To save on the number of system calls, we will try and read in groups of bytes
     */
   private static int BUFFER_SIZE = 1024;
   /**
    * The unread part of the read-ahead buffer is buffer[bufferPos..bufferLength).
    */
   private int bufferLength = 0;
   private int bufferPos = 0;
   private byte[] buffer = new byte[BUFFER_SIZE];

   /**
     * Creates a new instance from the specified socket and the data contained
     * in the stream should be the length of the datagram contained as the first
     * line or part of the first line of data from the socket. The format
     * of this line is "content-length: <number-of-bytes>".
     * @param sock the socket that the datagram comes from
     * @exception IOException
     */
   public DatagramInputStream(Socket sock) throws IOException
   {
      is = sock.getInputStream();
      readContentLength();
   }

   private void readContentLength() throws IOException
   {
      // The header is read one byte at a time so that no body bytes are taken from the socket.
      byte[] tmpBuffer = new byte[512];
      int i = 0;
      // If no newline is found within 512 bytes, all 512 are treated as the header.
      for(i = 0;i < 512;i++)
      {
         int byteRead = is.read();
         if(byteRead == -1)
         {
            throw new EOFException("Unexpected end of stream");
         }
         tmpBuffer[i] = (byte)byteRead;
         if(tmpBuffer[i] == '\n')
         {
            break;
         }
      }
      // The '\n' is excluded. A '\r' before it is removed by trim below.
      String contentLenHeader = new String(tmpBuffer,0,i, "UTF-8");
      if(! contentLenHeader.startsWith("content-length:"))
         throw new IOException("datagram does not start with content-length header");

      //Extract the number of bytes that is needed to be read.
      bytesToRead = Integer.parseInt(contentLenHeader.substring(15).trim());
   }

   private void fillBuffer() throws IOException
   {
      if(bufferPos < bufferLength)
      {
         return;
      }
      // Never asks the socket for more than the datagram has left, so bytes of the next datagram
      // stay unread.
      if(bytesToRead > BUFFER_SIZE)
      {
         bufferLength = is.read(buffer, 0, BUFFER_SIZE);
         bufferPos = 0;
      }
      else
      {
         bufferLength = is.read(buffer, 0, bytesToRead);
         bufferPos = 0;
      }
   }

   /**
     * @see java.io.InputStream.read()
     */
   public int read() throws IOException
   {
      if(bytesToRead == 0)
         return -1;

      fillBuffer();
      // -1 here means the socket ended before the declared length; bytesToRead then stays above
      // zero.
      if(bufferLength == -1)
         return -1;
      int val = buffer[bufferPos] & 0xff;
      bufferPos ++;
      // Once this count reaches 0, read returns -1 even though the socket is still open.
      bytesToRead--;
      return val;
   }

   /**
    * Reads the rest of the datagram so the next data on the socket starts at its header.
    */
   public void emptyStream() throws Exception {
      while (read()!= -1) {}
   }

   /**
     * @see java.io.InputStream.read(byte[])
     */
   public int read(byte[] b) throws IOException
   {
      int readCount = 0, index = 0;

      while(index < b.length)
      {
         int val = read();
         if(val == -1)
         {
            if(index == 0)
               return -1;
            return readCount;
         }
         b[index] = (byte)val;
         index++;
         readCount++;
      }
      return readCount;
   }

   /**
     * @see java.io.InputStream.read(byte[], int, int)
     */
   public int read(byte[] b, int offset, int len) throws IOException
   {
      int readCount=0,index=offset;

      while(index < offset + len)
      {
         int val = read();
         if(val == -1)
         {
            if(readCount == 0)
               return -1;
            return readCount;
         }
         b[index] = (byte)val;
         index++;
         readCount++;

      }

      return readCount;
   }

   /**
     * @see java.io.InputStream.available()
     */
   public int available() throws IOException
   {
      // This is the datagram bytes still to come, not what is buffered, so a read may still wait
      // on the socket.
      return bytesToRead;
   }

   /**
     * @see java.io.InputStream.close()
     */
   public void close() throws IOException
   {
      is.close();
   }

   /**
     * @see java.io.InputStream.mark(int)
     */
   public void mark(int readlimit)
   {
      // mark and reset act on the socket stream only; bytesToRead and the read-ahead buffer are
      // not saved or restored.
      is.mark(readlimit);
   }

   /**
     * @see java.io.InputStream.reset()
     */
   public void reset() throws IOException
   {
      is.reset();
   }

   /**
     * @see java.io.InputStream.markSupported()
     */
   public boolean markSupported()
   {
      return is.markSupported();
   }
}
