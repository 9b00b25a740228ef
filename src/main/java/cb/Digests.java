/*
 * Hashes an ordered list of strings with SHA-256. The parts are joined with no separator, encoded
 * as UTF-8, and the 32-byte digest is written as 64 lower-case hex characters. Only the joined
 * text counts, so {"ab","c"} and {"a","bc"} give the same result.
 */
package cb;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of the parts joined in order, as lower-case hex.
 */
public class Digests {
    public static String digest(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros, so every byte takes two characters (0x05 gives "05");
                // negative bytes print as unsigned, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected; it is
            // rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
