/* Stand-in for Decoder.BASE64Encoder (an old Base64 library, not served here): real Base64 via java.util.Base64. */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
