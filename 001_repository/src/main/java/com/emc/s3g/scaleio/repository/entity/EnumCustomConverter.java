/*
 * Converts a value of one enum type into another through their shared number: it calls getNumber
 * on the source value reflectively and passes the result to the destination class's valueOf(int).
 */
package com.emc.s3g.scaleio.repository.entity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnumCustomConverter {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    public Object convert(Object existingDestinationFieldValue, Object sourceFieldValue, Class<?> destinationClass, Class<?> sourceClass) {

        Object enumeration = null;
        try {
            Method sourceMethod = sourceClass.getMethod("getNumber");
            Method destinationMethod = destinationClass.getMethod("valueOf", int.class);
            // If valueOf is static, the existing destination value passed as receiver is ignored.
            // A missing method, an access failure or an exception inside either call is logged as
            // a warning, and the method returns null.
            enumeration = destinationMethod.invoke(existingDestinationFieldValue, sourceMethod.invoke(sourceFieldValue));
        } catch (NoSuchMethodException e) {
            logger.warn("Error while converting enum", e);
        } catch (InvocationTargetException e) {
            logger.warn("Error while converting enum", e);
        } catch (IllegalAccessException e) {
            logger.warn("Error while converting enum", e);
        }
        return enumeration;
    }
}
