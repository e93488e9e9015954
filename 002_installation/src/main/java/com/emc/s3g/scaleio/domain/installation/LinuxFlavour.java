package com.emc.s3g.scaleio.domain.installation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Linux distribution of a node or of an rpm package. In package file names the flavour is written
 * as the constant's name.
 */
public enum LinuxFlavour {
    rhel6,
    rhel7,
    sles11,
    sles11_3_svm,
    sles12,
    xen,
    unknown;

    private static final Pattern SUSE_VERSION = Pattern.compile("version\\s*=\\s*(\\d+)");
    private static final Pattern SUSE_PATCHLEVEL = Pattern.compile("patchlevel\\s*=\\s*(\\d+)");
    private static final Pattern SUSE_SERVER = Pattern.compile("server\\s+(\\d+)");
    private static final Pattern REDHAT_RELEASE = Pattern.compile("release\\s+(\\d+)");

    /**
     * Decides the flavour from the text of the node's release file (enterprise, redhat, suse or
     * xen release, empty when there is none) and the output of "uname -a".
     * <ul>
     * <li>a xen release is {@link #xen};</li>
     * <li>a SUSE release gives {@link #sles11} or {@link #sles12} by its VERSION (or "Server NN");
     * version 11 with PATCHLEVEL 3 on a storage VM ("svm" in the release text or in uname) gives
     * {@link #sles11_3_svm};</li>
     * <li>a Red Hat family release ("... release 6.x" or "7.x") gives {@link #rhel6} or
     * {@link #rhel7};</li>
     * <li>anything else is {@link #unknown}.</li>
     * </ul>
     */
    @NotNull
    public static LinuxFlavour flavourFromStringAndUname(@Nullable String releaseText, @Nullable String uname) {
        String release = releaseText == null ? "" : releaseText.toLowerCase();
        String kernel = uname == null ? "" : uname.toLowerCase();
        if (release.contains("xen")) {
            return xen;
        }
        if (release.contains("suse")) {
            String version = find(SUSE_VERSION, release);
            if (version == null) {
                version = find(SUSE_SERVER, release);
            }
            if ("11".equals(version)) {
                boolean svm = release.contains("svm") || kernel.contains("svm");
                return "3".equals(find(SUSE_PATCHLEVEL, release)) && svm ? sles11_3_svm : sles11;
            }
            return "12".equals(version) ? sles12 : unknown;
        }
        String major = find(REDHAT_RELEASE, release);
        if ("6".equals(major)) {
            return rhel6;
        }
        if ("7".equals(major)) {
            return rhel7;
        }
        return unknown;
    }

    /**
     * @return The flavour written in a package file name, or null when the name is no known
     * flavour
     */
    @Nullable
    public static LinuxFlavour fromPackageName(@NotNull String name) {
        for (LinuxFlavour flavour : values()) {
            if (flavour != unknown && flavour.name().equalsIgnoreCase(name)) {
                return flavour;
            }
        }
        return null;
    }

    @Nullable
    private static String find(@NotNull Pattern pattern, @NotNull String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
