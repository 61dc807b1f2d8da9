/*
 * Checks PwskCipher.asMd5 against fixed digests for a plain ASCII password and for one with Polish
 * letters.
 */
package pl.com.rennemex.android.pwsk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The login sends the password as asMd5: 32 lower-case hex digits of the UTF-8 bytes, which the
 * server compares with its HASLO as text.
 */
public class PwskCipherTest {

    @Test
    public void passwordIsLowerCaseHexMd5OfUtf8() {
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", PwskCipher.asMd5("secret"));
        // These letters take more than one byte in UTF-8, so any other charset would give a
        // different digest.
        assertEquals("f1607cd9abc293d131af748f41dc9556", PwskCipher.asMd5("Zażółć"));
    }
}
