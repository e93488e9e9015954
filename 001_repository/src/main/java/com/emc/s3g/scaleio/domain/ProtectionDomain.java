/*
 * A protection domain under a system, with its active or inactive state and the network throttling
 * switches and Kbps limits for rebuild, rebalance and overall IO. Its child types are SDS, storage
 * pool and fault set.
 */
package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.ProtectionDomainState;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public interface ProtectionDomain extends Entity {

    Set<String> relationships = ImmutableSet.of("Sds", "StoragePool", "FaultSet");

    String getSystemId();

    ProtectionDomainState getProtectionDomainState();

    Boolean isRebuildNetworkThrottlingEnabled();

    Boolean isRebalanceNetworkThrottlingEnabled();

    Integer getRebuildNetworkThrottlingInKbps();

    Integer getRebalanceNetworkThrottlingInKbps();

    Boolean isOverallIoNetworkThrottlingEnabled();

    Integer getOverallIoNetworkThrottlingInKbps();
}
