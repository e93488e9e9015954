/*
 * The system at the root of the object tree. It carries capacity alert thresholds, MDM cluster
 * state and mode, and the management, primary, secondary and tiebreaker MDM IP lists and ports. It
 * also holds install and licensing values.
 */
package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.ClusterMode;
import com.emc.s3g.scaleio.domain.enums.ClusterState;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * The system, root of the object tree. Its name hides java.lang.System in this package.
 */
public interface System extends Entity {

    /**
     * createDefaultGetAllQueryPollRequest sets versions for ProtectionDomain, Sdc and
     * ScsiInitiator but has no User version.
     */
    Set<String> relationships = ImmutableSet.of("ProtectionDomain", "Sdc", "ScsiInitiator", "User");

    Boolean isDefaultIsVolumeObfuscated();

    Integer getCapacityAlertHighThresholdPercent();

    Integer getCapacityAlertCriticalThresholdPercent();

    Boolean getRestrictedSdcModeEnabled();

    Boolean getRemoteReadOnlyLimitState();

    ClusterState getMdmClusterState();

    List<String> getMdmManagementIpList();

    Integer getMdmManagementPort();

    String getSystemVersionName();

    List<String> getPrimaryMdmActorIpList();

    Integer getPrimaryMdmActorPort();

    List<String> getSecondaryMdmActorIpList();

    Integer getSecondaryMdmActorPort();

    List<String> getTiebreakerMdmIpList();

    Integer getTiebreakerMdmActorPort();

    ClusterMode getMdmMode();

    String getInstallId();

    String getSwid();

    Long getDaysInstalled();

    /**
     * Max capacity and days of capacity left are typed as String, not as numbers.
     */
    String getMaxCapacityInGb();

    String getCapacityTimeLeftInDays();

    Boolean getEnterpriseFeaturesEnabled();

    Boolean getIsInitialLicense();
}
