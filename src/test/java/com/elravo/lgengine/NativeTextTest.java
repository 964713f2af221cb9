/*
 * Robolectric tests of NativeText.renderText sizes under each cut mode, with LEGACY graphics
 * measuring one unit per character and 35 per line. LONG is 55 characters, so its natural
 * single-line size is 55x35. Each result reports the requested or grown resulting size and the
 * original size, and its bitmap holds four bytes per pixel. HTML tags are not measured:
 * "<b>one</b> two" counts as the 7 characters of "one two".
 */
package com.elravo.lgengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravo.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Robolectric's LEGACY graphics measure one unit a character and a line as 35 high at any size. */
@RunWith(AppTestRunner.class)
public class NativeTextTest {
    /**
     * Values passed as the last renderText argument to choose the cut mode.
     */
    private static final int GROW = 0, CUT = 1, FIT = 2, RESIZE = 3;
    private static final String LONG = "one two three four five six seven eight nine ten eleven";

    @Before
    public void setContext() {
        NativeText.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Single-line render with the height fixed at 30, taking a width, a horizontal alignment and a
     * cut mode.
     */
    private static NativeTextData single(String text, int width, int hAlign, int cut) {
        return NativeText.renderText(text, "arial", false, false, 20f, width, 30, hAlign, 1, 0f, 0f, false, cut);
    }

    /**
     * Wrapping render with the width fixed at 40 and alignment 0, taking a height and a cut mode.
     */
    private static NativeTextData multi(String text, int height, int cut) {
        return NativeText.renderText(text, "arial", true, true, 20f, 40, height, 0, 2, 0f, 0f, true, cut);
    }

    private static void assertSize(int w, int h, int ow, int oh, NativeTextData d) {
        assertEquals(w + "x" + h + " from " + ow + "x" + oh,
                d.resultingWidth + "x" + d.resultingHeight + " from " + d.originalWidth + "x" + d.originalHeight);
        // Bitmap capacity must be width times height times 4 bytes.
        assertEquals(w * h * 4, d.bitmap.capacity());
    }

    @Test
    public void singleLineInEachCutModeAndAlignment() {
        // GROW widens 20 to the text's 55 but keeps the requested height 30, and a wider request
        // of 100 is kept as it is.
        assertSize(55, 30, 55, 35, single(LONG, 20, 0, GROW));
        assertSize(100, 30, 55, 35, single(LONG, 100, 1, GROW));
        assertSize(20, 30, 55, 35, single(LONG, 20, 2, CUT));
        assertSize(20, 30, 55, 35, single(LONG, 20, 0, FIT));
        // RESIZE ignores the requested 20x30 and returns the natural 55x35.
        assertSize(55, 35, 55, 35, single(LONG, 20, 1, RESIZE));
        assertSize(7, 30, 7, 35, single("<b>one</b> two", 5, 0, GROW));
    }

    @Test
    public void multiLineInEachCutModeAndHtml() {
        // GROW raises a too-short height of 10 to the wrapped text's height, which is more than
        // one 35-high line.
        NativeTextData grown = multi(LONG, 10, GROW);
        assertTrue(grown.resultingHeight > 35);
        assertSize(40, grown.resultingHeight, 40, grown.resultingHeight, grown);
        assertSize(40, 200, 40, 200, multi(LONG, 200, GROW));
        assertSize(40, 10, 40, 10, multi(LONG, 10, CUT));
        assertSize(40, 10, 40, 10, multi(LONG, 10, FIT));
        // RESIZE lands on the same wrapped height as GROW, even when 200 is requested.
        assertSize(40, grown.resultingHeight, 40, grown.resultingHeight, multi(LONG, 200, RESIZE));
        NativeTextData html = multi("<b>one</b> two", 10, GROW);
        // The tags are not measured, and the wrapped "one two" comes out 38 high.
        assertEquals(38, html.resultingHeight);
    }
}
