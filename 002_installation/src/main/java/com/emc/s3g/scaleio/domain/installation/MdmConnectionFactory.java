package com.emc.s3g.scaleio.domain.installation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the {@link MdmConnection} to the MDM at the given addresses.
 */
public interface MdmConnectionFactory {

    @NotNull
    MdmConnection getMdmConnection(@NotNull Set<String> ips, @NotNull String password);

    /**
     * Closes the kept connection, so that the next call makes a new one.
     */
    void clearCache();
}
