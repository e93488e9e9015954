// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.Handle;

import java.io.Serializable;

public class ModifySpZeroPaddingPolicyRequest implements Serializable {

    private Handle storagePool;
    private boolean enabled;

    public ModifySpZeroPaddingPolicyRequest() {
    }

    public ModifySpZeroPaddingPolicyRequest(Handle storagePool, boolean enabled) {
        this.storagePool = storagePool;
        this.enabled = enabled;
    }

    public Handle getStoragePool() {
        return storagePool;
    }

    public ModifySpZeroPaddingPolicyRequest setStoragePool(Handle storagePool) {
        this.storagePool = storagePool;
        return this;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public ModifySpZeroPaddingPolicyRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
