// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

public class IsUpgradeFailedResponse extends Response {

    private boolean isUpgradeFailed;

    public boolean getIsUpgradeFailed() {
        return isUpgradeFailed;
    }

    public IsUpgradeFailedResponse setIsUpgradeFailed(boolean isUpgradeFailed) {
        this.isUpgradeFailed = isUpgradeFailed;
        return this;
    }
}
