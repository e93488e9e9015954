// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.Handle;

import java.io.Serializable;

public class ModifySpZeroPaddingPolicyRequest implements Serializable {

    private Handle storagePool;
    private boolean enabled;

    public ModifySpZeroPaddingPolicyRequest(Handle storagePool, boolean enabled) {
        this.storagePool = storagePool;
        this.enabled = enabled;
    }

    public Handle getStoragePool() {
        return storagePool;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
