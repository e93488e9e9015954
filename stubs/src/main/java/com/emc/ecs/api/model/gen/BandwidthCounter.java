// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import java.io.Serializable;

public class BandwidthCounter implements Serializable {

    private long totalWeight;
    private long numOccured;
    private long numSeconds;

    public long getTotalWeight() {
        return totalWeight;
    }

    public long getNumOccured() {
        return numOccured;
    }

    public long getNumSeconds() {
        return numSeconds;
    }
}
