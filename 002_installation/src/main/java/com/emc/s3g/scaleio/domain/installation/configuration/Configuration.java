/*
 * A mutable description of the system to build. Scalar parts are replaced through setters, while
 * the SDS and SDC lists only grow through addSds and addSdc. Each field except the two lists is
 * null until set.
 */
package com.emc.s3g.scaleio.domain.installation.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A system's configuration: installation id, MDMs, tie-breaker, SDSs and SDCs.
 */
public class Configuration {
    @Nullable
    private String installationId;
    @Nullable
    private Set<String> mdmIPs;
    @Nullable
    private Mdm primaryMdm;
    @Nullable
    private Mdm secondaryMdm;
    @Nullable
    private Tb tb;
    /**
     * The list is created here and final, so getSdsList never returns null. It returns the live
     * list, so changes made through it change the configuration.
     */
    @NotNull
    private final List<Sds> sdsList = new ArrayList<>();
    /**
     * Same rules as sdsList: final, never null, and returned live by getSdcList.
     */
    @NotNull
    private final List<Sdc> sdcList = new ArrayList<>();

    /**
     * @return The installation id in hex
     */
    @Nullable
    public String getInstallationId() {
        return installationId;
    }

    /**
     * Stored as given, with no check of the hex form the getter describes.
     */
    public void setInstallationId(@Nullable String installationId) {
        this.installationId = installationId;
    }

    /**
     * @return The MDM IPs; the set itself, so changes to it change the configuration
     */
    @Nullable
    public Set<String> getMdmIPs() {
        return mdmIPs;
    }

    /**
     * Keeps the caller's set itself, not a copy.
     */
    public void setMdmIPs(@Nullable Set<String> mdmIPs) {
        this.mdmIPs = mdmIPs;
    }

    @Nullable
    public Mdm getPrimaryMdm() {
        return primaryMdm;
    }

    public void setPrimaryMdm(@Nullable Mdm primaryMdm) {
        this.primaryMdm = primaryMdm;
    }

    @Nullable
    public Mdm getSecondaryMdm() {
        return secondaryMdm;
    }

    public void setSecondaryMdm(@Nullable Mdm secondaryMdm) {
        this.secondaryMdm = secondaryMdm;
    }

    @Nullable
    public Tb getTb() {
        return tb;
    }

    public void setTb(@Nullable Tb tb) {
        this.tb = tb;
    }

    @NotNull
    public List<Sds> getSdsList() {
        return sdsList;
    }

    /**
     * Appends in call order. The same Sds added twice appears twice, since ArrayList keeps
     * duplicates.
     */
    public void addSds(@NotNull Sds sds) {
        sdsList.add(sds);
    }

    @NotNull
    public List<Sdc> getSdcList() {
        return sdcList;
    }

    public void addSdc(@NotNull Sdc sdc) {
        sdcList.add(sdc);
    }

    @Override
    public String toString() {
        // A fresh Configuration prints "installationId=null", with null MDMs and tb, and "sds=[],
        // sdc=[]".
        return String.format("Configuration[installationId=%s, mdmIPs=%s, primaryMdm=%s, secondaryMdm=%s, tb=%s, sds=%s, sdc=%s]",
                installationId, mdmIPs, primaryMdm, secondaryMdm, tb, sdsList, sdcList);
    }
}
