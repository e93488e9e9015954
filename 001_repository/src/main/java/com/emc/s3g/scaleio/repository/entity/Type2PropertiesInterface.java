/*
 * Gives every counter enum one accessor for its Property, which the map-filling loops read as the
 * key.
 */
package com.emc.s3g.scaleio.repository.entity;

import com.emc.ecs.api.net.gen.Property;

public interface Type2PropertiesInterface {
    public abstract Property getProtoProperty();
}
