/*
 * Cuts a string's UTF-8 encoding into pieces of at most maxChunkLength bytes without splitting a
 * multi-byte character, either in sequence through setSourceString and nextChunk or as a single
 * truncation. findUTF8ChunkLength does the boundary search for both.
 */
package com.melvaza.icm.datacapture;

class UTF8StringChunker
{
	private byte[] b;
	int chunkStart;
	int totalLength;
	int maxChunkLength;

	public UTF8StringChunker(int maxChunkLength)
	{
		this.maxChunkLength=maxChunkLength;
	}
	public void setSourceString(String s) throws Exception
	{			
		b = s.getBytes("UTF-8");		
		chunkStart=0;
		totalLength=b.length;
	}

	public String nextChunk() throws Exception
	{
		// Before setSourceString, totalLength is 0, so this returns null.
		if (chunkStart>=totalLength) return null;
		
		int chunkLength=findUTF8ChunkLength(b,totalLength,chunkStart,maxChunkLength);
		String chunk=new String(b,chunkStart,chunkLength,"UTF-8");
		chunkStart+=chunkLength;
		return chunk;		
	}


	public static String truncateString(String s, int maxByteLength) throws Exception{			
		byte[] b2 = s.getBytes("UTF-8");
		int length = b2.length;
		int chunkLength = findUTF8ChunkLength(b2, length, 0, maxByteLength);
		return new String(b2,0,chunkLength,"UTF-8");
	}
	
	public String truncateString(String s) throws Exception{			
		byte[] b2 = s.getBytes("UTF-8");
		int length = b2.length;
		int chunkLength = findUTF8ChunkLength(b2, length, 0, this.maxChunkLength);
		return new String(b2,0,chunkLength,"UTF-8");
	}
	
	/**
	 * Takes the rest when it fits. Otherwise it looks backwards from the byte just past the limit
	 * for one that is not a 10xxxxxx continuation byte, and cuts before it. For bytes 61 62 E2 82
	 * AC with limit 3, byte 3 (82) is a continuation and byte 2 (E2) is not, so the chunk is 2
	 * bytes.
	 */
	private static int findUTF8ChunkLength(byte[] b, int totalLength, int chunkStart, int maxLength)
	{
		if (chunkStart+maxLength>=totalLength)
			return totalLength-chunkStart;
		for (int i=maxLength;i>0;i--)
		{			
			if ((b[chunkStart+i] & 0xC0)!=0x80) // continuation bytes are 10xxxxxx in binary
				return i;
		}
		return -1;		
	}
	
	protected boolean validate(byte[] b)
	{
		int len = b.length;
		int pos = 0;
		int seqLen = 0;
		while (pos<len)
		{
			if (isUTFSequenceStart(b[pos])==false)
			{
				System.out.println("Not a valid UTF-8 sequence start at pos "+pos+", byte="+print(b[pos]));
				return false;
			}
			seqLen=getSequenceLength(b[pos]);
			pos+=seqLen;
		}
			
		return true;
	}
	
	protected boolean isUTFSequenceStart(byte b)
	{
		if ((b & 0xc0)==0x80) //0x80 - 10000000 binary
			return false;
		else
			return true;
	}

	/**
	 * Counts leading 1 bits: 0xE2 (11100010) has bits 7, 6 and 5 set and bit 4 clear, giving 3; an
	 * ASCII byte gives 1.
	 */
	protected int getSequenceLength(byte b)
	{
		int l=1;
		if ((b & (byte)0x80)==0)
			return l;
		for (int i=6;i>1;i--)
		{
			if ((b&(int)Math.pow(2,i)) >0)
				l++;
			else
				break;
		}		
		return l;
	}
	
	protected String print(byte b)
	{
		StringBuffer sb=new StringBuffer();
		for (int i=7;i>=0;i--)
		{ 
			if ((b&(int)Math.pow(2,i))>0)
				sb.append("1");
			else
				sb.append("0");
		}
		return sb.toString();
	}
}
