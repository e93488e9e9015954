// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class DevTestParams implements Serializable {

    private DevTestPatternType pattern;
    private Integer ioSizeKB;
    private Integer totalIoSizeMB;
    private Integer limitInSeconds;

    public DevTestPatternType getPattern() {
        return pattern;
    }

    public DevTestParams setPattern(DevTestPatternType pattern) {
        this.pattern = pattern;
        return this;
    }

    public Integer getIoSizeKB() {
        return ioSizeKB;
    }

    public DevTestParams setIoSizeKB(Integer ioSizeKB) {
        this.ioSizeKB = ioSizeKB;
        return this;
    }

    public Integer getTotalIoSizeMB() {
        return totalIoSizeMB;
    }

    public DevTestParams setTotalIoSizeMB(Integer totalIoSizeMB) {
        this.totalIoSizeMB = totalIoSizeMB;
        return this;
    }

    public Integer getLimitInSeconds() {
        return limitInSeconds;
    }

    public DevTestParams setLimitInSeconds(Integer limitInSeconds) {
        this.limitInSeconds = limitInSeconds;
        return this;
    }
}
