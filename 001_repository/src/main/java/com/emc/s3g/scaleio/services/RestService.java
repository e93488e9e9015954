package com.emc.s3g.scaleio.services;

import java.util.Map;

/**
 * The gateway configuration: names of RestServiceImpl.ConfigurationNameMapping and their values.
 */
public interface RestService {

    /**
     * Each stored name with its values as a String[]; names never set are absent.
     */
    Map<String, Object> getConfiguration() throws ScaleIOException;

    /**
     * Stores the given names, each with a collection or array of values, and keeps the others.
     */
    void updateConfiguration(Map<?, ?> configuration) throws ScaleIOException;
}
