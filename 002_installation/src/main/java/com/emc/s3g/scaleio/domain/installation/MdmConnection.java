/*
 * Contract for building and configuring a system through its MDM. addPrimaryMdm creates the system
 * and returns its installation id. The other calls add secondary MDMs, tie-breakers and SDSs,
 * switch to cluster mode, create protection domains, fault sets and storage pools, and set spare
 * capacity, users, remote syslog and the licence. Two methods read state back: the configuration,
 * and the rebuild counters keyed by REBUILD_PROPERTIES_ARRAY. The interface extends Closeable, so
 * a connection should be closed once its work is done.
 */
package com.emc.s3g.scaleio.domain.installation;

import com.emc.ecs.api.model.gen.UserRole;
import com.emc.s3g.scaleio.domain.installation.configuration.Configuration;
import com.emc.s3g.scaleio.domain.installation.configuration.Mdm;
import com.emc.s3g.scaleio.domain.installation.configuration.Sds;
import com.emc.s3g.scaleio.domain.installation.configuration.Tb;

import java.io.Closeable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A connection that configures the system through its MDM.
 */
public interface MdmConnection extends Closeable {

    /**
     * Keys of the map returned by {@link #getRebuildCounters()}: the system's rebuild counters in
     * KB.
     */
    String[] REBUILD_PROPERTIES_ARRAY = {
            "FAILED_CAPACITY_IN_KB",
            "DEGRADED_FAILED_CAPACITY_IN_KB",
            "UNREACHABLE_UNUSED_CAPACITY_IN_KB",
            "PENDING_BCK_REBUILD_CAPACITY_IN_KB",
            "PENDING_FWD_REBUILD_CAPACITY_IN_KB"
    };

    /**
     * @return The installation id of the new system
     */
    long addPrimaryMdm(@NotNull Mdm mdm, @NotNull String mdmPassword);

    void addSecondaryMdm(@NotNull Mdm mdm);

    void addTb(@NotNull Tb tb);

    void switchToClusterMode();

    void addSds(@NotNull Sds sds);

    void addProtectionDomain(@NotNull String protectionDomainName);

    void addFaultSet(@NotNull String protectionDomainName, @NotNull String faultSet);

    void addStoragePool(@NotNull String protectionDomain, @NotNull String storagePool);

    void applyZeroPaddingForStoragePool(@NotNull String protectionDomain, @NotNull String storagePool);

    void waitForNormalClusterMode();

    Map<String, Long> getRebuildCounters();

    Configuration getConfiguration();

    void setSpareCapacities(int numHosts);

    void addUser(@NotNull String username, @NotNull String password, @NotNull UserRole role);

    void startRemoteSyslog(@NotNull String ip, @Nullable Integer port, @Nullable Integer facility);

    void switchMdmOwnership();

    /**
     * @param licenseType "unlimitedTime" or "unlimitedCapacity"
     */
    void setInitialMdmLicense(@Nullable String licenseType);
}
