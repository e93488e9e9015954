package com.emc.s3g.scaleio.domain.installation;

import com.emc.ecs.api.net.gen.EcsType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installable component. The lower-case name is the one written in package names, remote paths
 * and commands; {@code setup} is the general Windows installer that holds every feature.
 */
public enum ECSComponentType {
    mdm("MDM", EcsType.MDM),
    tb("TB", EcsType.TB),
    sds("SDS", EcsType.SDS),
    sdc("SDC", EcsType.SDC),
    lia("LIA", EcsType.LIA),
    callhome("CallHome", EcsType.CALLHOME),
    splitter("Splitter", EcsType.SPLITTER),
    scsi_target("ScsiTarget", EcsType.SCSI_TARGET),
    setup("Setup", null),
    unknown("Unknown", null);

    @NotNull
    private final String featureName;
    @Nullable
    private final EcsType ecsType;

    ECSComponentType(@NotNull String featureName, @Nullable EcsType ecsType) {
        this.featureName = featureName;
        this.ecsType = ecsType;
    }

    /**
     * @return The component's feature in the general Windows installer (ADDLOCAL)
     */
    @NotNull
    public String getFeatureName() {
        return featureName;
    }

    /**
     * @return The component as the LIA protocol names it; null for setup and unknown, which have no
     * protocol type
     */
    @Nullable
    public EcsType getEcsType() {
        return ecsType;
    }
}
