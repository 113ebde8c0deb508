/*
 * Checks that normalizing makes half-width katakana full-width and full-width Latin letters and
 * digits half-width, leaving spaces, line breaks and other text unchanged.
 */
package net.talveren.gamelib.moderation.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextNormalizerTest {
    private final TextNormalizer normalizer = new TextNormalizer();

    @Test
    public void makesOneWidthOfEachForm() {
        // The half-width ｶ and its separate voiced mark fold into the single ガ.
        assertEquals("ガイドf1", normalizer.changeNormalizedText("ｶﾞｲﾄﾞｆ１"));
        assertEquals("ありがとう abc", normalizer.changeNormalizedText("ありがとう abc"));
        assertEquals("ガ\nA", normalizer.changeNormalizedText("ｶﾞ\nＡ"));
    }
}
