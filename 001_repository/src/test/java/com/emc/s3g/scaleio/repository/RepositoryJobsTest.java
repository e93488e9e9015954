/*
 * Runs each repository job through repository(type), as the program reaches it, and checks the
 * result against the seeded objects. The expected values come from the seed, so a change to the
 * seed file has to be reflected here. Object names are compared as sorted lists. Ids are never
 * written as literals: they are looked up by name through hexId and id. Entities report ids as hex
 * strings, while findOne and similar calls take the parsed Long.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.ResultCode;
import com.emc.s3g.scaleio.StandInMdmTestBase;
import com.emc.s3g.scaleio.domain.Device;
import com.emc.s3g.scaleio.domain.Entity;
import com.emc.s3g.scaleio.domain.Sds;
import com.emc.s3g.scaleio.domain.User;
import com.emc.s3g.scaleio.domain.Volume;
import com.emc.s3g.scaleio.domain.enums.ErrorState;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each repository job, reached as the program reaches it, against the seeded stand-in MDM
 * (standin-mdm-seed.txt): pd1 with fs1, sp1, sds1 (two devices), sds2 (its device in error),
 * sds3 (disconnected); sdc1 (approved), sdc2; ini1; vol1 mapped to sdc1 and ini1, vol2 unmapped.
 */
public class RepositoryJobsTest extends StandInMdmTestBase {

    @Test
    public void listsAllObjectsOfEachTypeThroughTheRepositoryOfItsName() throws Exception {
        // LinkedHashMap keeps the listed order, and the type name is the assertion message, so a
        // failure names the type. System and Device entities have no names and show as null; VTree
        // lists one entry per volume name.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("System", "[null]");
        expected.put("ProtectionDomain", "[pd1]");
        expected.put("FaultSet", "[fs1]");
        expected.put("StoragePool", "[sp1]");
        expected.put("Sds", "[sds1, sds2, sds3]");
        expected.put("Device", "[null, null, null, null]");
        expected.put("Volume", "[vol1, vol2]");
        expected.put("VTree", "[vol1, vol2]");
        expected.put("Sdc", "[sdc1, sdc2]");
        expected.put("ScsiInitiator", "[ini1]");
        expected.put("User", "[admin]");
        for (Map.Entry<String, String> type : expected.entrySet()) {
            assertEquals(type.getKey(), type.getValue(), names(repository(type.getKey()).findAll()).toString());
        }
    }

    @Test
    public void findsOneObjectAndTellsThatItExists() throws Exception {
        // findOne takes the Long id, while fields such as getProtectionDomainId hold hex strings;
        // that is why the check after it compares against hexId.
        Long id = id("Sds", "sds2");
        Sds sds = (Sds) repository("Sds").findOne(id);
        assertEquals("sds2", sds.getName());
        // sds2's first IP as seeded.
        assertEquals("127.0.0.12", sds.getIpList().get(0).getIp());
        assertEquals(hexId("ProtectionDomain", "pd1"), sds.getProtectionDomainId());
        // exists takes the same Long id as findOne.
        assertTrue(repository("Sds").exists(id));
        assertEquals("admin", ((User) repository("User").findOne(id("User", "admin"))).getName());
    }

    @Test
    public void countsTheObjectsOfAType() throws Exception {
        assertEquals(3, repository("Sds").count());
        assertEquals(1, repository("ProtectionDomain").count());
    }

    @Test
    public void listsTheObjectsRelatedToAnObject() throws Exception {
        assertEquals("[sds1, sds2, sds3]", names(repository("ProtectionDomain").getRelationship(id("ProtectionDomain", "pd1"), "Sds")).toString());
        assertEquals("[vol1, vol2]", names(repository("StoragePool").getRelationship(id("StoragePool", "sp1"), "Volume")).toString());
        assertEquals("[sdc1, sdc2]", names(repository("System").getRelationship(systemId(), "Sdc")).toString());
        assertEquals("[admin]", names(repository("System").getRelationship(systemId(), "User")).toString());
        // fs1 holds no SDS, so the relationship gives an empty list rather than an error.
        assertEquals(Collections.emptyList(), repository("FaultSet").getRelationship(id("FaultSet", "fs1"), "Sds"));
    }

    @Test
    public void readsTheStatisticsOfOneObjectEachFromItsColumn() throws Exception {
        // Counters come back as Long, and bandwidth counters as nested maps.
        Map<?, ?> statistics = repository("StoragePool").getStatistics(id("StoragePool", "sp1"));
        // sp1 has four devices and two volumes, and one of the volumes (vol2) is unmapped.
        assertEquals(4L, statistics.get("numOfDevices"));
        assertEquals(2L, statistics.get("numOfVolumes"));
        assertEquals(1L, statistics.get("numOfUnmappedVolumes"));
        assertEquals(4 * 100L * 1024 * 1024, statistics.get("capacityLimitInKb"));
        // No I/O has run, so the read bandwidth weight is zero.
        assertEquals(0L, ((Map<?, ?>) statistics.get("totalReadBwc")).get("totalWeightInKb"));
    }

    @Test
    public void readsStatisticsOfChosenIdsOrOfAllOfAType() throws Exception {
        String sds1 = hexId("Sds", "sds1");
        String sds2 = hexId("Sds", "sds2");
        // Ids are hex strings. The result is keyed by id and then by property, and it holds only
        // the requested properties, because the later checks compare whole maps.
        Map<String, Map<?, ?>> chosen = (Map<String, Map<?, ?>>) repository("Sds").getSpecificStatistics(
                body("ids", Arrays.asList(sds1, sds2), "properties", Arrays.asList("maxCapacityInKb", "numOfDevices")));
        assertEquals(ImmutableMap.of("maxCapacityInKb", 2 * 100L * 1024 * 1024, "numOfDevices", 2L), chosen.get(sds1));
        assertEquals(ImmutableMap.of("maxCapacityInKb", 100L * 1024 * 1024, "numOfDevices", 1L), chosen.get(sds2));
        assertEquals(2, chosen.size());
        // allIds with an empty value in place of ids selects all three SDSs.
        Map<?, ?> all = (Map<?, ?>) repository("Sds").getSpecificStatistics(body("allIds", "", "properties", Arrays.asList("numOfDevices")));
        assertEquals(3, all.size());
    }

    @Test
    public void readsStatisticsAcrossSeveralTypesInOneQuery() throws Exception {
        String vol1 = hexId("Volume", "vol1");
        // One query covers several types, and the result is keyed by type name. System takes no
        // ids, so its value is a flat property map, while Sds and Volume values are keyed by id.
        Map<String, Map<?, ?>> statistics = (Map<String, Map<?, ?>>) repository("System").getSelectedStatisticsForIds(body("selectedStatisticsList", Arrays.asList(
                body("type", "System", "properties", Arrays.asList("numOfProtectionDomains", "numOfSdc")),
                body("type", "Sds", "allIds", "", "properties", Arrays.asList("numOfDevices")),
                body("type", "Volume", "ids", Arrays.asList(vol1), "properties", Arrays.asList("numOfMappedSdcs", "numOfMappedScsiInitiators")))));
        assertEquals(ImmutableMap.of("numOfProtectionDomains", 1L, "numOfSdc", 2L), statistics.get("System"));
        assertEquals(3, statistics.get("Sds").size());
        // vol1 is mapped to one SDC (sdc1) and one initiator (ini1).
        assertEquals(ImmutableMap.of(vol1, ImmutableMap.of("numOfMappedSdcs", 1L, "numOfMappedScsiInitiators", 1L)), statistics.get("Volume"));
    }

    @Test
    public void getsSelectedInstances() throws Exception {
        // Only the listed ids come back.
        List<Entity> sdss = repository("Sds").getSelectedInstances(body("ids", Arrays.asList(hexId("Sds", "sds1"), hexId("Sds", "sds3"))));
        assertEquals("[sds1, sds3]", names(sdss).toString());
        assertEquals("[sds1, sds2, sds3]", names(repository("Sds").getSelectedInstances(body("allIds", ""))).toString());
        // With no ids, System gives its one system. Long.toHexString gives lowercase hex with no
        // leading zeros, so the repository's ids must use that form.
        assertEquals(Long.toHexString(systemId()), ((Entity) repository("System").getSelectedInstances(body()).get(0)).getId());
    }

    @Test
    public void findsTheIdOfAnObjectByItsKey() throws Exception {
        // Each type has its own key: an SDS by name, a storage pool by name plus protection domain
        // name, an SDC by IP, and System by nothing.
        assertEquals(hexId("Sds", "sds2"), repository("Sds").getIdByKey(body("name", "sds2")));
        assertEquals(hexId("StoragePool", "sp1"), repository("StoragePool").getIdByKey(body("name", "sp1", "protectionDomainName", "pd1")));
        assertEquals(hexId("Sdc", "sdc2"), repository("Sdc").getIdByKey(body("ip", "127.0.0.22")));
        assertEquals(Long.toHexString(systemId()), repository("System").getIdByKey(body()));
    }

    @Test
    public void getsAllInstancesInOnePoll() throws Exception {
        // getAllInstances is called on SystemRepositoryImpl. It returns the System entity together
        // with one list per type, under keys such as sdsList.
        Map<String, Object> all = (Map<String, Object>) ((SystemRepositoryImpl) repository("System")).getAllInstances();
        assertEquals(Long.toHexString(systemId()), ((Entity) all.get("System")).getId());
        Map<String, String> lists = new LinkedHashMap<>();
        lists.put("protectionDomainList", "[pd1]");
        lists.put("faultSetList", "[fs1]");
        lists.put("storagePoolList", "[sp1]");
        lists.put("sdsList", "[sds1, sds2, sds3]");
        lists.put("deviceList", "[null, null, null, null]");
        lists.put("volumeList", "[vol1, vol2]");
        lists.put("vTreeList", "[vol1, vol2]");
        lists.put("sdcList", "[sdc1, sdc2]");
        lists.put("scsiInitiatorList", "[ini1]");
        for (Map.Entry<String, String> list : lists.entrySet()) {
            assertEquals(list.getKey(), list.getValue(), names((List<?>) all.get(list.getKey())).toString());
        }
        // Relies on vol1 being listed first.
        Volume vol1 = (Volume) ((List<?>) all.get("volumeList")).get(0);
        assertEquals(hexId("Sdc", "sdc1"), vol1.getMappedSdcInfoList().get(0).getSdcId());
        // ini1 sees vol1 at LUN 1.
        assertEquals(Integer.valueOf(1), vol1.getMappedScsiInitiatorInfoList().get(0).getLun());
        // sessionTag and lastSdsVersion are Longs; the next test feeds them to getDelta as
        // strings.
        assertEquals(false, all.get("isDirty"));
        assertTrue(all.get("sessionTag") instanceof Long && all.get("lastSdsVersion") instanceof Long);
    }

    @Test
    public void getsTheDeltaSinceGivenVersions() throws Exception {
        Map<String, Object> all = (Map<String, Object>) ((SystemRepositoryImpl) repository("System")).getAllInstances();
        long lastSdsVersion = (Long) all.get("lastSdsVersion");
        // SDS changes are asked for since lastSdsVersion - 1, so only objects at the latest SDS
        // version return, which here is sds3 alone. Device lastVersion "0" returns all four
        // devices, and that answer is not partial.
        Map<String, Object> delta = (Map<String, Object>) repository("System").getDelta(body("sessionTag", all.get("sessionTag").toString(), "deltaDefs", Arrays.asList(
                body("type", "Sds", "lastVersion", Long.toString(lastSdsVersion - 1)),
                body("type", "Device", "lastVersion", "0"))), systemId());
        assertEquals("[sds3]", names((List<?>) delta.get("sdsList")).toString());
        // The SDS list is partial because it carries only changed objects; no SDS was deleted, and
        // the reported version is unchanged.
        assertEquals(true, delta.get("sdsIsPartial"));
        assertEquals(Collections.emptyList(), delta.get("deletedSdsIdList"));
        assertEquals(lastSdsVersion, delta.get("lastSdsVersion"));
        assertEquals(4, ((List<?>) delta.get("deviceList")).size());
        assertEquals(false, delta.get("deviceIsPartial"));
    }

    @Test
    public void startsDeviceTestsAndReadsTheirResults() throws Exception {
        Long sds1 = id("Sds", "sds1");
        // Parameters are strings. The lowercase pattern "random" is accepted and reported as
        // "RANDOM".
        Map<String, String> parameters = new HashMap<>();
        parameters.put("pattern", "random");
        parameters.put("ioSizeKB", "8");
        parameters.put("totalIoSizeMB", "16");
        parameters.put("limitInSeconds", "5");
        repository("Sds").startDevicesTest(sds1, parameters);
        List<Map<String, Object>> results = (List<Map<String, Object>>) repository("Sds").queryDeviceTestResults(sds1);
        // One result per sds1 device: two.
        assertEquals(2, results.size());
        for (Map<String, Object> result : results) {
            // deviceId is hex, parsed back to find the device and check that it belongs to sds1.
            Device device = (Device) repository("Device").findOne(Long.parseUnsignedLong((String) result.get("deviceId"), 16));
            assertEquals(hexId("Sds", "sds1"), device.getSdsId());
            Map<?, ?> test = ((List<Map<?, ?>>) result.get("deviceTestResults")).get(0);
            assertEquals("RANDOM", test.get("pattern"));
            // totalIoSizeMB 16 gives 16 * 1024 = 16384 KB; at ioSizeKB 8 that is 16384 / 8 = 2048
            // I/Os; limitInSeconds 5 gives 5000 millis.
            assertEquals(16 * 1024L, test.get("totalIOInKb"));
            assertEquals(16 * 1024L / 8, test.get("numOfIos"));
            assertEquals(5000L, test.get("millis"));
        }
    }

    @Test
    public void readsTheVolumeSdcBandwidthOfAVolumeOrOfAnSdc() throws Exception {
        String vol1 = hexId("Volume", "vol1");
        // For a volume the body may be empty; for an SDC, volumeId picks the pair. Both give the
        // same single sdc1/vol1 entry with all counters zero.
        List<?> ofVolume = (List<?>) repository("Volume").queryVolumeSdcBwc(id("Volume", "vol1"), body());
        Map<String, Long> noTraffic = ImmutableMap.of("totalWeightInKb", 0L, "numOccured", 0L, "numSeconds", 0L);
        assertEquals(ImmutableList.of(ImmutableMap.of("volumeId", vol1, "sdcId", hexId("Sdc", "sdc1"), "readBwc", noTraffic, "writeBwc", noTraffic)), ofVolume);
        assertEquals(ofVolume, repository("Sdc").queryVolumeSdcBwc(id("Sdc", "sdc1"), body("volumeId", vol1)));
    }

    @Test
    public void readsSdsNetworkTestsAndLatencyMeters() throws Exception {
        SdsRepository sdsRepository = (SdsRepository) repository("Sds");
        Map<Object, Object> rcByPeer = new HashMap<>();
        // Collected into a map by peer so the check does not depend on list order.
        for (Map<?, ?> test : (List<Map<?, ?>>) sdsRepository.querySdsNetworkTestResults(id("Sds", "sds1"))) {
            rcByPeer.put(test.get("peerSdsId"), test.get("rc"));
        }
        // sds3 is disconnected, so the test toward it reports ERROR.
        assertEquals(ImmutableMap.of(hexId("Sds", "sds2"), ResultCode.SUCCESS, hexId("Sds", "sds3"), ResultCode.ERROR), rcByPeer);
        List<Map<?, ?>> meters = (List<Map<?, ?>>) sdsRepository.querySdsNetworkLatencyMeters(id("Sds", "sds1"));
        assertEquals(2, meters.size());
        assertEquals("127.0.0.12", meters.get(0).get("sdsIp"));
        assertEquals(0L, ((Map<?, ?>) meters.get(0).get("sendSizeBwc")).get("totalWeightInKb"));
        assertEquals(0L, ((Map<?, ?>) meters.get(0).get("sendLatencyBwc")).get("totalWeightInMicroseconds"));
    }

    @Test
    public void listsDisconnectedSdss() throws Exception {
        // Only sds3 is disconnected in the seed.
        assertEquals("[sds3]", names(((SdsRepository) repository("Sds")).queryDisconnectedSdss()).toString());
    }

    @Test
    public void listsFailedDevices() throws Exception {
        // Only sds2's device is in error, with IO_ERROR.
        List<Device> failed = ((DeviceRepository) repository("Device")).queryFailedDevices();
        assertEquals(1, failed.size());
        assertEquals(hexId("Sds", "sds2"), failed.get(0).getSdsId());
        assertEquals(ErrorState.IO_ERROR, failed.get(0).getErrorState());
    }

    @Test
    public void listsApprovedSdcs() throws Exception {
        // sdc2 is not approved, so only sdc1 is listed.
        assertEquals("[sdc1]", names(((SdcRepository) repository("Sdc")).queryAllApprovedSdc()).toString());
    }

    @Test
    public void readsTheNetworkOfAProtectionDomain() throws Exception {
        List<Map<?, ?>> network = (List<Map<?, ?>>) ((ProtectionDomainRepository) repository("ProtectionDomain"))
                .queryProtectionDomainNetwork(id("ProtectionDomain", "pd1"));
        // One entry per SDS in pd1. The checks rely on sds1 being first and on sds3 being its
        // second peer, which is disconnected with no connections.
        assertEquals(3, network.size());
        assertEquals(hexId("Sds", "sds1"), network.get(0).get("sdsId"));
        List<Map<?, ?>> peers = (List<Map<?, ?>>) network.get(0).get("peerConnectionStates");
        assertEquals(ImmutableMap.of("peerSdsId", hexId("Sds", "sds3"), "connections",
                ImmutableList.of(ImmutableMap.of("peerHostname", "127.0.0.13", "isConnected", false, "connectionCount", 0))), peers.get(1));
    }
}
