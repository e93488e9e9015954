package com.emc.s3g.scaleio.services;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Settings of the gateway, read from the settings file.
 */
@Service
public class GeneralService {

    @Value("${gateway.admin.password}")
    private String gatewayAdminPassword;

    @Value("${mock.connections.failure.frequency:0}")
    private int mockConnectionsFailureFrequency;

    public String getGatewayAdminPassword() {
        return gatewayAdminPassword;
    }

    /**
     * How often the mock node and MDM connections fail at random; 0 or less never.
     */
    public int getMockConnectionsFailureFrequency() {
        return mockConnectionsFailureFrequency;
    }
}
