// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class SingleDevTestResults implements Serializable {

    private Long devId;
    private DevTestResults results1;
    private DevTestResults results2;

    public Long getDevId() {
        return devId;
    }

    public SingleDevTestResults setDevId(Long devId) {
        this.devId = devId;
        return this;
    }

    public DevTestResults getResults1() {
        return results1;
    }

    public SingleDevTestResults setResults1(DevTestResults results1) {
        this.results1 = results1;
        return this;
    }

    public DevTestResults getResults2() {
        return results2;
    }

    public SingleDevTestResults setResults2(DevTestResults results2) {
        this.results2 = results2;
        return this;
    }
}
