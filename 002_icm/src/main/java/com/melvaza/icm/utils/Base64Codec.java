package com.melvaza.icm.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 Description:   A base64 codec oriented around streams.
 Can safely straight stream data back and forth (no line feeds
 except at the end of the stream), and creates less garbage
 than alternatives.

*/

public class Base64Codec
{
    /**
     * The table is indexed directly by input byte, so encoded bytes must be below 128. Unset
     * entries, including '=', stay 0.
     */
    static int[] decodeMap = new int[128]; /* static arrays for convenience */
    static char[] encodeMap = new char[64];

    //at static load build the lookup tables
    static {
        for (int i='A'; i <= 'Z'; i++) {
            decodeMap[i] = i - 'A';
            encodeMap[i - 'A'] = (char)i;
        }
        for (int i='a'; i <= 'z'; i++) {
            decodeMap[i] = i - 'a' + 26;
            encodeMap[i - 'a' + 26] = (char)i;
        }
        for (int i='0'; i <= '9'; i++) {
            decodeMap[i] = i - '0' + 52;
            encodeMap[i - '0' + 52] = (char)i;
        }
        decodeMap['+'] = 62;
        encodeMap[62] = '+';
        decodeMap['/'] = 63;
        encodeMap[63] = '/';
    }
        
    /**
      * Get the number of bytes require to hold a b64 encoded set of data, with no line feeds
      * @param size, the size of the data to be encoded to base 64 text (no line feeds)
      * @return the size of the base64 representation of that data
      */
    public static int encodedLength( int size )
    {
        int threeUnits,encodedSize=0;

        // Every 3 input bytes become 4 characters, and any remainder takes a full padded group.
        // For example 10 bytes give 3*4 + 4 = 16.
        threeUnits = size / 3;
        encodedSize = threeUnits*4;  /* 3 bytes == 4 chars */
        int leftOver = size % 3;
        if (leftOver > 0)
            encodedSize += 4;

        return encodedSize;
    }


    /**
      * Get the number of bytes require to hold a b64 encoded set of data, with no line feeds
      * @param filePath The path to the file to be b64 encoded
      * @return the size of the b64 representation of this data, 0 if there is a problem
      */
    public static int encodedLength( String filePath )
    {
        File file = new File(filePath);
        int threeUnits,encodedSize=0;
        // File.length gives 0 for a missing file, so the result is then 0.
        int size = (int)file.length();


        threeUnits = size / 3;
        encodedSize = threeUnits*4;  /* 3 bytes == 4 chars */
        int leftOver = size % 3;
        if (leftOver > 0)
            encodedSize += 4;

        return encodedSize;
    }


    /**
     *  Decodes the base 64 as a stream
     * @param encoded the base64 encoded data (no lines have \r or \n)
     * @param out the data is written to this output stream after decoding
     * @exception IOException if there is a problem with the file
     */
    static public void decode( byte[] encoded, OutputStream out) throws Exception
    {
        byte[] buffer = new byte[4];

        int leftOverMode = encoded.length%4;

        int byteOne=0,byteTwo=0,byteThree=0,c1,c2,c3,c4;
        // Only whole 4-character groups are read. Input under 4 characters writes nothing, and
        // characters past the last full group are ignored.
        int length = encoded.length/4;
        if (length == 0)
            return;
        int FC=0xff;


        int i=0;
        // All groups except the last are decoded here. Only the last group may hold '=' padding,
        // so padding is allowed only at the end of the input given to one call.
        for (i=0; i< length-1; i++)
        {
            c1 = FC & ((int)encoded[i*4]);
            c2 = FC & ((int)encoded[i*4+1]);
            c3 = FC & ((int)encoded[i*4+2]);
            c4 = FC & ((int)encoded[i*4+3]);

            /* the buffer should now be right with the original values */

            buffer[0] = (byte)(decodeMap[c1]);
            buffer[1] = (byte)(decodeMap[c2]);
            buffer[2] = (byte)(decodeMap[c3]);
            buffer[3] = (byte)(decodeMap[c4]);
            /* 3 bytes are compressed into 4 base64 digits */
            byteOne = buffer[0] << 2;
            byteOne |= buffer[1] >> 4;

            byteTwo = (buffer[1]&0B00001111)<<4;
            byteTwo |= (buffer[2]) >> 2;

            byteThree = (buffer[2]&0B00000011)<<6;
            byteThree |= (buffer[3]);

            out.write((byte)byteOne);
            out.write((byte)byteTwo);
            out.write((byte)byteThree);
        }

        // After the loop i is length-1, so this is the offset of the last group.
        i *= 4;  // i is index of the left over buffer
        c1 = FC & ((int)encoded[i]);
        c2 = FC & ((int)encoded[i+1]);
        c3 = FC & ((int)encoded[i+2]);
        c4 = FC & ((int)encoded[i+3]);
        // 0x3D is '='. "==" leaves one data byte in the group, a single "=" leaves two.
        if ((c3 == 0x3D) || (c4 == 0x3D)) // two or one equals?
        {
            if (c3 == 0x3D) // two equals?
            {
                buffer[0] = (byte)(decodeMap[c1]);
                buffer[1] = (byte)(decodeMap[c2]);

                /* 3 bytes are compressed into 4 base64 digits */
                byteOne = buffer[0] << 2;
                byteOne |= buffer[1] >> 4;
                out.write((byte)byteOne);
            }
            else // one equals
            {
                buffer[0] = (byte)(decodeMap[c1]);
                buffer[1] = (byte)(decodeMap[c2]);
                buffer[2] = (byte)(decodeMap[c3]);
            /* the buffer should now be right with the original values */

                /* 3 bytes are compressed into 4 base64 digits */
                byteOne = buffer[0] << 2;
                byteOne |= buffer[1] >> 4;

                byteTwo = (buffer[1]&0B00001111)<<4;
                byteTwo |= (buffer[2]) >> 2;
                out.write((byte)byteOne);
                out.write((byte)byteTwo);
            }

        }
        else // no equals
        {
            buffer[0] = (byte)(decodeMap[c1]);
            buffer[1] = (byte)(decodeMap[c2]);
            buffer[2] = (byte)(decodeMap[c3]);
            buffer[3] = (byte)(decodeMap[c4]);
            /* the buffer should now be right with the original values */

            /* 3 bytes are compressed into 4 base64 digits */
            byteOne = buffer[0] << 2;
            byteOne |= buffer[1] >> 4;

            byteTwo = (buffer[1]&0B00001111)<<4;
            byteTwo |= (buffer[2]) >> 2;

            byteThree = (buffer[2]&0B00000011)<<6;
            byteThree |= (buffer[3]);

            out.write((byte)byteOne);
            out.write((byte)byteTwo);
            out.write((byte)byteThree);

        }
        out.flush();
    }

    /**
     *  simple table based encoding to base64, streams binary data and builds Base64 data
     * @param binary the binary data to compress into text
     * @param out the base 64 text is written to this stream
     * @exception IOException if there is a problem making the output file
     */
    static public void encode(byte[] binary,  OutputStream out) throws Exception
    {
        // Starting at 2 means empty input skips the padding step and writes nothing.
        int count = 2;
        int val = 0;
        int leftOver = 0;

        /* triple unit -> base 64 units */
        for (int i=0; i<binary.length; i++)
        {
            // count is the byte's position within its 3-byte group. leftOver carries the bits not
            // yet written into the next character.
            count = i % 3;
            val = 0xFF & binary[i];

            switch (count) {
            case 0:
                // first position holds the lower 2 bits of the first byte
                // after that, all future digits need this...
                leftOver = val & 0B00000011;
                // The top six bits become the first character; the low 2 bits wait for the next
                // byte.
                out.write(encodeMap[val>>2]);
                break;
            case 1:
                leftOver = leftOver<< 4;
                // The 2 carried bits become the top of a 6-bit value, filled with the high nibble
                // of the second byte.
                out.write(encodeMap[leftOver+ ((val&0B11110000) >> 4)]);
                leftOver =(int) (val&0B00001111);
                break;
            default:
                leftOver = leftOver << 2;
                // The 4 carried bits plus the top 2 bits of the third byte make the third
                // character. The low 6 bits make the fourth.
                out.write(encodeMap[leftOver+ ((val&0B11000000) >> 6)]);
                out.write(encodeMap[(val&0B00111111)]);
                leftOver = 0x00;
            }
        }


        // check the state of the stream, and handle the incomplete triplets
        if (count != 2) {
            switch (count) {
            case 0:
                leftOver = leftOver <<4;
                out.write(encodeMap[leftOver]);
                out.write((int)('='));
                out.write((int)('='));
                break;
            default:
                leftOver = leftOver << 2;
                out.write(encodeMap[leftOver]);
                out.write((int)('='));
                break;
            }
        }
        out.flush();
    }

    /**
     *  simple stream based encoding to base64, streams binary data and builds Base64 data
     * @param input the binary data to compress into text
     * @param output the base 64 text is written to this stream
     * @exception IOException if there is a problem making the output file
     */
    static public void encode(InputStream input,  OutputStream output) throws Exception
    {
        byte[] buffer = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(3300); // more than 3k
        buffer = new byte[3000];
        while (true)
        {
            int length = input.read(buffer);
            if (length == -1)
                break;
            outStream.write(buffer,0,length);

            // Encodes a block only when its size is a multiple of 3, so no padding appears before
            // the end. The output reads as one continuous base64 text.
            if ((outStream.size() > 2500) && ((outStream.size()%3)==0))
            {
                encode(outStream.toByteArray(),output);
                outStream.reset();
            }
        }
        if (outStream.size() > 0)
            encode(outStream.toByteArray(),output);
    }

    /**
     *  simple stream based decoding from base64, streams Base64 data and builds binary data
     * @param input the b64 text data is read from this stream
     * @param output the base 64 binary after decoding to this stream
     * @exception IOException if there is a problem making the output file
     */
    static public void decode(InputStream input,  OutputStream output) throws Exception
    {
        byte[] buffer = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(4400); // more than 4k
        buffer = new byte[4000];
        while (true)
        {
            int length = input.read(buffer);
            if (length == -1)
                break;
            outStream.write(buffer,0,length);

            // A block is decoded only when its size is a multiple of 4, so groups never split
            // across calls and only the final call can see padding.
            if ((outStream.size() > 3500) && ((outStream.size()%4)==0))
            {
                decode(outStream.toByteArray(),output);
                outStream.reset();
            }
        }

        if (outStream.size() > 0)
            decode(outStream.toByteArray(),output);
    }

}
