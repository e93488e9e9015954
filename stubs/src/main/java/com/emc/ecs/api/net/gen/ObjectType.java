// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

public enum ObjectType {
    INVALID_TYPE,
    SYSTEM_TYPE,
    PROTECTION_DOMAIN_TYPE,
    FAULT_SET_TYPE,
    STORAGE_POOL_TYPE,
    SDS_TYPE,
    DEVICE_TYPE,
    VOLUME_TYPE,
    VTREE_TYPE,
    SDC_TYPE,
    SCSI_INITIATOR_TYPE,
    USER_TYPE
}
