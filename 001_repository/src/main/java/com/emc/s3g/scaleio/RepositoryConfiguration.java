package com.emc.s3g.scaleio;

import com.emc.s3g.scaleio.repository.entity.EntityTypes;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The start of the gateway: scans its beans, reads gateway.properties and defines the beans that
 * scanning cannot make.
 */
@Configuration
@ComponentScan("com.emc.s3g.scaleio")
@EnableAsync
@PropertySource("classpath:gateway.properties")
public class RepositoryConfiguration {

    /**
     * Resolves ${...} in @Value from the settings file and system properties.
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    /**
     * Repositories build their entities with the wrappers.
     */
    @Bean
    public EntityTypes entityTypes() {
        return EntityTypes.wrapper;
    }
}
