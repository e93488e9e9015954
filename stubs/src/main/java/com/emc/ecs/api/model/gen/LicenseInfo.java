// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import java.io.Serializable;

public class LicenseInfo implements Serializable {

    private Long installId;
    private String swid;
    private long daysInstalled;
    private long maxCapacityInGb;
    private long capacityTimeLeftInDays;
    private Long obfuscationTimeLeftInDays;
    private Boolean isInitialLicense;

    public Long getInstallId() {
        return installId;
    }

    public LicenseInfo setInstallId(Long installId) {
        this.installId = installId;
        return this;
    }

    public String getSwid() {
        return swid;
    }

    public long getDaysInstalled() {
        return daysInstalled;
    }

    public long getMaxCapacityInGb() {
        return maxCapacityInGb;
    }

    public long getCapacityTimeLeftInDays() {
        return capacityTimeLeftInDays;
    }

    public Long getObfuscationTimeLeftInDays() {
        return obfuscationTimeLeftInDays;
    }

    public LicenseInfo setObfuscationTimeLeftInDays(Long obfuscationTimeLeftInDays) {
        this.obfuscationTimeLeftInDays = obfuscationTimeLeftInDays;
        return this;
    }

    public Boolean getIsInitialLicense() {
        return isInitialLicense;
    }

    public LicenseInfo setIsInitialLicense(Boolean isInitialLicense) {
        this.isInitialLicense = isInitialLicense;
        return this;
    }
}
