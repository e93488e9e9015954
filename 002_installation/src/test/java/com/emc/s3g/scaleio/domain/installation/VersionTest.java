/*
 * Checks the ordering of Version, which treats dashes like dots and ignores trailing zero parts.
 * Also checks SplitterVersion, which in addition cuts letters from digits inside a part.
 */
package com.emc.s3g.scaleio.domain.installation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VersionTest {

    @Test
    public void ordersDashAndDotForms() {
        assertEquals(0, new Version("1.31-256.0").compareTo(new Version("1.31.256")));
        assertEquals(0, new Version("2.0").compareTo(new Version("2.0.0")));
        assertTrue(new Version("1.32-277.0").compareTo(new Version("1.31-256.0")) > 0);
        // Numbers compare by value, not as text.
        assertTrue(new Version("2.0.9000.1").compareTo(new Version("2.0.13000.2")) < 0);
        // A number comes before a text.
        assertTrue(new Version("4.1.2").compareTo(new Version("4.1.SP1")) < 0);
    }

    @Test
    public void splitterVersionCutsLettersFromDigits() {
        // P10 is above P9 because 10 and 9 compare as numbers once the letter is cut off; compared
        // as text, "P10" would come first.
        assertTrue(new SplitterVersion("4.1.SP2.P10").compareTo(new SplitterVersion("4.1.SP2.P9")) > 0);
        // SP2 already beats SP1 at the third part, so the extra fourth part of the right side
        // never counts.
        assertTrue(new SplitterVersion("4.1.SP2").compareTo(new SplitterVersion("4.1.SP1.P10")) > 0);
    }
}
