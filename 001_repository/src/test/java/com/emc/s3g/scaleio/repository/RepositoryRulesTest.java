/*
 * Checks the rules the repositories enforce: request validation, refusal of unsupported types,
 * relationships and URLs, and handling of ids or types the MDM cannot serve. Validation cases go
 * through validationMessage, which also requires the exception's message to equal its error list
 * joined by spaces, so every expected string here fixes both. Unsupported cases are checked only
 * by the NOT_SUPPORTED status, and missing objects by their ResultCode or message.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.s3g.scaleio.StandInMdmTestBase;
import com.emc.s3g.scaleio.services.ConnectionService;
import com.emc.s3g.scaleio.services.ScaleIOException;
import com.emc.s3g.scaleio.services.ScaleIORemoteRuntimeException;
import com.emc.s3g.scaleio.services.ScaleIORequestValidationException;
import com.emc.s3g.scaleio.services.ScaleIOServiceException;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules the repository jobs rest on, against the seeded stand-in MDM.
 */
public class RepositoryRulesTest extends StandInMdmTestBase {

    /** An SDS id (the stand-in's SDS ids carry the type in their upper half) that no SDS has. */
    private static final long UNKNOWN_SDS_ID = ((long) ObjectType.SDS_TYPE.ordinal() << 32) | 0xfff;

    @Test
    public void statisticsBodiesAreValidatedWithTheirMessages() throws Exception {
        // An empty body reports both missing parameters in one message.
        assertEquals("The following parameter(s) must be part of the request body: ids or allIds, properties.",
                validationMessage(() -> repository("Sds").getSpecificStatistics(body())));
        // An empty ids list is refused even when properties is valid.
        assertEquals("Illegal Body parameter - ids must contain a non empty list.",
                validationMessage(() -> repository("Sds").getSpecificStatistics(body("ids", Collections.emptyList(), "properties", Arrays.asList("numOfDevices")))));
        // Only the prefix is checked, since the allowed property names follow it.
        assertTrue(validationMessage(() -> repository("Sds").getSpecificStatistics(body("allIds", "", "properties", Arrays.asList("noSuchCounter"))))
                .startsWith("properties should contain only following values: "));
        assertEquals("Illegal Body parameter - selectedStatisticsList must contain a non empty list.",
                validationMessage(() -> repository("System").getSelectedStatisticsForIds(body())));
        // allSds is reused so that the second copy breaks the once-per-type rule. The list "x",
        // type Nope, allSds, allSds gives three errors in list order, and the first allSds is
        // accepted.
        Object allSds = body("type", "Sds", "allIds", "", "properties", Arrays.asList("numOfDevices"));
        assertEquals("Illegal Body parameter - every element in selectedStatisticsList must contain a non empty object."
                        + " Illegal Body parameter - type Nope is not supported"
                        + " Illegal Body parameter - type Sds can't appear more than once in selectedStatisticsList",
                validationMessage(() -> repository("System").getSelectedStatisticsForIds(body("selectedStatisticsList",
                        Arrays.asList("x", body("type", "Nope"), allSds, allSds)))));
    }

    @Test
    public void deltaAndDeviceTestBodiesAreValidatedWithTheirMessages() throws Exception {
        // deltaDefs is present but empty, yet the message names it as missing together with
        // sessionTag.
        assertEquals("The following parameter(s) must be part of the request body: sessionTag, deltaDefs.",
                validationMessage(() -> repository("System").getDelta(body("deltaDefs", Collections.emptyList()), systemId())));
        // The rejected value is echoed in parentheses.
        assertEquals("lastVersion (x) must be a number.", validationMessage(() -> repository("System").getDelta(
                body("sessionTag", "1", "deltaDefs", Arrays.asList(body("type", "Sds", "lastVersion", "x"))), systemId())));
        // Only the bad number is reported, so the absence of the other test parameters is not an
        // error on its own.
        assertEquals("totalIoSizeMB (lots) must be a number.", validationMessage(
                () -> repository("Sds").startDevicesTest(id("Sds", "sds1"), ImmutableMap.of("totalIoSizeMB", "lots"))));
        // The allowed patterns are SEQUENTIAL and RANDOM; the jobs test shows lowercase "random"
        // passing.
        assertEquals("pattern should contain only following values: SEQUENTIAL,RANDOM.", validationMessage(
                () -> repository("Sds").startDevicesTest(id("Sds", "sds1"), ImmutableMap.of("pattern", "zigzag"))));
    }

    @Test
    public void keyBodiesAreValidatedWithTheirMessages() throws Exception {
        assertEquals("The following parameter(s) must be part of the request body with value (not empty): name.",
                validationMessage(() -> repository("Sds").getIdByKey(body())));
        // A storage pool name alone is not a key; a protection domain id or name has to go with
        // it.
        assertEquals("One of the parameter(s) must part of the request body with value (not empty): protectionDomainId, protectionDomainName.",
                validationMessage(() -> repository("StoragePool").getIdByKey(body("name", "sp1"))));
        // Each id in ids must parse as positive hex, and "sds1" does not.
        assertEquals("id in ids (sds1) must be a positive hexadecimal number.",
                validationMessage(() -> repository("Sds").getSelectedInstances(body("ids", Arrays.asList("sds1")))));
        assertEquals("This URL is not supported for type VTree", validationMessage(() -> repository("VTree").getIdByKey(body("name", "vol1"))));
    }

    @Test
    public void unsupportedRelationshipsAndTypesAreRefused() throws Exception {
        // A missing relationship is a plain ScaleIOException, checked by message only.
        assertEquals("Sds doesn't have relationship: Volume",
                assertThrows(ScaleIOException.class, () -> repository("Sds").getRelationship(id("Sds", "sds1"), "Volume")).getMessage());
        // An unknown type name is refused when the repository is looked up.
        assertNotSupported(() -> repository("Nope"));
        assertNotSupported(() -> repository("System").getDelta(
                body("sessionTag", "1", "deltaDefs", Arrays.asList(body("type", "User", "lastVersion", "0"))), systemId()));
        assertNotSupported(() -> repository("Sds").queryVolumeSdcBwc(id("Sds", "sds1"), body()));
    }

    @Test
    public void anObjectTheMdmDoesNotHaveIsNotFound() throws Exception {
        // An unknown id makes findOne and exists throw NOT_FOUND, instead of returning null or
        // false as they do for a type the MDM does not serve.
        assertEquals(ResultCode.NOT_FOUND, assertThrows(ScaleIORemoteRuntimeException.class, () -> repository("Sds").findOne(UNKNOWN_SDS_ID)).getResultCode());
        assertEquals(ResultCode.NOT_FOUND, assertThrows(ScaleIORemoteRuntimeException.class, () -> repository("Sds").exists(UNKNOWN_SDS_ID)).getResultCode());
        assertEquals(ResultCode.NOT_FOUND, assertThrows(ScaleIORemoteRuntimeException.class, () -> repository("Sds").getIdByKey(body("name", "sds9"))).getResultCode());
        // getSelectedInstances reports a missing id in its message, with the id in hex.
        assertEquals("Query selected Instances type: Sds - Got no statistics for ids " + Long.toHexString(UNKNOWN_SDS_ID) + " don't exist.",
                assertThrows(ScaleIOException.class, () -> repository("Sds").getSelectedInstances(body("ids", Arrays.asList(Long.toHexString(UNKNOWN_SDS_ID))))).getMessage());
    }

    @Test
    public void anObjectOfATypeTheMdmDoesNotServeIsNone() throws Exception {
        // The subclass passes fs1's id but asks the MDM for USER_TYPE; the repository answers null
        // and false instead of throwing.
        UnservedTypeRepository repository = context.getAutowireCapableBeanFactory().createBean(UnservedTypeRepository.class);
        repository.setConnectionService(context.getBean(ConnectionService.class));
        assertNull(repository.findOne(id("FaultSet", "fs1")));
        assertFalse(repository.exists(id("FaultSet", "fs1")));
    }

    /**
     * The fault-set repository asking for a type that the stand-in MDM does not serve, so that it
     * answers INVALID_TYPE.
     */
    public static class UnservedTypeRepository extends FaultSetRepositoryImpl {
        @Override
        protected ObjectType getObjectType() {
            // USER_TYPE is the type this path gets INVALID_TYPE for.
            return ObjectType.USER_TYPE;
        }
    }

    private static String validationMessage(ThrowingRunnable call) {
        ScaleIORequestValidationException e = assertThrows(ScaleIORequestValidationException.class, call);
        // Joining with single spaces must reproduce the message, so multi-error messages also fix
        // the order of the list.
        assertEquals(e.getMessage(), String.join(" ", e.getErrors()));
        return e.getMessage();
    }

    private static void assertNotSupported(ThrowingRunnable call) {
        // Only the status is checked, not the message.
        assertEquals(ScaleIOServiceException.ServiceStatus.NOT_SUPPORTED, assertThrows(ScaleIOServiceException.class, call).getStatus());
    }
}
