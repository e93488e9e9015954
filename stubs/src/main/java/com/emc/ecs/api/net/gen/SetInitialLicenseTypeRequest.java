// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.InitialLicenseType;

import java.io.Serializable;

public class SetInitialLicenseTypeRequest implements Serializable {

    private InitialLicenseType licenseType;

    public InitialLicenseType getLicenseType() {
        return licenseType;
    }

    public SetInitialLicenseTypeRequest setLicenseType(InitialLicenseType licenseType) {
        this.licenseType = licenseType;
        return this;
    }
}
