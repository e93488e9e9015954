/*
 * Value type for a node's disk, identified only by its name: equality and hash use the name, so a
 * Set<DiskDevice> holds each name once, and toString gives the bare name.
 */
package com.emc.s3g.scaleio.domain.installation;

import org.jetbrains.annotations.NotNull;

/**
 * A disk of a node, such as "/dev/sdb" or "C:/".
 */
public class DiskDevice {
    @NotNull
    private final String diskName;

    public DiskDevice(@NotNull String diskName) {
        this.diskName = diskName;
    }

    @NotNull
    public String getDiskName() {
        return diskName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DiskDevice && diskName.equals(((DiskDevice) o).diskName);
    }

    @Override
    public int hashCode() {
        return diskName.hashCode();
    }

    @Override
    public String toString() {
        return diskName;
    }
}
