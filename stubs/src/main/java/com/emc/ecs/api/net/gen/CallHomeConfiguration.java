// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class CallHomeConfiguration implements Serializable {

    private String emailFrom;
    private String mdmUsername;
    private String mdmPassword;
    private String customerName;
    private String host;
    private Integer port;
    private boolean tls;
    private String smtpUsername;
    private String smtpPassword;
    private String alertEmailTo;
    private AlertSeverity alertSeverity;

    public CallHomeConfiguration(String emailFrom, String mdmUsername, String mdmPassword, String customerName,
            String host, Integer port, boolean tls, String smtpUsername, String smtpPassword, String alertEmailTo,
            AlertSeverity alertSeverity) {
        this.emailFrom = emailFrom;
        this.mdmUsername = mdmUsername;
        this.mdmPassword = mdmPassword;
        this.customerName = customerName;
        this.host = host;
        this.port = port;
        this.tls = tls;
        this.smtpUsername = smtpUsername;
        this.smtpPassword = smtpPassword;
        this.alertEmailTo = alertEmailTo;
        this.alertSeverity = alertSeverity;
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public String getMdmUsername() {
        return mdmUsername;
    }

    public String getMdmPassword() {
        return mdmPassword;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public boolean getTls() {
        return tls;
    }

    public String getSmtpUsername() {
        return smtpUsername;
    }

    public String getSmtpPassword() {
        return smtpPassword;
    }

    public String getAlertEmailTo() {
        return alertEmailTo;
    }

    public AlertSeverity getAlertSeverity() {
        return alertSeverity;
    }
}
