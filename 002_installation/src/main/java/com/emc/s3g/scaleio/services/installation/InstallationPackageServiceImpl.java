/*
 * Manages a flat folder of installation package files: lists them, filters them by component and
 * OS or by component and Linux flavour, picks the highest version, stores uploads and deletes
 * files by name. Every query rescans the folder and builds an InstallationPackage for each entry,
 * so the folder contents are the only state and nothing is cached between calls. The
 * getLatestPackage overloads sit on top of the two filter methods, and the three-argument overload
 * picks one of them by whether a Linux flavour was given. Upload and delete both pass the name
 * through isDirectlyInRepository, so a name can only reach an entry directly inside the repository
 * folder. Uploads are also checked against a cap on the folder's total size before anything is
 * written.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationPackage;
import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.LinuxFlavour;
import com.emc.s3g.scaleio.domain.installation.OSType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of InstallationPackageService
 */
@Service
@Lazy
public class InstallationPackageServiceImpl implements InstallationPackageService {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @NotNull
    private final File repositoryFolder;
    private static final long DEFAULT_REPOSITORY_SIZE = 1000000000L;
    /**
     * Cap in bytes on the folder's total size after an upload; uploadPackage compares it with the
     * current directory size plus the caller's declared fileSize.
     */
    private long maxRepositorySize = DEFAULT_REPOSITORY_SIZE;

    /**
     * Creates an instance of {@link InstallationPackageServiceImpl}
     *
     * @param repositoryFolder The folder for all the installation packages
     * @param maxRepositorySize Maximum size of the package repository
     */
    @Autowired
    public InstallationPackageServiceImpl(@NotNull File repositoryFolder, Long maxRepositorySize){
        this.repositoryFolder = repositoryFolder;
        // The Long argument is unboxed here, so a null value fails with NullPointerException at
        // construction.
        this.maxRepositorySize = maxRepositorySize;
        logger.info("InstallationPackageService initialized with path: {}, maxRepositorySize: {}", repositoryFolder.getAbsolutePath(), maxRepositorySize);
    }

    /**
     * Get repository folder property
     *
     * @return Folder
     */
    @NotNull
    public File getRepositoryFolder(){
        return repositoryFolder;
    }

    /**
     * @return A set of all the packages in the installation repository
     */
    @NotNull
    public Set<InstallationPackage> getAllInstallationPackages(){
        logger.debug("getAllInstallationPackages called");

        Set<InstallationPackage> packagesSet = new LinkedHashSet<>();
        File listedFiles[];
        File packageFile;

        // listFiles returns null when the path is not a readable directory, so a missing
        // repository yields an empty set rather than an error.
        listedFiles = repositoryFolder.listFiles();
        if (listedFiles == null){
            logger.debug("Repository folder {} is empty", repositoryFolder.getAbsolutePath());
            return packagesSet;
        }

        for(int i=0; i<listedFiles.length; i++) {
            packageFile = listedFiles[i];
            // Every listed entry, including any subfolder, becomes a package; the LinkedHashSet
            // keeps the listing order.
            packagesSet.add(new InstallationPackage(packageFile));
        }
        logger.debug("getAllInstallationPackages got {} packages", packagesSet.size());
        return packagesSet;
    }

    /**
     * @param ecsComponentType System type of the package
     * @param osType OS type of the package
     * @return A set of all the packages in the installation repository of specific system and OS types
     */
    @Override
    @NotNull
    public Set<InstallationPackage> getPackagesByComponentAndOS(@NotNull ECSComponentType ecsComponentType, @NotNull OSType osType){
        logger.debug("getPackagesByComponentAndOS called for ecsComponentType {} and osType {}", ecsComponentType, osType);

        Set<InstallationPackage> packagesSet = new LinkedHashSet<>();
        File listedFiles[];
        File packageFile;

        listedFiles = repositoryFolder.listFiles();
        if (listedFiles == null){
            logger.debug("Repository folder {} is empty", repositoryFolder.getAbsolutePath());
            return packagesSet;
        }

        for(int i=0; i<listedFiles.length; i++) {
            packageFile = listedFiles[i];
            InstallationPackage installationPackage = new InstallationPackage(packageFile);

            // Check if this package applies to requesting node
            if ((installationPackage.getType() != ecsComponentType && installationPackage.getType() != ECSComponentType.setup) ||
                    installationPackage.getOperatingSystem() != osType){
                continue;
            }
            packagesSet.add(new InstallationPackage(packageFile));
        }

        logger.debug("getPackagesByComponentAndOS called for type {} and OS {} returned {} packages", new Object[] {ecsComponentType, osType, packagesSet.size()});
        return packagesSet;
    }

    /**
     * Same scan and filter as getPackagesByComponentAndOS, but it matches the Linux flavour
     * instead of the OS type; with a null linuxFlavour only packages whose flavour is also null
     * pass.
     */
    public Set<InstallationPackage> getPackagesByComponentAndLinuxFlavour(ECSComponentType ecsComponentType, LinuxFlavour linuxFlavour) {
        logger.debug("getPackagesByComponentAndLinuxFlavour called for ecsComponentType {} and linuxFlavour {}", ecsComponentType, linuxFlavour);

        Set<InstallationPackage> packagesSet = new LinkedHashSet<>();
        File listedFiles[];
        File packageFile;

        listedFiles = repositoryFolder.listFiles();
        if (listedFiles == null){
            logger.debug("Repository folder {} is empty", repositoryFolder.getAbsolutePath());
            return packagesSet;
        }

        for(int i=0; i<listedFiles.length; i++) {
            packageFile = listedFiles[i];
            InstallationPackage installationPackage = new InstallationPackage(packageFile);

            // Check if this package applies to requesting node
            if ((installationPackage.getType() != ecsComponentType && installationPackage.getType() != ECSComponentType.setup) ||
                    installationPackage.getLinuxFlavour() != linuxFlavour){
                continue;
            }
            packagesSet.add(new InstallationPackage(packageFile));
        }

        logger.debug("getPackagesByComponentAndLinuxFlavour called for ecsComponentType {} and linuxFlavour {} returned {} packages", new Object[] {ecsComponentType, linuxFlavour, packagesSet.size()});
        return packagesSet;
    }

    /**
     * @param ecsComponentType System type of the package
     * @param osType OS type of the package
     * @return The latest version of a specific system and OS types
     */
    @NotNull
    @Override
    public InstallationPackage getLatestPackage(@NotNull ECSComponentType ecsComponentType, @NotNull OSType osType){
        logger.debug("getLatestPackage called for ecsComponentType {} and osType {}", ecsComponentType, osType);

        // An empty match throws PACKAGE_NOT_FOUND, so callers never receive null.
        Set<InstallationPackage> packageSet = getPackagesByComponentAndOS(ecsComponentType, osType);

        if (packageSet.isEmpty()){
            throw new InstallationRuntimeException(InstallationErrorCode.PACKAGE_NOT_FOUND, ecsComponentType, osType);
        }
        List<InstallationPackage> packagesList = new ArrayList<>(packageSet);
        // Ascending sort by version, so the last element is the highest; Collections.sort is
        // stable, so among equal versions the one later in listing order is returned.
        Collections.sort(packagesList, new Comparator<InstallationPackage>() {
            @Override
            public int compare(InstallationPackage o1, InstallationPackage o2) {
                return o1.getVersion().compareTo(o2.getVersion());
            }
        });
        InstallationPackage latest = packagesList.get(packagesList.size()-1);
        logger.debug("getLatestPackage called for ecsComponentType {} and osType {} returned {}", new Object[] {ecsComponentType, osType, latest.getFilename()});
        return latest;
    }

    @NotNull
    @Override
    public InstallationPackage getLatestPackage(@NotNull ECSComponentType ecsComponentType, @NotNull LinuxFlavour linuxFlavour) {
        logger.debug("getLatestPackage called for ecsComponentType {} and linuxFlavour {}", ecsComponentType, linuxFlavour);

        // Matching here uses only the flavour; the OS type of the package is not checked.
        Set<InstallationPackage> packageSet = getPackagesByComponentAndLinuxFlavour(ecsComponentType, linuxFlavour);

        if (packageSet.isEmpty()){
            throw new InstallationRuntimeException(InstallationErrorCode.PACKAGE_NOT_FOUND, ecsComponentType, linuxFlavour);
        }
        List<InstallationPackage> packagesList = new ArrayList<>(packageSet);
        // Same ascending sort as the OS overload; the last element is the highest version.
        Collections.sort(packagesList, new Comparator<InstallationPackage>() {
            @Override
            public int compare(InstallationPackage o1, InstallationPackage o2) {
                return o1.getVersion().compareTo(o2.getVersion());
            }
        });
        InstallationPackage latest = packagesList.get(packagesList.size()-1);
        logger.debug("getLatestPackage called for ecsComponentType {} and linuxFlavour {} returned {}", new Object[] {ecsComponentType, linuxFlavour, latest});
        return latest;
    }

    @NotNull
    @Override
    public InstallationPackage getLatestPackage(@NotNull ECSComponentType ecsComponentType, @NotNull OSType osType, @Nullable LinuxFlavour linuxFlavour) {
        // A null flavour routes to the OS-based lookup; otherwise osType is ignored and only the
        // flavour is matched.
        if (linuxFlavour == null) {
            return getLatestPackage(ecsComponentType, osType);
        } else {
            return getLatestPackage(ecsComponentType, linuxFlavour);
        }
    }

    /**
     * @param fileName Name of the package as was uploaded by the user
     * @param inputStream Stream for reading package from
     * @param fileSize Package size in bytes
     */
    public void uploadPackage(@NotNull String fileName, @NotNull InputStream inputStream, long fileSize){
        InstallationPackage testNamePackage;
        logger.debug("uploadPackage called for fileName {}", fileName);
        // The name is parsed as a package before the disk is touched; names whose OS or component
        // is unknown, and linux names without a flavour, are rejected with
        // UNRECOGNIZED_INSTALLATION_PACKAGE.
        testNamePackage = new InstallationPackage(new File(fileName));
        if (testNamePackage.getOperatingSystem() == OSType.unknown ||
                testNamePackage.getType() == ECSComponentType.unknown ||
                (testNamePackage.getOperatingSystem() == OSType.linux && testNamePackage.getLinuxFlavour() == null)){
            logger.error("{} is not a recognized installation package", fileName);
            throw new InstallationRuntimeException(InstallationErrorCode.UNRECOGNIZED_INSTALLATION_PACKAGE, fileName);
        }
        // Names that contain a separator or resolve elsewhere, such as "../x" or "sub/x", fail
        // this check and get the same error code.
        if (!isDirectlyInRepository(new File(repositoryFolder, fileName))) {
            logger.error("{} is not a valid package file name", fileName);
            throw new InstallationRuntimeException(InstallationErrorCode.UNRECOGNIZED_INSTALLATION_PACKAGE, fileName);
        }
        // create repository folder if doesn't exist
        if (!repositoryFolder.exists() || !repositoryFolder.isDirectory()) {
            if (!repositoryFolder.mkdirs()) {
                logger.error("mkdirs failed on {}", repositoryFolder.getAbsolutePath());
                throw new InstallationRuntimeException(InstallationErrorCode.CREATE_FILE_FOLDER_FAILED, repositoryFolder.getAbsolutePath());
            }
            logger.info("Repository folder {} created successfully", repositoryFolder.getAbsoluteFile());
        }

        // With 900000000 bytes already stored, a cap of 1000000000 and a 150000000-byte upload,
        // the sum 1050000000 exceeds the cap and the upload is rejected; a sum exactly equal to
        // the cap is accepted. The check relies on the caller's fileSize, not on the bytes
        // actually copied.
        if (FileUtils.sizeOfDirectory(repositoryFolder) + fileSize > maxRepositorySize){
            logger.error("Packages folder will exceed configured max size. Current size: {}, new file size: {}, maxRepositorySize: {}", FileUtils.sizeOfDirectory(repositoryFolder), fileSize, maxRepositorySize);
            throw new InstallationRuntimeException(InstallationErrorCode.REPOSITORY_EXCEEDS_MAX_SIZE, FileUtils.sizeOfDirectory(repositoryFolder), fileSize, maxRepositorySize);
        }
        File newFile = new File (repositoryFolder, fileName);
        OutputStream outputStream = null;
        try {
            // Append is false, so an existing package with the same name is overwritten.
            outputStream = new FileOutputStream(newFile, false);
            // Copies until the end of the stream; inputStream is not closed here, so closing it
            // remains the caller's job.
            IOUtils.copy(inputStream, outputStream);
        } catch (FileNotFoundException e) {
            logger.error("File not found after being created", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ERROR_UPLOADING_PACKAGE, newFile.getAbsolutePath());
        } catch (IOException e) {
            logger.error("IOException while writing package file", e);
            // A partly written package is removed, so it is never listed or served.
            IOUtils.closeQuietly(outputStream);
            FileUtils.deleteQuietly(newFile);
            throw new InstallationRuntimeException(InstallationErrorCode.ERROR_UPLOADING_PACKAGE, newFile.getAbsolutePath());
        } finally {
            // closeQuietly accepts null and an already closed stream, so this runs safely after
            // the IOException branch has closed it.
            IOUtils.closeQuietly(outputStream);
        }
        logger.debug("uploadPackage succeeded for fileName {}", fileName);
    }

    /**
     * Deletes a package from the installation repository
     *
     * @param fileName The package file name to be deleted
     * @return Boolean value, True if the file was successfully deleted
     */
    public boolean deletePackage(@NotNull String fileName){
        boolean deleteSuccess = false;

        logger.debug("deletePackage called for fileName {}", fileName);
        // A missing repository is reported by returning false, not by an exception.
        if (!repositoryFolder.exists() || !repositoryFolder.isDirectory()) {
            logger.warn("deletePackage called but repositoryFolder doesn't exist");
            return false;
        }
        File fileToDelete = new File(repositoryFolder, fileName);
        // A name that escapes the folder is reported as FILE_NOT_FOUND, the same as a name that
        // does not exist.
        if (!isDirectlyInRepository(fileToDelete) || !fileToDelete.exists()){
            logger.warn("deletePackage was called on a non-existing file {}", fileName);
            throw new InstallationRuntimeException(InstallationErrorCode.FILE_NOT_FOUND, fileName);
        }
        // File.delete returns false rather than throwing, for example for a non-empty subfolder,
        // and that value is returned unchanged.
        deleteSuccess = fileToDelete.delete();
        if (deleteSuccess) {
            logger.debug("deletePackage successfully deleted fileName {}", fileName);
        } else {
            logger.debug("deletePackage failed to delete fileName {}. delete returned false", fileName);
        }
        return deleteSuccess;
    }

    /**
     * True only when the file's canonical parent is the repository folder itself; uploadPackage
     * and deletePackage call this before touching the disk.
     */
    private boolean isDirectlyInRepository(@NotNull File file) {
        String name = file.getName();
        // Empty, "." and ".." would name the repository or its parent rather than a package inside
        // it.
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        // Only a filesystem root has no parent.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links on both sides, so a link to the
            // repository counts as the repository; a resolution failure is treated as outside.
            return parent.getCanonicalFile().equals(repositoryFolder.getAbsoluteFile().getCanonicalFile());
        } catch (IOException e) {
            logger.error("Failed to resolve path of {}", file, e);
            return false;
        }
    }
}
