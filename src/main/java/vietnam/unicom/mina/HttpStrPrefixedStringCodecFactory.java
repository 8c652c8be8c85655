package vietnam.unicom.mina;

import java.nio.charset.Charset;

import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;

/**
 * Frames each message as a length prefix followed by the text; a reply holding a whole page of a
 * list is far longer than MINA's 2048-byte decoding default, so the decoder takes up to 1 MB.
 */
public class HttpStrPrefixedStringCodecFactory extends PrefixedStringCodecFactory {
	public HttpStrPrefixedStringCodecFactory(Charset charset) {
		super(charset);
		// 1024 * 1024 = 1,048,576 bytes. A longer message fails to decode.
		setDecoderMaxDataLength(1024 * 1024);
	}
}
