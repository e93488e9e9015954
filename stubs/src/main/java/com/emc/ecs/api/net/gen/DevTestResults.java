// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.ResultCode;

import java.io.Serializable;

public class DevTestResults implements Serializable {

    private int testNum;
    private DevTestPatternType pattern;
    private long testTime;
    private long totalKbs;
    private long numOfIos;
    private long millis;
    private ResultCode rc;

    public int getTestNum() {
        return testNum;
    }

    public DevTestResults setTestNum(int testNum) {
        this.testNum = testNum;
        return this;
    }

    public DevTestPatternType getPattern() {
        return pattern;
    }

    public DevTestResults setPattern(DevTestPatternType pattern) {
        this.pattern = pattern;
        return this;
    }

    public long getTestTime() {
        return testTime;
    }

    public DevTestResults setTestTime(long testTime) {
        this.testTime = testTime;
        return this;
    }

    public long getTotalKbs() {
        return totalKbs;
    }

    public DevTestResults setTotalKbs(long totalKbs) {
        this.totalKbs = totalKbs;
        return this;
    }

    public long getNumOfIos() {
        return numOfIos;
    }

    public DevTestResults setNumOfIos(long numOfIos) {
        this.numOfIos = numOfIos;
        return this;
    }

    public long getMillis() {
        return millis;
    }

    public DevTestResults setMillis(long millis) {
        this.millis = millis;
        return this;
    }

    public ResultCode getRc() {
        return rc;
    }

    public DevTestResults setRc(ResultCode rc) {
        this.rc = rc;
        return this;
    }
}
