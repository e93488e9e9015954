// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.dyuproject.protostuff.EnumLite;

public enum IoPriorityPolicy implements EnumLite<IoPriorityPolicy> {
    NO_LIMIT,
    LIMIT_CONCURRENT_IO,
    FAVOR_APPLICATION_IO;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
