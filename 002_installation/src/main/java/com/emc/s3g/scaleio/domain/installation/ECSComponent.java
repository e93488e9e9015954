/*
 * Immutable pair of component type and version, used as the element of a node's set of installed
 * components.
 */
package com.emc.s3g.scaleio.domain.installation;

import org.jetbrains.annotations.NotNull;

/**
 * A component installed on a node, with its version.
 */
public class ECSComponent {
    @NotNull
    private final ECSComponentType ecsComponentType;
    @NotNull
    private final Version version;

    public ECSComponent(@NotNull ECSComponentType ecsComponentType, @NotNull Version version) {
        this.ecsComponentType = ecsComponentType;
        this.version = version;
    }

    @NotNull
    public ECSComponentType getEcsComponentType() {
        return ecsComponentType;
    }

    @NotNull
    public Version getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ECSComponent)) {
            return false;
        }
        ECSComponent other = (ECSComponent) o;
        // Version.equals compares tokens, so versions "2.0" and "2.0.0" of the same type make
        // equal components.
        return ecsComponentType == other.ecsComponentType && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        // The hash uses the version's own hashCode, which is built from its tokens, so it agrees
        // with the token-based equality above.
        return 31 * ecsComponentType.hashCode() + version.hashCode();
    }

    @Override
    public String toString() {
        return ecsComponentType + " " + version;
    }
}
