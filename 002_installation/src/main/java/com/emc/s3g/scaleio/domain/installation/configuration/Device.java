package com.emc.s3g.scaleio.domain.installation.configuration;

import org.jetbrains.annotations.Nullable;

/**
 * A device that an SDS contributes to a storage pool.
 */
public class Device {
    private String devicePath;
    private String deviceName;
    @Nullable
    private String storagePool;

    public String getDevicePath() {
        return devicePath;
    }

    public void setDevicePath(String devicePath) {
        this.devicePath = devicePath;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * @return The storage pool, or null for the default pool
     */
    @Nullable
    public String getStoragePool() {
        return storagePool;
    }

    public void setStoragePool(@Nullable String storagePool) {
        this.storagePool = storagePool;
    }

    @Override
    public String toString() {
        return String.format("Device[%s, name=%s, pool=%s]", devicePath, deviceName, storagePool);
    }
}
