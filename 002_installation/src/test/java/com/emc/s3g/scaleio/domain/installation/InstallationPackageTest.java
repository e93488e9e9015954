/*
 * Checks how InstallationPackage reads operating system, component type, Linux flavour and version
 * from the file name alone. Rpm names carry a flavour, msi names have none, and mock names begin
 * with the component. Names that fit no pattern stay unknown.
 */
package com.emc.s3g.scaleio.domain.installation;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class InstallationPackageTest {

    @Test
    public void parsesRpmName() {
        // The dash-joined "2.0-13000.211" compares equal to the dotted "2.0.13000.211", and
        // "rhel7" before the architecture gives the flavour.
        InstallationPackage rpm = new InstallationPackage(new File("EMC-ScaleIO-sds-2.0-13000.211.rhel7.x86_64.rpm"));

        assertEquals(OSType.linux, rpm.getOperatingSystem());
        assertEquals(ECSComponentType.sds, rpm.getType());
        assertEquals(LinuxFlavour.rhel7, rpm.getLinuxFlavour());
        assertEquals(0, new Version("2.0.13000.211").compareTo(rpm.getVersion()));
    }

    @Test
    public void parsesMsiName() {
        InstallationPackage msi = new InstallationPackage(new File("EMC-ScaleIO-setup-2.0-13000.211.msi"));

        assertEquals(OSType.windows, msi.getOperatingSystem());
        assertEquals(ECSComponentType.setup, msi.getType());
        // An msi has no flavour at all, so the flavour is null rather than unknown.
        assertNull(msi.getLinuxFlavour());
        assertEquals(0, new Version("2.0.13000.211").compareTo(msi.getVersion()));
    }

    @Test
    public void parsesMockName() {
        // "1.32-277.0" equals "1.32.277", so a trailing zero part does not change the order.
        InstallationPackage mock = new InstallationPackage(new File("sds-1.32-277.0.mock"));

        assertEquals(OSType.mock, mock.getOperatingSystem());
        assertEquals(ECSComponentType.sds, mock.getType());
        assertEquals(0, new Version("1.32.277").compareTo(mock.getVersion()));
    }

    @Test
    public void leavesUnrecognisedNameUnknown() {
        InstallationPackage text = new InstallationPackage(new File("readme.txt"));
        // Without build and flavour parts this rpm name is not recognised at all, unlike the last
        // name, whose only unknown piece is its flavour.
        InstallationPackage shortRpm = new InstallationPackage(new File("EMC-ScaleIO-sds-2.0.rpm"));
        InstallationPackage otherDistro = new InstallationPackage(new File("EMC-ScaleIO-sds-2.0-13000.211.ubuntu16.x86_64.rpm"));

        assertEquals(OSType.unknown, text.getOperatingSystem());
        assertEquals(ECSComponentType.unknown, text.getType());
        assertEquals(OSType.unknown, shortRpm.getOperatingSystem());
        assertEquals(ECSComponentType.unknown, shortRpm.getType());
        // An rpm for a distro that is no flavour has none, and the repository refuses it.
        assertEquals(OSType.linux, otherDistro.getOperatingSystem());
        assertNull(otherDistro.getLinuxFlavour());
    }
}
