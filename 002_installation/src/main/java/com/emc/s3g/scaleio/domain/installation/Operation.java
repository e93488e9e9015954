package com.emc.s3g.scaleio.domain.installation;

/**
 * System-level operation that the installation manager runs exclusively.
 */
public enum Operation {
    idle,
    query,
    install,
    uninstall
}
