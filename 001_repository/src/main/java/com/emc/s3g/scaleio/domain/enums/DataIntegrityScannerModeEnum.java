package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated DataIntegrityScannerMode, whose number is the position here.
 */
public enum DataIntegrityScannerModeEnum {
    DISABLED, DEVICE_ONLY, DATA_COMPARISON;

    /**
     * The constant at position number, or null when there is none.
     */
    public static DataIntegrityScannerModeEnum valueOf(int number) {
        return number >= 0 && number < values().length ? values()[number] : null;
    }
}
