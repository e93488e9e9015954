// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.Handle;

import java.io.Serializable;

public class ModifySparePolicyRequest implements Serializable {

    private Handle storagePool;
    private int sparePercentage;

    public ModifySparePolicyRequest(Handle storagePool, int sparePercentage) {
        this.storagePool = storagePool;
        this.sparePercentage = sparePercentage;
    }

    public Handle getStoragePool() {
        return storagePool;
    }

    public int getSparePercentage() {
        return sparePercentage;
    }
}
