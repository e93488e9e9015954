package com.emc.s3g.scaleio.domain.installation;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package file of the repository, classified by its name alone (the file need not exist):
 * <ul>
 * <li>Linux rpm: {@code <vendor>-<product>-<type>-<version>-<release>.<distro>.<arch>.rpm}, e.g.
 * {@code EMC-ScaleIO-sds-2.0-13000.211.rhel7.x86_64.rpm}; the release has two dot-separated parts,
 * the distro is a {@link LinuxFlavour} name, the version is {@code <version>.<release>}
 * ("2.0.13000.211"), as for installed rpms;</li>
 * <li>Windows MSI: {@code <vendor>-<product>-<type>-<version>-<release>.msi}, e.g.
 * {@code EMC-ScaleIO-sds-2.0-13000.211.msi}; {@code <type>} "setup" names the general
 * installer;</li>
 * <li>mock: {@code <type>-<version>.mock}, e.g. {@code sds-1.32-277.0.mock}.</li>
 * </ul>
 * {@code <type>} is an {@link ECSComponentType} name in any case. Any other name gives OS and type
 * unknown; an rpm whose distro is no known flavour has a null flavour.
 */
public class InstallationPackage {
    private static final String RPM_SUFFIX = ".rpm";
    private static final String MSI_SUFFIX = ".msi";
    private static final String MOCK_SUFFIX = ".mock";

    @NotNull
    private final File file;
    @NotNull
    private OSType operatingSystem = OSType.unknown;
    @NotNull
    private ECSComponentType type = ECSComponentType.unknown;
    @Nullable
    private LinuxFlavour linuxFlavour;
    @NotNull
    private Version version = new Version("0");

    public InstallationPackage(@NotNull File file) {
        this.file = file;
        String name = file.getName();
        String lowerName = name.toLowerCase();
        if (lowerName.endsWith(RPM_SUFFIX)) {
            String[] tokens = name.substring(0, name.length() - RPM_SUFFIX.length()).split("-");
            if (tokens.length == 5) {
                String[] tail = tokens[4].split("\\.");
                if (tail.length >= 4) {
                    operatingSystem = OSType.linux;
                    type = typeOf(tokens[2]);
                    version = new Version(tokens[3] + "." + tail[0] + "." + tail[1]);
                    linuxFlavour = LinuxFlavour.fromPackageName(tail[tail.length - 2]);
                }
            }
        } else if (lowerName.endsWith(MSI_SUFFIX)) {
            String[] tokens = name.substring(0, name.length() - MSI_SUFFIX.length()).split("-");
            if (tokens.length == 5) {
                operatingSystem = OSType.windows;
                type = typeOf(tokens[2]);
                version = new Version(tokens[3] + "." + tokens[4]);
            }
        } else if (lowerName.endsWith(MOCK_SUFFIX)) {
            String baseName = name.substring(0, name.length() - MOCK_SUFFIX.length());
            int dash = baseName.indexOf('-');
            if (dash > 0 && dash < baseName.length() - 1) {
                operatingSystem = OSType.mock;
                type = typeOf(baseName.substring(0, dash));
                version = new Version(baseName.substring(dash + 1));
            }
        }
    }

    @NotNull
    private static ECSComponentType typeOf(@NotNull String name) {
        try {
            return ECSComponentType.valueOf(name.toLowerCase());
        } catch (IllegalArgumentException e) {
            return ECSComponentType.unknown;
        }
    }

    @NotNull
    public File getFile() {
        return file;
    }

    @NotNull
    public String getFilename() {
        return file.getName();
    }

    @NotNull
    public OSType getOperatingSystem() {
        return operatingSystem;
    }

    @NotNull
    public ECSComponentType getType() {
        return type;
    }

    /**
     * @return The flavour of an rpm package, null for other packages and unknown distros
     */
    @Nullable
    public LinuxFlavour getLinuxFlavour() {
        return linuxFlavour;
    }

    @NotNull
    public Version getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InstallationPackage && file.equals(((InstallationPackage) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s (%s %s %s %s)", getFilename(), type, operatingSystem, linuxFlavour, version);
    }
}
