// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

public enum EcsType {
    MDM,
    TB,
    SDS,
    SDC,
    LIA,
    CALLHOME,
    SPLITTER,
    SCSI_TARGET
}
