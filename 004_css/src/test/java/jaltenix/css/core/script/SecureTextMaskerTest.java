/*
 * Tests SecureTextMasker on one input that holds a secret both on its own and inside a longer
 * word.
 */
package jaltenix.css.core.script;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SecureTextMaskerTest
{
    @Test
    void masksAShortSecretThatEndsInASymbolAsAWholeWord()
    {
        SecureTextMasker masker = new SecureTextMasker(List.of("pw!"));

        // The standalone pw! becomes five asterisks, while pw!x, where more text follows, is left
        // unchanged.
        assertEquals("login *****, not pw!x", masker.mask("login pw!, not pw!x"));
    }
}
