/*
 * Pins down StringValidator's checks by example. It shows which inputs count as blank, where the
 * wider checks also count the literal texts "null" and "default". It also shows that the form
 * checks take only gmail.com addresses and that minimum lengths are counted inclusively.
 */
package com.calsarel.uhdiptvplayer;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: the text checks (the proxy host test, the profile image test, the form checks). */
public class StringValidatorTest {

    @Test
    public void blankChecksCountTheNullTextAndTheDefaultImage() {
        // isBlank takes null and whitespace only; the four-letter text "null" is not blank for it,
        // though isNullOrBlank does count it.
        assertTrue(StringValidator.isBlank(null) && StringValidator.isBlank(" \t"));
        assertFalse(StringValidator.isBlank("null"));
        assertTrue(StringValidator.isNullOrBlank(null) && StringValidator.isNullOrBlank("  ") && StringValidator.isNullOrBlank("null"));
        assertFalse(StringValidator.isNullOrBlank("proxy.example"));
        assertTrue(StringValidator.isNullOrBlankOrNullText("null") && StringValidator.isNullOrBlankOrNullText(""));
        assertFalse(StringValidator.isNullOrBlankOrNullText("default"));
        // isNullBlankOrDefault adds the text "default" to the blank cases, while a real image URL
        // passes.
        assertTrue(StringValidator.isNullBlankOrDefault("default") && StringValidator.isNullBlankOrDefault(null));
        assertFalse(StringValidator.isNullBlankOrDefault("http://127.0.0.1/avatar/7.png"));
    }

    @Test
    public void formChecksTakeGmailOnlyAndCountLengthsInclusively() {
        assertTrue(StringValidator.isGmailAddress("ayse@gmail.com"));
        assertFalse(StringValidator.isGmailAddress("ayse@hotmail.com"));
        // A gmail.com address followed by more text is refused, so the match is on the whole
        // address, not on a contained part.
        assertFalse(StringValidator.isGmailAddress("ayse@gmail.com.ayse@outlook.com"));
        assertTrue(StringValidator.isAtLeastTwoChars("ab") && !StringValidator.isAtLeastTwoChars("a"));
        assertTrue(StringValidator.isAtLeastThreeChars("abc") && !StringValidator.isAtLeastThreeChars("ab"));
        assertTrue(StringValidator.isAtLeastSixChars("abcdef") && !StringValidator.isAtLeastSixChars("abcde"));
        // Fifteen characters here are ten digits, a space and four digits.
        assertTrue(StringValidator.isAtLeastFifteenChars("5551112233 4455") && !StringValidator.isAtLeastFifteenChars("5551112233"));
    }
}
