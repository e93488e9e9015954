/*
 * Builds static bidirectional maps that pair protocol Property constants with counter names, one
 * map per entity type. updateType2Maps runs once when the bean is initialized and walks the public
 * nested enums. CommonCounters go into the Device, Sds, StoragePool, ProtectionDomain and System
 * maps, and SpecialCounters go into the last three. Each <Type>ExtraCounters enum goes into the
 * map whose field is named <Type>Type2Map. Keys are Property values and values are enum constant
 * names, so each map can translate either way. Callers fetch a map with getMapByType, which finds
 * the field by name.
 */
package com.emc.s3g.scaleio.repository.entity;

import com.emc.ecs.api.net.gen.Property;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * As a lazy Spring bean it is created only when first requested, and the static maps stay empty
 * until that happens and the PostConstruct step has run.
 */
@Component
@Lazy
public class Type2Properties {

    Logger logger = LoggerFactory.getLogger(Type2Properties.class);

    /**
     * These maps are static and shared by every instance. Each field name must have the form
     * <Type>Type2Map so the name-based lookup can find it. A BidiMap keeps both keys and values
     * unique, so putting a Property or a name that is already present replaces the older pair.
     */
    private static final BidiMap DeviceType2Map = new DualHashBidiMap();
    private static final BidiMap SdsType2Map = new DualHashBidiMap();
    private static final BidiMap StoragePoolType2Map = new DualHashBidiMap();
    private static final BidiMap ProtectionDomainType2Map = new DualHashBidiMap();
    /**
     * The Volume, VTree, Sdc, ScsiInitiator and FaultSet maps get only their own ExtraCounters
     * constants, because addCounters never writes to them.
     */
    private static final BidiMap VolumeType2Map = new DualHashBidiMap();
    private static final BidiMap VTreeType2Map = new DualHashBidiMap();
    private static final BidiMap SdcType2Map = new DualHashBidiMap();
    private static final BidiMap SystemType2Map = new DualHashBidiMap();
    private static final BidiMap ScsiInitiatorType2Map = new DualHashBidiMap();
    private static final BidiMap FaultSetType2Map = new DualHashBidiMap();

    /**
     * Running this again only puts the same pairs again, so the maps end up the same. getClasses
     * returns member classes in no order the language fixes, so if two enums feeding one map
     * shared a Property or a name, which pair survived would depend on that order.
     */
    @PostConstruct
    public void updateType2Maps() {
        // Every public nested class other than CommonCounters and SpecialCounters must be an enum
        // implementing Type2PropertiesInterface. Its name must be <Type>ExtraCounters, with a
        // matching <Type>Type2Map field.
        for (Class enumClass : Type2Properties.class.getClasses()) {
            if (CommonCounters.class.equals(enumClass)) {
                addCounters(enumClass, true);
            } else if (SpecialCounters.class.equals(enumClass)) {
                addCounters(enumClass, false);
            } else {
                // "<Type>ExtraCounters" enums fill the "<Type>Type2Map" field, found by name
                String type = enumClass.getName().replace(Type2Properties.class.getName(), "").replace("$", "").replace("ExtraCounters", "");
                // For example, the binary name ending in Type2Properties$VTreeExtraCounters first
                // loses the outer class name, then the dollar sign, then ExtraCounters. That
                // leaves VTree, so VTreeType2Map is read.
                BidiMap map = getMapByType(type);
                for (Object obj : enumClass.getEnumConstants()) {
                    Type2PropertiesInterface type2Properties = (Type2PropertiesInterface)obj;
                    // The key is the Property and the value is the constant's name, because these
                    // enums don't override toString. For example, trimmedCapacityInKb is stored
                    // against TRIMMED_CAPACITY_IN_KB.
                    map.put(type2Properties.getProtoProperty(), type2Properties.toString());
                }
            }
        }
    }

    /**
     * Reads the static field <type>Type2Map reflectively, passing null as the receiver because the
     * field is static. The private field can be read because the lookup runs inside this class.
     * The type must match the field prefix exactly, including case, for example VTree and not
     * Vtree. An unknown type is logged at info level and null is returned, so callers must handle
     * null.
     */
    public BidiMap getMapByType(String type) {
        try {
            return (BidiMap)Type2Properties.class.getDeclaredField(type + "Type2Map").get(null);
        } catch (IllegalAccessException e) {
            logger.info(type + "Type2Map in Type2Properties can't be accessed");
        } catch (NoSuchFieldException e) {
            logger.info(type + "Type2Map is missing from Type2Properties");
        }
        return null;
    }

    /**
     * Copies every constant of the given enum into the StoragePool, ProtectionDomain and System
     * maps, and also into the Device and Sds maps when isCommon is true. So the Device map holds
     * CommonCounters plus DeviceExtraCounters, while the StoragePool map holds CommonCounters,
     * SpecialCounters and StoragePoolExtraCounters.
     */
    private void addCounters(Class enumClass, boolean isCommon) {
        for (Object obj : enumClass.getEnumConstants()) {
            Type2PropertiesInterface type2Properties = (Type2PropertiesInterface)obj;
            if (isCommon) {
                DeviceType2Map.put(type2Properties.getProtoProperty(), type2Properties.toString());
                SdsType2Map.put(type2Properties.getProtoProperty(), type2Properties.toString());
            }
            StoragePoolType2Map.put(type2Properties.getProtoProperty(), type2Properties.toString());
            ProtectionDomainType2Map.put(type2Properties.getProtoProperty(), type2Properties.toString());
            SystemType2Map.put(type2Properties.getProtoProperty(), type2Properties.toString());
        }
    }

    /**
     * These counters are shared by five entity maps. A constant's name becomes the map value and
     * does not have to mirror its Property; for example, activeMovingRebalanceJobs pairs with
     * ACTIVE_MOVING_OUT_REBALANCE_JOBS. Renaming a constant changes the name that every one of
     * those maps returns.
     */
    public enum CommonCounters implements Type2PropertiesInterface {
        capacityInUseInKb( Property.CAPACITY_IN_USE_IN_KB),
        thickCapacityInUseInKb( Property.THICK_CAPACITY_IN_USE_IN_KB),
        thinCapacityInUseInKb( Property.THIN_CAPACITY_IN_USE_IN_KB),
        snapCapacityInUseInKb( Property.SNAP_CAPACITY_IN_USE_IN_KB),
        snapCapacityInUseOccupiedInKb( Property.SNAP_CAPACITY_IN_USE_OCCUPIED_IN_KB),
        unreachableUnusedCapacityInKb( Property.UNREACHABLE_UNUSED_CAPACITY_IN_KB),
        unusedCapacityInKb( Property.UNUSED_CAPACITY_IN_KB),
        protectedVacInKb( Property.PROTECTED_VAC_IN_KB),
        degradedHealthyVacInKb( Property.DEGRADED_HEALTHY_VAC_IN_KB),
        degradedFailedVacInKb( Property.DEGRADED_FAILED_VAC_IN_KB),
        failedVacInKb( Property.FAILED_VAC_IN_KB),
        inUseVacInKb( Property.IN_USE_VAC_IN_KB),
        activeMovingInFwdRebuildJobs( Property.ACTIVE_MOVING_IN_FWD_REBUILD_JOBS),
        pendingMovingInFwdRebuildJobs( Property.PENDING_MOVING_IN_FWD_REBUILD_JOBS),
        activeMovingOutFwdRebuildJobs( Property.ACTIVE_MOVING_OUT_FWD_REBUILD_JOBS),
        pendingMovingOutFwdRebuildJobs( Property.PENDING_MOVING_OUT_FWD_REBUILD_JOBS),
        activeMovingInBckRebuildJobs( Property.ACTIVE_MOVING_IN_BCK_REBUILD_JOBS),
        pendingMovingInBckRebuildJobs( Property.PENDING_MOVING_IN_BCK_REBUILD_JOBS),
        activeMovingOutBckRebuildJobs( Property.ACTIVE_MOVING_OUT_BCK_REBUILD_JOBS),
        pendingMovingOutBckRebuildJobs( Property.PENDING_MOVING_OUT_BCK_REBUILD_JOBS),
        activeMovingInRebalanceJobs( Property.ACTIVE_MOVING_IN_REBALANCE_JOBS),
        pendingMovingInRebalanceJobs( Property.PENDING_MOVING_IN_REBALANCE_JOBS),
        activeMovingRebalanceJobs( Property.ACTIVE_MOVING_OUT_REBALANCE_JOBS),
        pendingMovingRebalanceJobs( Property.PENDING_MOVING_OUT_REBALANCE_JOBS),
        primaryVacInKb( Property.PRIMARY_VAC_IN_KB),
        secondaryVacInKb( Property.SECONDARY_VAC_IN_KB),
        primaryReadBwc( Property.PRIMARY_READ_BWC),
        primaryReadFromDevBwc( Property.PRIMARY_READ_FROM_DEV_BWC),
        primaryWriteBwc( Property.PRIMARY_WRITE_BWC),
        secondaryReadBwc( Property.SECONDARY_READ_BWC),
        secondaryReadFromDevBwc( Property.SECONDARY_READ_FROM_DEV_BWC),
        secondaryWriteBwc( Property.SECONDARY_WRITE_BWC),
        totalReadBwc( Property.TOTAL_READ_BWC),
        totalWriteBwc( Property.TOTAL_WRITE_BWC),
        fwdRebuildReadBwc( Property.FWD_REBUILD_READ_BWC),
        fwdRebuildWriteBwc( Property.FWD_REBUILD_WRITE_BWC),
        bckRebuildReadBwc( Property.BCK_REBUILD_READ_BWC),
        bckRebuildWriteBwc( Property.BCK_REBUILD_WRITE_BWC),
        rebalanceReadBwc( Property.REBALANCE_READ_BWC),
        rebalanceWriteBwc( Property.REBALANCE_WRITE_BWC),
        fixedReadErrorCount( Property.FIXED_READ_ERROR_COUNT),
        /**
         * These two names start with a capital letter and differ from their DI_ properties, and
         * the maps store them exactly as written.
         */
        BackgroundScanCompareCount( Property.DI_SCAN_COMPARE_ERROR_COUNT),
        BackgroundScannedInMB( Property.DI_SCANNED_IN_MB);

        /**
         * Set once by the constructor, and read by the map-filling loops through getProtoProperty.
         */
        private Property protoProperty;

        CommonCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * These capacity counters reach only the StoragePool, ProtectionDomain and System maps, not
     * the Device or Sds maps. capacityAvailableForVolumeAllocationInKb is paired with
     * AVAILABLE_FOR_THICK_ALLOCATION_IN_KB, so a lookup from either side must use those exact
     * values.
     */
    public enum SpecialCounters implements Type2PropertiesInterface {
        spareCapacityInKb( Property.SPARE_CAPACITY_IN_KB),
        capacityAvailableForVolumeAllocationInKb( Property.AVAILABLE_FOR_THICK_ALLOCATION_IN_KB),
        protectedCapacityInKb( Property.PROTECTED_CAPACITY_IN_KB),
        degradedHealthyCapacityInKb( Property.DEGRADED_HEALTHY_CAPACITY_IN_KB),
        degradedFailedCapacityInKb( Property.DEGRADED_FAILED_CAPACITY_IN_KB),
        failedCapacityInKb( Property.FAILED_CAPACITY_IN_KB),
        movingCapacityInKb( Property.MOVING_CAPACITY_IN_KB),
        activeMovingCapacityInKb( Property.ACTIVE_MOVING_CAPACITY_IN_KB),
        pendingMovingCapacityInKb( Property.PENDING_MOVING_CAPACITY_IN_KB),
        fwdRebuildCapacityInKb( Property.FWD_REBUILD_CAPACITY_IN_KB),
        activeFwdRebuildCapacityInKb( Property.ACTIVE_FWD_REBUILD_CAPACITY_IN_KB),
        pendingFwdRebuildCapacityInKb( Property.PENDING_FWD_REBUILD_CAPACITY_IN_KB),
        bckRebuildCapacityInKb( Property.BCK_REBUILD_CAPACITY_IN_KB),
        activeBckRebuildCapacityInKb( Property.ACTIVE_BCK_REBUILD_CAPACITY_IN_KB),
        pendingBckRebuildCapacityInKb( Property.PENDING_BCK_REBUILD_CAPACITY_IN_KB),
        rebalanceCapacityInKb( Property.REBALANCE_CAPACITY_IN_KB),
        activeRebalanceCapacityInKb( Property.ACTIVE_REBALANCE_CAPACITY_IN_KB),
        pendingRebalanceCapacityInKb( Property.PENDING_REBALANCE_CAPACITY_IN_KB),
        atRestCapacityInKb( Property.AT_REST_CAPACITY_IN_KB);

        private Property protoProperty;

        SpecialCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }
    /**
     * Fills DeviceType2Map alongside CommonCounters. Its names and properties must not repeat any
     * in CommonCounters, or the BidiMap would drop one of the pairs.
     */
    public enum DeviceExtraCounters implements Type2PropertiesInterface {
        avgReadSizeInBytes( Property.AVG_READ_SIZE_IN_BYTES),
        avgWriteSizeInBytes( Property.AVG_WRITE_SIZE_IN_BYTES),
        avgReadLatencyInMicrosec( Property.AVG_READ_LATENCY_IN_MICROSEC),
        avgWriteLatencyInMicrosec( Property.AVG_WRITE_LATENCY_IN_MICROSEC);

        private Property protoProperty;

        DeviceExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * Fills SdsType2Map alongside CommonCounters. The rmcacheCurrNumOf names map to RMCACHE_NUM_OF
     * properties, which have no CURR part.
     */
    public enum SdsExtraCounters implements Type2PropertiesInterface {
        numOfDevices( Property.NUM_OF_DEVICES),
        rebuildWaitSendQLength( Property.REBUILD_WAIT_SEND_Q_LENGTH),
        rebalanceWaitSendQLength( Property.REBALANCE_WAIT_SEND_Q_LENGTH),
        rebuildPerReceiveJobNetThrottlingInKbps( Property.REBUILD_PER_RECEIVE_JOB_NET_THROTTLING_IN_KBPS),
        rebalancePerReceiveJobNetThrottlingInKbps( Property.REBALANCE_PER_RECEIVE_JOB_NET_THROTTLING_IN_KBPS),
        rmcacheSizeInUseInKb( Property.RMCACHE_SIZE_IN_USE_IN_KB),
        rmcacheEntryEvictionSizeCountInKb( Property.RMCACHE_ENTRY_EVICTION_SIZE_COUNT_IN_KB),
        rmcacheBigBlockEvictionSizeCountInKb( Property.RMCACHE_BIG_BLOCK_EVICTION_SIZE_COUNT_IN_KB),
        rmcacheEntryEvictionCount( Property.RMCACHE_ENTRY_EVICTION_COUNT),
        rmcacheBigBlockEvictionCount( Property.RMCACHE_BIG_BLOCK_EVICTION_COUNT),
        rmcacheNoEvictionCount( Property.RMCACHE_NO_EVICTION_COUNT),
        rmcache4kbEntryCount( Property.RMCACHE_4KB_ENTRY_COUNT),
        rmcache8kbEntryCount( Property.RMCACHE_8KB_ENTRY_COUNT),
        rmcache16kbEntryCount( Property.RMCACHE_16KB_ENTRY_COUNT),
        rmcache32kbEntryCount( Property.RMCACHE_32KB_ENTRY_COUNT),
        rmcache64kbEntryCount( Property.RMCACHE_64KB_ENTRY_COUNT),
        rmcache128kbEntryCount( Property.RMCACHE_128KB_ENTRY_COUNT),
        rmcacheCurrNumOf4kbEntries( Property.RMCACHE_NUM_OF_4KB_ENTRIES),
        rmcacheCurrNumOf8kbEntries( Property.RMCACHE_NUM_OF_8KB_ENTRIES),
        rmcacheCurrNumOf16kbEntries( Property.RMCACHE_NUM_OF_16KB_ENTRIES),
        rmcacheCurrNumOf32kbEntries( Property.RMCACHE_NUM_OF_32KB_ENTRIES),
        rmcacheCurrNumOf64kbEntries( Property.RMCACHE_NUM_OF_64KB_ENTRIES),
        rmcacheCurrNumOf128kbEntries( Property.RMCACHE_NUM_OF_128KB_ENTRIES),
        rmcacheSkipCountLargeIo( Property.RMCACHE_SKIP_COUNT_LARGE_IO),
        rmcacheSkipCountUnaligned4kbIo( Property.RMCACHE_SKIP_COUNT_UNALIGNED_4KB_IO),
        rmcacheSkipCountCacheAllBusy( Property.RMCACHE_SKIP_COUNT_CACHE_ALL_BUSY),
        capacityLimitInKb( Property.CAPACITY_LIMIT_IN_KB),
        maxCapacityInKb( Property.MAX_CAPACITY_IN_KB);

        private Property protoProperty;

        SdsExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * Fills StoragePoolType2Map next to CommonCounters and SpecialCounters. numOfDevices,
     * capacityLimitInKb and maxCapacityInKb also appear in other ExtraCounters enums, which is
     * harmless because each of those enums fills a different map.
     */
    public enum StoragePoolExtraCounters implements Type2PropertiesInterface {
        numOfDevices( Property.NUM_OF_DEVICES),
        numOfVtrees( Property.NUM_OF_VTREES),
        numOfVolumes( Property.NUM_OF_VOLUMES),
        capacityLimitInKb( Property.CAPACITY_LIMIT_IN_KB),
        maxCapacityInKb( Property.MAX_CAPACITY_IN_KB),
        numOfUnmappedVolumes( Property.NUM_OF_UNMAPPED_VOLUMES),
        numOfMappedToAllVolumes( Property.NUM_OF_MAPPED_TO_ALL_VOLUMES),
        numOfThickBaseVolumes( Property.NUM_OF_THICK_BASE_VOLUMES),
        numOfThinBaseVolumes( Property.NUM_OF_THIN_BASE_VOLUMES),
        numOfSnapshots( Property.NUM_OF_SNAPSHOTS),
        numOfVolumesInDeletion( Property.NUM_OF_VOLUMES_IN_DELETION);

        private Property protoProperty;

        StoragePoolExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * Fills ProtectionDomainType2Map next to CommonCounters and SpecialCounters.
     */
    public enum ProtectionDomainExtraCounters implements Type2PropertiesInterface {
        numOfSds( Property.NUM_OF_SDS),
        numOfStoragePools( Property.NUM_OF_STORAGE_POOLS),
        numOfFaultSets( Property.NUM_OF_FAULT_SETS),
        rmcacheSizeInKb( Property.RMCACHE_SIZE_IN_KB),
        capacityLimitInKb( Property.CAPACITY_LIMIT_IN_KB),
        maxCapacityInKb( Property.MAX_CAPACITY_IN_KB),
        numOfUnmappedVolumes( Property.NUM_OF_UNMAPPED_VOLUMES),
        numOfMappedToAllVolumes( Property.NUM_OF_MAPPED_TO_ALL_VOLUMES),
        numOfThickBaseVolumes( Property.NUM_OF_THICK_BASE_VOLUMES),
        numOfThinBaseVolumes( Property.NUM_OF_THIN_BASE_VOLUMES),
        numOfSnapshots( Property.NUM_OF_SNAPSHOTS),
        numOfVolumesInDeletion( Property.NUM_OF_VOLUMES_IN_DELETION);

        private Property protoProperty;

        ProtectionDomainExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * The only source for VolumeType2Map, which gets no common or special counters.
     */
    public enum VolumeExtraCounters implements Type2PropertiesInterface {
        numOfMappedSdcs( Property.NUM_OF_MAPPED_SDCS),
        numOfMappedScsiInitiators( Property.NUM_OF_MAPPED_SCSI_INITIATORS),
        numOfChildVolumes( Property.NUM_OF_CHILD_VOLUMES),
        numOfDescendantVolumes( Property.NUM_OF_DESCENDANT_VOLUMES),
        userDataReadBwc( Property.USER_DATA_READ_BWC),
        userDataWriteBwc( Property.USER_DATA_WRITE_BWC);

        private Property protoProperty;

        VolumeExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * The only source for VTreeType2Map. The VTree prefix must match the field name's case for the
     * lookup to succeed.
     */
    public enum VTreeExtraCounters implements Type2PropertiesInterface {
        numOfVolumes( Property.NUM_OF_VOLUMES),
        netCapacityInUseInKb( Property.NET_CAPACITY_IN_USE_IN_KB),
        baseNetCapacityInUseInKb( Property.BASE_NET_CAPACITY_IN_USE_IN_KB),
        snapNetCapacityInUseInKb( Property.SNAP_NET_CAPACITY_IN_USE_IN_KB),
        trimmedCapacityInKb( Property.TRIMMED_CAPACITY_IN_KB);

        private Property protoProperty;

        VTreeExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * The only source for SdcType2Map. Its two userData pairs repeat the Volume ones, but they sit
     * in a separate map.
     */
    public enum SdcExtraCounters implements Type2PropertiesInterface {
        numOfMappedVolumes( Property.NUM_OF_MAPPED_VOLUMES),
        userDataReadBwc( Property.USER_DATA_READ_BWC),
        userDataWriteBwc( Property.USER_DATA_WRITE_BWC);

        private Property protoProperty;

        SdcExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * Fills SystemType2Map next to CommonCounters and SpecialCounters. Names it shares with the
     * StoragePool and ProtectionDomain extras are harmless because they go into different maps.
     */
    public enum SystemExtraCounters implements Type2PropertiesInterface {
        numOfProtectionDomains( Property.NUM_OF_PROTECTION_DOMAINS),
        numOfSdc( Property.NUM_OF_SDC),
        numOfSds( Property.NUM_OF_SDS),
        numOfVolumes( Property.NUM_OF_VOLUMES),
        numOfDevices( Property.NUM_OF_DEVICES),
        numOfScsiInitiators( Property.NUM_OF_SCSI_INITIATORS),
        numOfVtrees( Property.NUM_OF_VTREES),
        numOfStoragePools( Property.NUM_OF_STORAGE_POOLS),
        rmcacheSizeInKb( Property.RMCACHE_SIZE_IN_KB),
        capacityLimitInKb( Property.CAPACITY_LIMIT_IN_KB),
        maxCapacityInKb( Property.MAX_CAPACITY_IN_KB),
        numOfUnmappedVolumes( Property.NUM_OF_UNMAPPED_VOLUMES),
        numOfMappedToAllVolumes( Property.NUM_OF_MAPPED_TO_ALL_VOLUMES),
        numOfThickBaseVolumes( Property.NUM_OF_THICK_BASE_VOLUMES),
        numOfThinBaseVolumes( Property.NUM_OF_THIN_BASE_VOLUMES),
        numOfSnapshots( Property.NUM_OF_SNAPSHOTS),
        numOfVolumesInDeletion( Property.NUM_OF_VOLUMES_IN_DELETION);

        private Property protoProperty;

        SystemExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * A single-constant enum that is the only source for ScsiInitiatorType2Map.
     */
    public enum ScsiInitiatorExtraCounters implements Type2PropertiesInterface {
        numOfMappedVolumes(Property.NUM_OF_MAPPED_VOLUMES);

        private Property protoProperty;

        ScsiInitiatorExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }

    /**
     * A single-constant enum that is the only source for FaultSetType2Map.
     */
    public enum FaultSetExtraCounters implements Type2PropertiesInterface {
        numOfSds(Property.NUM_OF_SDS);

        private Property protoProperty;

        FaultSetExtraCounters(Property protoProperty) {
            this.protoProperty = protoProperty;
        }

        @Override
        public Property getProtoProperty() {
            return protoProperty;
        }
    }
}
