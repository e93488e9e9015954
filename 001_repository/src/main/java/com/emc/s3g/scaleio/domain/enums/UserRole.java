package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated UserRole, whose number is the position here.
 */
public enum UserRole {
    MONITOR, CONFIGURATOR, ADMINISTRATOR
}
