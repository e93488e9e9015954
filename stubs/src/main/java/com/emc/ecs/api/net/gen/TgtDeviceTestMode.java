// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

public enum TgtDeviceTestMode {
    DEV_TEST_MODE_TEST_AND_ACTIVATE
}
