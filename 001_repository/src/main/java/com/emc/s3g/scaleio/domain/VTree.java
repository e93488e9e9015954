/*
 * A VTree in a storage pool, with the id of its base volume; its only child type is Volume.
 */
package com.emc.s3g.scaleio.domain;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public interface VTree extends Entity {

    Set<String> relationships = ImmutableSet.of("Volume");

    String getStoragePoolId();

    String getBaseVolumeId();
}
