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

    public LicenseInfo setSwid(String swid) {
        this.swid = swid;
        return this;
    }

    public long getDaysInstalled() {
        return daysInstalled;
    }

    public LicenseInfo setDaysInstalled(long daysInstalled) {
        this.daysInstalled = daysInstalled;
        return this;
    }

    public long getMaxCapacityInGb() {
        return maxCapacityInGb;
    }

    public LicenseInfo setMaxCapacityInGb(long maxCapacityInGb) {
        this.maxCapacityInGb = maxCapacityInGb;
        return this;
    }

    public long getCapacityTimeLeftInDays() {
        return capacityTimeLeftInDays;
    }

    public LicenseInfo setCapacityTimeLeftInDays(long capacityTimeLeftInDays) {
        this.capacityTimeLeftInDays = capacityTimeLeftInDays;
        return this;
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
