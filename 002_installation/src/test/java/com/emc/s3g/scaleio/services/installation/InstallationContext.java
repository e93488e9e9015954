package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.RepositoryConfiguration;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The program's Spring configuration as the installation tests start it: the settings are system
 * properties, the package repository and the gateway configuration file lie in a fresh folder.
 */
public class InstallationContext implements Closeable {
    final File folder;
    final AnnotationConfigApplicationContext context;

    public InstallationContext(long maxRepositorySize) throws IOException {
        this(maxRepositorySize, "MOCK");
    }

    public InstallationContext(long maxRepositorySize, String mdmConnectionType) throws IOException {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // The pom points java.io.tmpdir at target/tmp, which a fresh clone does not have yet.
        if (!tmp.isDirectory() && !tmp.mkdirs()) {
            throw new IOException("Cannot create " + tmp);
        }
        folder = Files.createTempDirectory(tmp.toPath(), "installation-test").toFile();
        System.setProperty("installation.repository.folder", new File(folder, "packages").getAbsolutePath());
        System.setProperty("installation.repository.max.size", String.valueOf(maxRepositorySize));
        System.setProperty("installation.mdm.connection.type", mdmConnectionType);
        System.setProperty("mock.connections.failure.frequency", "0");
        System.setProperty("gateway.configuration.file", new File(folder, "gateway.properties").getAbsolutePath());
        context = new AnnotationConfigApplicationContext(RepositoryConfiguration.class);
    }

    public <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    @Override
    public void close() {
        context.close();
        FileUtils.deleteQuietly(folder);
    }
}
