/*
 * Runs InstallationPackageService inside the program's Spring context, with the repository in a
 * temporary folder limited to 1000 bytes. It covers upload, listing, lookups by component, OS and
 * flavour, latest version and delete, plus the error code of each refusal. One context serves all
 * tests, and the repository folder is deleted before each one, so every test starts empty.
 * Packages hold their own file name as content, which keeps them small and lets a test compare the
 * stored bytes.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationPackage;
import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.LinuxFlavour;
import com.emc.s3g.scaleio.domain.installation.OSType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The package repository as the program starts it, holding at most 1000 bytes.
 */
public class InstallationPackageServiceImplTest {
    /**
     * The two rhel7 sds names differ only in version, 2.0-9000.1 against 2.0-13000.2, so finding
     * the latest means comparing 9000 and 13000 as numbers.
     */
    private static final String SDS_RHEL7 = "EMC-ScaleIO-sds-2.0-9000.1.rhel7.x86_64.rpm";
    private static final String SDS_RHEL7_NEWER = "EMC-ScaleIO-sds-2.0-13000.2.rhel7.x86_64.rpm";
    private static final String SDS_SLES12 = "EMC-ScaleIO-sds-2.0-13000.2.sles12.x86_64.rpm";
    private static final String MDM_RHEL7 = "EMC-ScaleIO-mdm-2.0-13000.2.rhel7.x86_64.rpm";
    /**
     * Same version pair as the rhel7 names, for the Windows latest lookup.
     */
    private static final String SDS_MSI = "EMC-ScaleIO-sds-2.0-9000.1.msi";
    private static final String SDS_MSI_NEWER = "EMC-ScaleIO-sds-2.0-13000.2.msi";
    private static final String SETUP_MSI = "EMC-ScaleIO-setup-2.0-9000.1.msi";
    private static final String MDM_MSI = "EMC-ScaleIO-mdm-2.0-9000.1.msi";
    /**
     * Mock names have no prefix and no flavour.
     */
    private static final String SDS_MOCK = "sds-1.32-277.0.mock";

    private static InstallationContext installation;
    private static InstallationPackageService service;

    @BeforeClass
    public static void start() throws IOException {
        // 1000 bytes is the limit refusesUploadToFullRepository runs into.
        installation = new InstallationContext(1000);
        service = installation.bean(InstallationPackageService.class);
    }

    @AfterClass
    public static void stop() {
        installation.close();
    }

    @Before
    public void emptyRepository() throws IOException {
        // Removes the folder itself, so uploads must create it again; refusesUnrecognisedName
        // checks that a refused upload does not.
        FileUtils.deleteDirectory(service.getRepositoryFolder());
    }

    @Test
    public void uploadsAndListsPackages() throws IOException {
        upload(SDS_RHEL7, SETUP_MSI, SDS_MOCK);

        assertEquals(names(SDS_RHEL7, SETUP_MSI, SDS_MOCK), filenames(service.getAllInstallationPackages()));
        // The stored bytes equal the uploaded ones, here the file name itself.
        assertArrayEquals(SDS_MOCK.getBytes(), FileUtils.readFileToByteArray(new File(service.getRepositoryFolder(), SDS_MOCK)));
    }

    @Test
    public void refusesUnrecognisedName() {
        assertRefused(InstallationErrorCode.UNRECOGNIZED_INSTALLATION_PACKAGE, "readme.txt", 10);
        assertFalse(service.getRepositoryFolder().exists());
    }

    @Test
    public void refusesNameOutsideFolder() {
        // A name with a parent step is refused with nothing written, and no file appears one level
        // above the repository.
        assertRefused(InstallationErrorCode.UNRECOGNIZED_INSTALLATION_PACKAGE, "../" + SDS_MOCK, 10);
        assertFalse(new File(installation.folder, SDS_MOCK).exists());
    }

    @Test
    public void refusesUploadToFullRepository() {
        // 600 + 600 = 1200 is more than the 1000-byte limit, so the second upload is refused by
        // its declared size and only the first stays listed.
        service.uploadPackage(SDS_MOCK, new ByteArrayInputStream(new byte[600]), 600);

        assertRefused(InstallationErrorCode.REPOSITORY_EXCEEDS_MAX_SIZE, SDS_RHEL7, 600);
        assertEquals(names(SDS_MOCK), filenames(service.getAllInstallationPackages()));
    }

    @Test
    public void brokenUploadLeavesNoPackage() {
        // ten bytes arrive, then the client's stream breaks
        InputStream broken = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 10) {
                    return 'x';
                }
                throw new IOException("Connection reset");
            }
        };
        try {
            service.uploadPackage(SDS_MOCK, broken, 20);
            fail("A broken upload succeeded");
        } catch (InstallationRuntimeException e) {
            assertEquals(InstallationErrorCode.ERROR_UPLOADING_PACKAGE, e.getErrorCode());
        }
        // The failed upload must leave no package behind.
        assertTrue(service.getAllInstallationPackages().isEmpty());
    }

    @Test
    public void findsPackagesByComponentAndOs() {
        upload(SDS_RHEL7, SDS_MSI, SETUP_MSI, MDM_MSI);

        // For sds on Windows the setup msi is returned as well, but the mdm msi and the rpm are
        // not.
        assertEquals(names(SDS_MSI, SETUP_MSI), filenames(service.getPackagesByComponentAndOS(ECSComponentType.sds, OSType.windows)));
    }

    @Test
    public void findsPackagesByComponentAndFlavour() {
        upload(SDS_RHEL7, SDS_SLES12, MDM_RHEL7, SDS_MSI);

        // The sles12 sds, the rhel7 mdm and the msi are all left out.
        assertEquals(names(SDS_RHEL7), filenames(service.getPackagesByComponentAndLinuxFlavour(ECSComponentType.sds, LinuxFlavour.rhel7)));
    }

    @Test
    public void findsLatestPackage() {
        // Newer names are uploaded first, so upload order cannot decide which package is latest.
        upload(SDS_RHEL7_NEWER, SDS_RHEL7, SDS_MSI_NEWER, SDS_MSI);

        assertEquals(SDS_RHEL7_NEWER, service.getLatestPackage(ECSComponentType.sds, OSType.linux, LinuxFlavour.rhel7).getFilename());
        // Windows lookups pass no flavour.
        assertEquals(SDS_MSI_NEWER, service.getLatestPackage(ECSComponentType.sds, OSType.windows, null).getFilename());
        try {
            // With no match the service throws PACKAGE_NOT_FOUND instead of returning null.
            service.getLatestPackage(ECSComponentType.sds, OSType.linux, LinuxFlavour.sles12);
            fail("No sles12 package is in the repository");
        } catch (InstallationRuntimeException e) {
            assertEquals(InstallationErrorCode.PACKAGE_NOT_FOUND, e.getErrorCode());
        }
    }

    @Test
    public void deletesPackage() {
        upload(SDS_MOCK, SDS_MSI);

        assertTrue(service.deletePackage(SDS_MOCK));
        assertEquals(names(SDS_MSI), filenames(service.getAllInstallationPackages()));
    }

    @Test
    public void refusesDeleteOutsideFolder() throws IOException {
        upload(SDS_MOCK);
        File outside = new File(installation.folder, SDS_MOCK);
        // Same name one level above the repository; deleting "../" plus the name must give
        // FILE_NOT_FOUND and leave this file.
        FileUtils.writeStringToFile(outside, "outside", "UTF-8");

        try {
            service.deletePackage("../" + SDS_MOCK);
            fail("A file outside the repository was deleted");
        } catch (InstallationRuntimeException e) {
            assertEquals(InstallationErrorCode.FILE_NOT_FOUND, e.getErrorCode());
        }
        assertTrue(outside.exists());
    }

    private static void upload(String... fileNames) {
        for (String fileName : fileNames) {
            // Content is the name's bytes in the platform encoding, under 50 bytes each, so
            // several uploads stay far below 1000.
            byte[] content = fileName.getBytes();
            service.uploadPackage(fileName, new ByteArrayInputStream(content), content.length);
        }
    }

    /**
     * Uploads size zero bytes and expects the given code; fail throws an AssertionError, which the
     * catch does not take, so a successful upload fails the test.
     */
    private static void assertRefused(InstallationErrorCode errorCode, String fileName, int size) {
        try {
            service.uploadPackage(fileName, new ByteArrayInputStream(new byte[size]), size);
            fail(fileName + " was uploaded");
        } catch (InstallationRuntimeException e) {
            assertEquals(errorCode, e.getErrorCode());
        }
    }

    private static Set<String> names(String... fileNames) {
        return new HashSet<>(Arrays.asList(fileNames));
    }

    /**
     * Reduces packages to their names so that two sets compare regardless of order.
     */
    private static Set<String> filenames(Set<InstallationPackage> packages) {
        Set<String> result = new HashSet<>();
        for (InstallationPackage installationPackage : packages) {
            result.add(installationPackage.getFilename());
        }
        return result;
    }
}
