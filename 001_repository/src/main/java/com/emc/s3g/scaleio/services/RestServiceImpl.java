/*
 * Reads and writes gateway settings in a properties file. Both public methods are synchronized,
 * and each starts from load(), which gives empty Properties when the file does not exist yet.
 * Because of that, reads return an empty map, and the first update creates the file and any
 * missing parent folders. getConfiguration splits each stored value on commas into a String[].
 * updateConfiguration maps request keys to enum constants, joins lists or arrays with commas, and
 * rewrites the whole file from the loaded Properties, so names absent from an update keep their
 * stored values.
 */
package com.emc.s3g.scaleio.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Keeps the gateway configuration in a properties file whose path is the setting
 * gateway.configuration.file. List values are stored comma separated.
 */
@Service
public class RestServiceImpl implements RestService {

    /**
     * Configuration names and the keys they are stored under in the file.
     */
    public enum ConfigurationNameMapping {
        /**
         * The constant's name is the key used in request maps and in getConfiguration results; the
         * file key is what the properties file holds.
         */
        mdmAddresses("mdm.addresses");

        private final String fileKey;

        ConfigurationNameMapping(String fileKey) {
            this.fileKey = fileKey;
        }

        public String getFileKey() {
            return fileKey;
        }
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Value("${gateway.configuration.file}")
    private File configurationFile;

    @Override
    public synchronized Map<String, Object> getConfiguration() throws ScaleIOException {
        Properties properties = load();
        Map<String, Object> configuration = new HashMap<>();
        for (ConfigurationNameMapping name : ConfigurationNameMapping.values()) {
            String value = properties.getProperty(name.getFileKey());
            // Keys missing from the file are left out of the result rather than mapped to an empty
            // array.
            if (value != null) {
                configuration.put(name.name(), StringUtils.isEmpty(value) ? new String[0] : value.split(","));
            }
        }
        return configuration;
    }

    @Override
    public synchronized void updateConfiguration(Map<?, ?> configuration) throws ScaleIOException {
        Properties properties = load();
        for (Map.Entry<?, ?> entry : configuration.entrySet()) {
            final ConfigurationNameMapping name;
            try {
                // The key's string form must equal a constant name exactly. Because the file is
                // written only after the loop, an unknown key anywhere in the map aborts the whole
                // update with nothing stored.
                name = ConfigurationNameMapping.valueOf(String.valueOf(entry.getKey()));
            } catch (IllegalArgumentException e) {
                String errorMsg = "Unknown configuration name " + entry.getKey();
                throw new ScaleIORequestValidationException(errorMsg, Arrays.asList(errorMsg));
            }
            Object value = entry.getValue();
            if (value instanceof Object[]) {
                value = Arrays.asList((Object[]) value);
            }
            properties.setProperty(name.getFileKey(), value instanceof Collection ? StringUtils.join((Collection) value, ",") : String.valueOf(value));
        }
        // getAbsoluteFile makes a bare file name still resolve to a parent folder, the working
        // directory.
        File folder = configurationFile.getAbsoluteFile().getParentFile();
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ScaleIOException("Failed to create folder " + folder);
        }
        // FileOutputStream truncates the file, so the Properties written here must hold every key,
        // which is why the loop started from the loaded file.
        try (OutputStream out = new FileOutputStream(configurationFile)) {
            properties.store(out, "Gateway configuration");
        } catch (IOException e) {
            logger.error("Failed to write {}", configurationFile, e);
            throw new ScaleIOException("Failed to write the gateway configuration", e);
        }
    }

    private Properties load() throws ScaleIOException {
        Properties properties = new Properties();
        // A missing file is not an error; it reads as no settings at all.
        if (configurationFile.isFile()) {
            try (InputStream in = new FileInputStream(configurationFile)) {
                properties.load(in);
            } catch (IOException e) {
                logger.error("Failed to read {}", configurationFile, e);
                throw new ScaleIOException("Failed to read the gateway configuration", e);
            }
        }
        return properties;
    }
}
