// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.dyuproject.protostuff.EnumLite;

public enum SdsIpRole implements EnumLite<SdsIpRole> {
    SDS_AND_SDC_COMMUNICATION,
    SDS_COMMUNICATION_ONLY,
    SDC_COMMUNICATION_ONLY;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
