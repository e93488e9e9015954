/*
 * Checks that flavourFromStringAndUname picks the flavour from the release text. The uname line
 * changes the result only in the sles11_3_svm case, where its host part reads svm-node.
 */
package com.emc.s3g.scaleio.domain.installation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LinuxFlavourTest {
    /**
     * Multi-line release text with VERSION and PATCHLEVEL lines, shared by the plain sles11 case
     * and the svm case.
     */
    private static final String SLES11_SP3 = "SUSE Linux Enterprise Server 11 (x86_64)\nVERSION = 11\nPATCHLEVEL = 3\n";
    private static final String UNAME = "Linux node 3.0.101-63-default #1 SMP x86_64 GNU/Linux";

    @Test
    public void detectsFlavourFromReleaseAndUname() {
        assertEquals(LinuxFlavour.rhel6, LinuxFlavour.flavourFromStringAndUname("CentOS release 6.5 (Final)", UNAME));
        assertEquals(LinuxFlavour.rhel7, LinuxFlavour.flavourFromStringAndUname("Red Hat Enterprise Linux Server release 7.2 (Maipo)", UNAME));
        assertEquals(LinuxFlavour.sles11, LinuxFlavour.flavourFromStringAndUname(SLES11_SP3, UNAME));
        assertEquals(LinuxFlavour.sles11_3_svm, LinuxFlavour.flavourFromStringAndUname(SLES11_SP3, "Linux svm-node 3.0.101-63-default #1 SMP x86_64 GNU/Linux"));
        assertEquals(LinuxFlavour.sles12, LinuxFlavour.flavourFromStringAndUname("SUSE Linux Enterprise Server 12\nVERSION = 12\nPATCHLEVEL = 0\n", UNAME));
        assertEquals(LinuxFlavour.xen, LinuxFlavour.flavourFromStringAndUname("XenServer release 6.5.0-90233c (xenenterprise)", UNAME));
        // An empty release text gives unknown, not an exception.
        assertEquals(LinuxFlavour.unknown, LinuxFlavour.flavourFromStringAndUname("", UNAME));
    }
}
