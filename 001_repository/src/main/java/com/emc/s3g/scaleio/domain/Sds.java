/*
 * An SDS with its list of IPs, each with a role, and its port, protection domain and fault set. It
 * also carries its removal, membership and MDM connection states, its DrlMode and its Rmcache
 * settings. Device is its only child type.
 */
package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.DrlMode;
import com.emc.s3g.scaleio.domain.enums.MdmConnectionState;
import com.emc.s3g.scaleio.domain.enums.MembershipState;
import com.emc.s3g.scaleio.domain.enums.RemoveState;
import com.emc.s3g.scaleio.domain.enums.RmcacheMemoryAllocationState;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

public interface Sds extends Entity {

    Set<String> relationships = ImmutableSet.of("Device");

    List<SdsIp> getIpList();

    Integer getPort();

    Boolean isOnVmWare();

    /**
     * Typed as RemoveState, so the SDS state is only NORMAL or REMOVING.
     */
    RemoveState getSdsState();

    MembershipState getMembershipState();

    MdmConnectionState getMdmConnectionState();

    String getProtectionDomainId();

    String getFaultSetId();

    DrlMode getDrlMode();

    Boolean getRmcacheEnabled();

    Boolean getRmcacheFrozen();

    Integer getRmcacheSizeInKb();

    Integer getNumOfIoBuffers();

    RmcacheMemoryAllocationState getRmcacheMemoryAllocationState();
}
