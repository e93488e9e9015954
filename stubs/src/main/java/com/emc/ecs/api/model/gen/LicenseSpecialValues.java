// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.dyuproject.protostuff.EnumLite;

// These numbers are values, not positions: a count of days that is -1 means unlimited.
public enum LicenseSpecialValues implements EnumLite<LicenseSpecialValues> {
    LICENSE_UNLIMITED(-1);

    private final int number;

    LicenseSpecialValues(int number) {
        this.number = number;
    }

    @Override
    public int getNumber() {
        return number;
    }
}
