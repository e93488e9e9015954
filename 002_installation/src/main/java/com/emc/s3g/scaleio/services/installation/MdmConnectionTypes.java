package com.emc.s3g.scaleio.services.installation;

/**
 * Kind of MdmConnection that MdmConnectionFactoryImpl makes: the mock, or the one that talks to
 * the MDM's command service.
 */
public enum MdmConnectionTypes {
    MOCK,
    COMMAND
}
