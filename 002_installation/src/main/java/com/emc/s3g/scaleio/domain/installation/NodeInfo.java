/*
 * Immutable record of one node query's result: the OS, the Linux flavour, the disks and the
 * installed components. NodeInfoService stores one per node. The disk and component sets are kept
 * as given, not copied, so a caller that later changes a passed set also changes this record.
 */
package com.emc.s3g.scaleio.domain.installation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a node query found on a node.
 */
public class NodeInfo {
    @NotNull
    private final OSType osType;
    @Nullable
    private final LinuxFlavour linuxFlavour;
    @NotNull
    private final Set<DiskDevice> disks;
    @NotNull
    private final Set<ECSComponent> installedComponents;

    public NodeInfo(@NotNull OSType osType, @Nullable LinuxFlavour linuxFlavour, @NotNull Set<DiskDevice> disks, @NotNull Set<ECSComponent> installedComponents) {
        this.osType = osType;
        this.linuxFlavour = linuxFlavour;
        this.disks = disks;
        this.installedComponents = installedComponents;
    }

    @NotNull
    public OSType getOsType() {
        return osType;
    }

    /**
     * @return The flavour of a Linux node, null for other nodes
     */
    @Nullable
    public LinuxFlavour getLinuxFlavour() {
        return linuxFlavour;
    }

    @NotNull
    public Set<DiskDevice> getDisks() {
        return disks;
    }

    @NotNull
    public Set<ECSComponent> getInstalledComponents() {
        return installedComponents;
    }

    @Override
    public String toString() {
        // The sets print through the toString of DiskDevice and ECSComponent, e.g.
        // disks=[/dev/sdb], components=[sds 2.0.13000.211].
        return String.format("NodeInfo[os=%s, flavour=%s, disks=%s, components=%s]", osType, linuxFlavour, disks, installedComponents);
    }
}
