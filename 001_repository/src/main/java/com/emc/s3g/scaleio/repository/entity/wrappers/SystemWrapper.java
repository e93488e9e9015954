/*
 * Presents a generated System message through the domain System interface. MDM addresses, ports,
 * alert thresholds and flags pass straight through, cluster state and mode go through
 * evaluateEnum, and license details come from an optional nested LicenseInfo. The license getters
 * each guard against a missing LicenseInfo, and the capacity ones turn special numbers into words
 * through getVal.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.ecs.api.model.gen.LicenseInfo;
import com.emc.ecs.api.model.gen.LicenseSpecialValues;
import com.emc.s3g.scaleio.domain.enums.ClusterMode;
import com.emc.s3g.scaleio.domain.enums.ClusterState;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.List;

public class SystemWrapper extends Wrapper<com.emc.s3g.scaleio.domain.System, com.emc.ecs.api.model.gen.System> implements com.emc.s3g.scaleio.domain.System {


    public SystemWrapper(com.emc.ecs.api.model.gen.System instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public Boolean isDefaultIsVolumeObfuscated() {
        return instance.getDefaultIsVolumeObfuscated();
    }

    @Override
    public Integer getCapacityAlertHighThresholdPercent() {
        return instance.getCapacityAlertHighThresholdPercent();
    }

    @Override
    public Integer getCapacityAlertCriticalThresholdPercent() {
        return instance.getCapacityAlertCriticalThresholdPercent();
    }

    @Override
    public Boolean getRestrictedSdcModeEnabled() {
        // The domain getRestrictedSdcModeEnabled reads the message field
        // mdmRestrictedSdcModeEnabled.
        return instance.getMdmRestrictedSdcModeEnabled();
    }

    @Override
    public Boolean getRemoteReadOnlyLimitState() {
        return instance.getRemoteReadOnlyLimitState();
    }

    @Override
    public ClusterState getMdmClusterState() {
        return evaluateEnum(instance.getMdmClusterState(), ClusterState.class);
    }

    @Override
    public List<String> getMdmManagementIpList() {
        // The MDM IP lists are returned as the message supplies them, without wrapping.
        return instance.getMdmManagementIpsList();
    }

    @Override
    public Integer getMdmManagementPort() {
        return instance.getMdmManagementPort();
    }

    @Override
    public String getSystemVersionName() {
        return instance.getSystemVersionName();
    }

    @Override
    public List<String> getPrimaryMdmActorIpList() {
        return instance.getPrimaryMdmActorIpsList();
    }

    @Override
    public Integer getPrimaryMdmActorPort() {
        return instance.getPrimaryMdmActorPort();
    }

    @Override
    public List<String> getSecondaryMdmActorIpList() {
        return instance.getSecondaryMdmActorIpsList();
    }

    @Override
    public Integer getSecondaryMdmActorPort() {
        return instance.getSecondaryMdmActorPort();
    }

    @Override
    public List<String> getTiebreakerMdmIpList() {
        // The domain getTiebreakerMdmIpList reads the message field tiebreakerMdmActorIpsList.
        return instance.getTiebreakerMdmActorIpsList();
    }

    @Override
    public Integer getTiebreakerMdmActorPort() {
        return instance.getTiebreakerMdmActorPort();
    }

    @Override
    public ClusterMode getMdmMode() {
        return evaluateEnum(instance.getMdmMode(), ClusterMode.class);
    }

    @Override
    public String getName() {
        return instance.getName();
    }


    @Override
    public String getInstallId() {
        // Unlike the other license getters, a missing LicenseInfo gives an empty string here
        // rather than null; otherwise the long install id is converted by
        // RequestMapUtils.long2HexString.
        return instance.getLicenseInfo() == null ? "" : RequestMapUtils.long2HexString(instance.getLicenseInfo().getInstallId());
    }

    @Override
    public String getSwid() {
        return instance.getLicenseInfo() == null? null : instance.getLicenseInfo().getSwid();
    }

    @Override
    public Long getDaysInstalled() {
        return instance.getLicenseInfo() == null ? null : instance.getLicenseInfo().getDaysInstalled();
    }

    @Override
    public String getMaxCapacityInGb() {
        // When LicenseInfo is missing, null is passed as the value; getVal checks licenseInfo
        // first, so that null is never compared.
        return getVal(instance.getLicenseInfo(), instance.getLicenseInfo() == null  ? null : instance.getLicenseInfo().getMaxCapacityInGb());
    }

    @Override
    public String getCapacityTimeLeftInDays() {
        return getVal(instance.getLicenseInfo(), instance.getLicenseInfo() == null  ? null : instance.getLicenseInfo().getCapacityTimeLeftInDays());
    }

    @Override
    public Boolean getEnterpriseFeaturesEnabled() {
        if(instance.getLicenseInfo() == null || instance.getLicenseInfo().getObfuscationTimeLeftInDays() == null)
            return null;

        // Enabled when days remain or the value equals the LICENSE_UNLIMITED number; 30 days gives
        // true and 0 gives false.
        return instance.getLicenseInfo().getObfuscationTimeLeftInDays() > 0 || instance.getLicenseInfo().getObfuscationTimeLeftInDays() == LicenseSpecialValues.LICENSE_UNLIMITED.getNumber();
    }

    @Override
    public Boolean getIsInitialLicense() {
        return  instance.getLicenseInfo() == null ? null : instance.getLicenseInfo().getIsInitialLicense();
    }

    /**
     * Turns a license count into text: -1 gives "Unlimited", -2 gives "Expired", and any other
     * number its decimal form, so 500 gives "500". A null licenseInfo is logged as an error and
     * gives null.
     */
    private String getVal(LicenseInfo licenseInfo, Long val){
        String returnVal = null;
        if(licenseInfo != null){
            // Comparing the boxed Long with an int literal unboxes it, so the comparison is by
            // value.
            if(val == -1)
                returnVal = "Unlimited";
            else if(val == -2)
                returnVal = "Expired";
            else
                returnVal = Long.toString(val);
        }else{
            logger.error("System license info is null");
        }
        return returnVal;
    }

}
