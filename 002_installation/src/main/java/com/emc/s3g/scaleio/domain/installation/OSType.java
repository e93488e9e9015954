package com.emc.s3g.scaleio.domain.installation;

/**
 * Operating system of a node or of an installation package.
 */
public enum OSType {
    linux,
    windows,
    mock,
    unknown
}
