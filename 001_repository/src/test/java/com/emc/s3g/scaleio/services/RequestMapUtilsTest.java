/*
 * Checks the round trip of hex ids through RequestMapUtils. long2HexString writes lower case, and
 * getNumber with hex2longNum parses either case but rejects non-hex text and zero with a
 * validation message.
 */
package com.emc.s3g.scaleio.services;

import org.junit.Test;

import static com.emc.s3g.scaleio.services.RequestMapUtils.NumberEnum.hex2longNum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class RequestMapUtilsTest {

    @Test
    public void idsAreWrittenInLowerCaseHexAndReadBackAsPositiveHex() throws Exception {
        assertEquals("5000000ab", RequestMapUtils.long2HexString(0x5000000abL));
        assertEquals(0x5000000abL, RequestMapUtils.getNumber("5000000AB", "id", hex2longNum));
        assertEquals("id (5000000g) must be a positive hexadecimal number.",
                assertThrows(ScaleIORequestValidationException.class, () -> RequestMapUtils.getNumber("5000000g", "id", hex2longNum)).getMessage());
        assertEquals("id (0) must be a positive hexadecimal number.",
                assertThrows(ScaleIORequestValidationException.class, () -> RequestMapUtils.getNumber("0", "id", hex2longNum)).getMessage());
        // A blank value is reported as a missing parameter rather than as a bad number, so its
        // message differs from the two above.
        assertEquals("The following parameter(s) must be part of the request body with value (not empty): id.",
                assertThrows(ScaleIORequestValidationException.class, () -> RequestMapUtils.getNumber(" ", "id", hex2longNum)).getMessage());
    }
}
