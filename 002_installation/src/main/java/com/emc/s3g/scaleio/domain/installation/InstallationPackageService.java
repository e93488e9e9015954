/*
 * Contract for the package repository folder: listing its packages, filtering them by component
 * with an OS or a Linux flavour, choosing the latest package, and adding or removing package files
 * by name.
 */
package com.emc.s3g.scaleio.domain.installation;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository of installation packages on disk.
 */
public interface InstallationPackageService {

    @NotNull
    File getRepositoryFolder();

    @NotNull
    Set<InstallationPackage> getAllInstallationPackages();

    @NotNull
    Set<InstallationPackage> getPackagesByComponentAndOS(@NotNull ECSComponentType ecsComponentType, @NotNull OSType osType);

    Set<InstallationPackage> getPackagesByComponentAndLinuxFlavour(ECSComponentType ecsComponentType, LinuxFlavour linuxFlavour);

    @NotNull
    InstallationPackage getLatestPackage(@NotNull ECSComponentType ecsComponentType, @NotNull OSType osType);

    @NotNull
    InstallationPackage getLatestPackage(@NotNull ECSComponentType ecsComponentType, @NotNull LinuxFlavour linuxFlavour);

    /**
     * The flavour may be null, which is what InstallationPackage reports for non-rpm packages and
     * for rpms of unknown distros.
     */
    @NotNull
    InstallationPackage getLatestPackage(@NotNull ECSComponentType ecsComponentType, @NotNull OSType osType, @Nullable LinuxFlavour linuxFlavour);

    void uploadPackage(@NotNull String fileName, @NotNull InputStream inputStream, long fileSize);

    boolean deletePackage(@NotNull String fileName);
}
