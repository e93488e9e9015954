package com.emc.s3g.scaleio.services;

import com.emc.ecs.api.net.gen.DevTestPatternType;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.PropertiesSetRequest;
import com.emc.ecs.api.net.gen.PropertiesSetResponse;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPropertiesRequest;
import com.emc.ecs.api.net.gen.TypedKey;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * Static helpers shared by the repositories: ids in hex, request values, and the requests sent
 * to the MDM.
 */
public final class RequestMapUtils {

    private static final Logger logger = LoggerFactory.getLogger(RequestMapUtils.class);

    /**
     * The system id that stands for the system the MDM serves.
     */
    public static final long QUERY_SYSTEM_ID_EMPTY_VAL = 0L;

    /**
     * A last-known version of 0 asks the poll for every object of the type.
     */
    public static final long QUERY_POLL_RETRIVE_ALL = 0L;

    private static final String REPOSITORY_SUFFIX = "RepositoryImpl";

    public enum NumberEnum {
        hex2longNum
    }

    /**
     * The converter names that converter(..) takes, as their toString().
     */
    public enum SupportedTypeConverters {
        patternToDevTestPatternType, Integer
    }

    private RequestMapUtils() {
    }

    /**
     * Lower-case hex without leading zeros; the inverse of getNumber with hex2longNum. Null gives
     * null.
     */
    public static String long2HexString(Long id) {
        return id == null ? null : Long.toHexString(id);
    }

    public static Object getNumber(Object value, String paramName, NumberEnum numberEnum) throws ScaleIORequestValidationException {
        return getNumber(value, paramName, numberEnum, true, true, null);
    }

    /**
     * Parses a String value. A missing or empty value gives defaultValue unless it is mandatory;
     * with positive set, only numbers above 0 are accepted. Anything else is a validation error.
     */
    public static Object getNumber(Object value, String paramName, NumberEnum numberEnum, boolean mandatory, boolean positive,
                                   Object defaultValue) throws ScaleIORequestValidationException {
        if (value == null || (value instanceof String && StringUtils.isBlank((String) value))) {
            if (mandatory) {
                throw validationError("The following parameter(s) must be part of the request body with value (not empty): $.".replace("$", paramName));
            }
            return defaultValue;
        }
        Long number = null;
        if (value instanceof String && numberEnum == NumberEnum.hex2longNum) {
            try {
                number = Long.parseUnsignedLong(((String) value).trim(), 16);
            } catch (NumberFormatException e) {
                number = null;
            }
        }
        if (number == null || (positive && number == 0)) {
            throw validationError("$1 ($2) must be a $3 number.".replace("$1", paramName).replace("$2", String.valueOf(value))
                    .replace("$3", positive ? "positive hexadecimal" : "hexadecimal"));
        }
        return number;
    }

    /**
     * Converts a request value with the named converter. A null value gives defaultValue; an empty
     * or wrong value is a validation error.
     */
    public static Object converter(String value, String converterName, String paramName, Object defaultValue) throws ScaleIOException {
        if (value == null) {
            return defaultValue;
        }
        final SupportedTypeConverters converter;
        try {
            converter = SupportedTypeConverters.valueOf(converterName);
        } catch (IllegalArgumentException e) {
            throw new ScaleIOServiceException("Converter " + converterName + " is not supported", ScaleIOServiceException.ServiceStatus.NOT_SUPPORTED);
        }
        switch (converter) {
            case patternToDevTestPatternType:
                for (DevTestPatternType pattern : DevTestPatternType.values()) {
                    if (pattern.name().equalsIgnoreCase(value.trim())) {
                        return pattern;
                    }
                }
                throw validationError("$1 should contain only following values: $2.".replace("$1", paramName)
                        .replace("$2", StringUtils.join(DevTestPatternType.values(), ",")));
            case Integer:
            default:
                try {
                    return java.lang.Integer.valueOf(value.trim());
                } catch (NumberFormatException e) {
                    throw validationError("$1 ($2) must be a number.".replace("$1", paramName).replace("$2", value));
                }
        }
    }

    /**
     * One property set asking the given properties of one object.
     */
    public static QueryPropertiesRequest getQueryPropertiesRequest(ObjectType objectType, Long id, List<Property> properties) {
        PropertiesSetRequest propertiesSetRequest = new PropertiesSetRequest().setOutputPropertiesList(properties)
                .setSelectionKeyList(Collections.singletonList(new TypedKey().setObjType(objectType).setId(id)));
        return new QueryPropertiesRequest().setSystemID(QUERY_SYSTEM_ID_EMPTY_VAL).setPropSetReqsList(Arrays.asList(propertiesSetRequest));
    }

    /**
     * Picks the answer to the single property set of a request. No answer, or an answer with no
     * rows, throws. A column count (when expectedColumns is above 0) or a row count (when
     * expectedRows is 0 or more) other than expected throws when strict is set and is only logged
     * otherwise, since the MDM leaves out objects it does not know.
     */
    public static PropertiesSetResponse getPropertiesSetResponse(List<PropertiesSetResponse> responses, int expectedColumns, String description,
                                                                 int expectedRows, boolean strict) throws ScaleIOException {
        if (responses == null || responses.isEmpty() || responses.get(0) == null
                || responses.get(0).getRowsList() == null || responses.get(0).getRowsList().isEmpty()) {
            String errorMsg = "Got no " + description + " from MDM";
            logger.error(errorMsg);
            throw new ScaleIOException(errorMsg);
        }
        PropertiesSetResponse response = responses.get(0);
        int columns = response.getColumnsList() == null ? 0 : response.getColumnsList().size();
        int rows = response.getRowsList().size();
        if ((expectedColumns > 0 && columns != expectedColumns) || (expectedRows >= 0 && rows != expectedRows)) {
            String errorMsg = "Got " + columns + " columns and " + rows + " rows of " + description + " from MDM instead of "
                    + (expectedColumns > 0 ? expectedColumns : columns) + " and " + (expectedRows >= 0 ? expectedRows : rows);
            if (strict) {
                logger.error(errorMsg);
                throw new ScaleIOException(errorMsg);
            }
            logger.warn(errorMsg);
        }
        return response;
    }

    /**
     * A poll of the system that asks for no object type; callers set the versions they need.
     */
    public static QueryPollRequest createDefaultQueryPollRequest() {
        return new QueryPollRequest().setSystemID(QUERY_SYSTEM_ID_EMPTY_VAL);
    }

    /**
     * A poll that asks for the system and every object type in full.
     */
    public static QueryPollRequest createDefaultGetAllQueryPollRequest() {
        return createDefaultQueryPollRequest().setSystemVersion(QUERY_POLL_RETRIVE_ALL)
                .setProtectionDomainVersion(QUERY_POLL_RETRIVE_ALL).setSdsVersion(QUERY_POLL_RETRIVE_ALL)
                .setStoragePoolVersion(QUERY_POLL_RETRIVE_ALL).setDeviceVersion(QUERY_POLL_RETRIVE_ALL)
                .setVolumeVersion(QUERY_POLL_RETRIVE_ALL).setVtreeVersion(QUERY_POLL_RETRIVE_ALL)
                .setScsiInitiatorVersion(QUERY_POLL_RETRIVE_ALL).setSdcVersion(QUERY_POLL_RETRIVE_ALL)
                .setFaultSetVersion(QUERY_POLL_RETRIVE_ALL);
    }

    /**
     * "DeviceRepositoryImpl" gives "Device"; a proxy subclass gives the name of the class it
     * proxies.
     */
    public static String getRestTypeName(Class<?> repositoryClass) {
        return StringUtils.removeEnd(ClassUtils.getUserClass(repositoryClass).getSimpleName(), REPOSITORY_SUFFIX);
    }

    /**
     * The type argument at index of the nearest generic superclass, e.g. the generated type of a
     * BaseRepository subclass at index 1.
     */
    public static Type getParamType(Class<?> clazz, int index) {
        Class<?> current = clazz;
        while (!(current.getGenericSuperclass() instanceof ParameterizedType)) {
            current = current.getSuperclass();
        }
        return ((ParameterizedType) current.getGenericSuperclass()).getActualTypeArguments()[index];
    }

    private static ScaleIORequestValidationException validationError(String errorMsg) {
        logger.error(errorMsg);
        return new ScaleIORequestValidationException(errorMsg, Arrays.asList(errorMsg));
    }
}
