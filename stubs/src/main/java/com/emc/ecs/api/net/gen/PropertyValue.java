// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.BandwidthCounter;

import java.io.Serializable;

public class PropertyValue implements Serializable {

    private PropertyValType valType;
    private long counter;
    private BandwidthCounter bwCounter;
    private IdsList idsList;

    public PropertyValType getValType() {
        return valType;
    }

    public PropertyValue setValType(PropertyValType valType) {
        this.valType = valType;
        return this;
    }

    public long getCounter() {
        return counter;
    }

    public PropertyValue setCounter(long counter) {
        this.counter = counter;
        return this;
    }

    public BandwidthCounter getBwCounter() {
        return bwCounter;
    }

    public PropertyValue setBwCounter(BandwidthCounter bwCounter) {
        this.bwCounter = bwCounter;
        return this;
    }

    public IdsList getIdsList() {
        return idsList;
    }

    public PropertyValue setIdsList(IdsList idsList) {
        this.idsList = idsList;
        return this;
    }
}
