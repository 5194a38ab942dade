/*
 * Decodes buffer contents as EUC-KR text. Charset.decode consumes the bytes from position to limit
 * and replaces malformed sequences.
 */
package talnomex.logtrap.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class Decoder
{
	public static String ByteBufferToString( ByteBuffer buffer )
	{
		Charset charset = Charset.forName("euc-kr");
		CharBuffer charBuffer = charset.decode(buffer);
		return charBuffer.toString();
	}
	
	/**
	 * Prints each buffer to standard error, prefixed by its index, and leaves every buffer
	 * consumed.
	 */
	public static void ByteBufferToString( ByteBuffer buffers[] )
	{
		int length = buffers.length;
		
		for(int i = 0; i < length; i++)
		{
			System.err.print( i+":");
			System.err.print( ByteBufferToString(buffers[i]) );
		}
	}	
}
