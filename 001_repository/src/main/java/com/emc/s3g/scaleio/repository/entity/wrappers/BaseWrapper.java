/*
 * Keeps one wrapped source object for subclasses to read and supplies two helpers they share.
 * asList turns a list of source objects into wrapper objects: getWrapperClass derives the wrapper
 * class from the target type's simple name, and each element is passed to that class's
 * constructor. evaluateEnum maps a numbered EnumLite value onto a Java enum by using the number as
 * a position in the declared constants.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.dyuproject.protostuff.EnumLite;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseWrapper<E,T> {

    /**
     * Built from getClass per object, so log lines carry the concrete subclass name rather than
     * BaseWrapper.
     */
    Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * Set once by the constructor and read by the subclass getters; a null argument is stored as
     * given.
     */
    protected final T instance;

    public BaseWrapper(T instance){
        this.instance = instance;
    }

    /**
     * Converts each element by reflection. A null list gives null and an empty list gives an empty
     * one. The wrapper found for toClass must have a public constructor taking exactly fromClass;
     * a failed conversion throws.
     */
    public static <E,T> List<E> asList(List<T> instances, Class<T> fromClass, Class<E> toClass){
        if(instances == null)
            return null;

        List<E> newList = new ArrayList<E>(instances.size());

        Class wrapperClass;
        try {
            wrapperClass = getWrapperClass(toClass);
            for(T t:instances){
                // The constructor is looked up again for each element, so a wrapper whose only
                // constructor takes extra arguments cannot be built here and ends in
                // NoSuchMethodException.
                E newInstance = (E) wrapperClass.getConstructor(fromClass).newInstance(t);
                newList.add(newInstance);
            }

        } catch (NoSuchMethodException e) {
            // Each checked reflection failure, including an exception thrown inside the wrapper
            // constructor, is rethrown unchecked with the cause kept, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }


        return newList;
    }

    protected static <E> Class getWrapperClass(Class<E> iClass) throws ClassNotFoundException {
        // For toClass SdsIp this loads
        // com.emc.s3g.scaleio.repository.entity.wrappers.SdsIpWrapper; a type without a wrapper
        // named by this rule in this package gives ClassNotFoundException.
        return Class.forName("com.emc.s3g.scaleio.repository.entity.wrappers." + iClass.getSimpleName() + "Wrapper");
    }


    protected <D extends Enum, S extends EnumLite> D evaluateEnum(S source, Class<D> destClass){
        if(source == null || source.getNumber() <= -1)
            return null;

        D[] enumVals = destClass.getEnumConstants();
        // Mapping is by position: number 2 returns the third declared constant, so the Java enum
        // must declare its constants in the source numbering order with no gaps. With three
        // constants, number 3 falls past the end, is logged as an error and yields null.
        if(source.getNumber() < enumVals.length)
            return enumVals[source.getNumber()];
        else
            logger.error("Missing value {} for enum {}", source.getNumber(), destClass.getName());

        return null;
    }
}
