package un.kernel.util;

import java.nio.charset.Charset;

/**
 * The one-byte charset of compiled rules: each byte is one char and back,
 * so code bytes survive the round trip.
 */
public class LegacyCharset {

    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    public String byte2string(byte[] b) {
        return new String(b, CHARSET);
    }

    public byte[] string2byte(String s) {
        return s.getBytes(CHARSET);
    }
}
