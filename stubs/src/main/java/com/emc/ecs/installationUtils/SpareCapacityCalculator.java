// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.installationUtils;

import com.emc.ecs.api.model.gen.Device;
import com.emc.ecs.api.model.gen.Sds;
import com.emc.ecs.api.model.gen.StoragePool;
import com.emc.ecs.model.InterSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Spare capacity per storage pool: enough for the pool to survive the loss of the SDS that holds
 * the most of it.
 */
public final class SpareCapacityCalculator {

    private SpareCapacityCalculator() {
    }

    /**
     * Each pool that has capacity gets ceil(100 * largest capacity of one SDS in the pool / capacity
     * of the pool) percent. A device counts with its capacity limit when it has one, else with its
     * maximum capacity. Pools without capacity are left out. Each device names its SDS, so the SDS
     * set is not needed for the sums.
     */
    public static Map<StoragePool, Integer> calculateSpareCapacity(InterSet<Device> devices, InterSet<Sds> sdss, InterSet<StoragePool> pools) {
        Map<Long, Map<Long, Long>> capacityPerPoolAndSds = new HashMap<>();
        for (Device device : devices.values()) {
            capacityPerPoolAndSds.computeIfAbsent(device.getStoragePoolId(), id -> new HashMap<>())
                    .merge(device.getSdsId(), capacityInKb(device), Long::sum);
        }
        Map<StoragePool, Integer> result = new HashMap<>();
        for (StoragePool pool : pools.values()) {
            Map<Long, Long> capacityPerSds = capacityPerPoolAndSds.get(pool.getId());
            if (capacityPerSds == null) {
                continue;
            }
            long total = 0;
            long largest = 0;
            for (long capacity : capacityPerSds.values()) {
                total += capacity;
                largest = Math.max(largest, capacity);
            }
            if (total > 0) {
                result.put(pool, (int) ((100 * largest + total - 1) / total));
            }
        }
        return result;
    }

    private static long capacityInKb(Device device) {
        Long limit = device.getCapacityLimitInKb();
        if (limit != null && limit > 0) {
            return limit;
        }
        Long max = device.getMaxCapacityInKb();
        return max == null ? 0 : max;
    }
}
