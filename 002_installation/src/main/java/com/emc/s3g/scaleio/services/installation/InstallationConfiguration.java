package com.emc.s3g.scaleio.services.installation;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * The installation beans that scanning cannot make, from installation.properties.
 */
@Configuration
@PropertySource("classpath:installation.properties")
public class InstallationConfiguration {

    /**
     * The folder of the package repository.
     */
    @Bean
    public File repositoryFolder(@Value("${installation.repository.folder}") String repositoryFolder) {
        return new File(repositoryFolder);
    }

    /**
     * The most bytes the package repository may hold.
     */
    @Bean
    public Long maxRepositorySize(@Value("${installation.repository.max.size}") long maxRepositorySize) {
        return maxRepositorySize;
    }

    /**
     * The kind of MDM connection: MOCK or COMMAND.
     */
    @Bean
    public MdmConnectionTypes mdmConnectionTypes(@Value("${installation.mdm.connection.type}") String mdmConnectionType) {
        return MdmConnectionTypes.valueOf(mdmConnectionType.trim().toUpperCase());
    }
}
