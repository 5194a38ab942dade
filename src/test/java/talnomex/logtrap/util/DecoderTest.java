/*
 * Checks that EUC-KR bytes decode to the same Korean text and that decoding consumes the whole
 * buffer.
 */
package talnomex.logtrap.util;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class DecoderTest {
	@Test
	public void decodesEucKrBytesToKorean() throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap("서버 로그 1".getBytes("EUC-KR"));
		assertEquals("서버 로그 1", Decoder.ByteBufferToString(buffer));
		assertEquals(0, buffer.remaining());
	}
}
