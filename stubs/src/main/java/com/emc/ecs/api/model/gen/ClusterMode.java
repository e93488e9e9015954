// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.dyuproject.protostuff.EnumLite;

public enum ClusterMode implements EnumLite<ClusterMode> {
    SINGLE_MODE,
    CLUSTER_MODE;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
