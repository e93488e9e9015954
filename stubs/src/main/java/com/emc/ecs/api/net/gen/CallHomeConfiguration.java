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

    public CallHomeConfiguration() {
    }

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

    public CallHomeConfiguration setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
        return this;
    }

    public String getMdmUsername() {
        return mdmUsername;
    }

    public CallHomeConfiguration setMdmUsername(String mdmUsername) {
        this.mdmUsername = mdmUsername;
        return this;
    }

    public String getMdmPassword() {
        return mdmPassword;
    }

    public CallHomeConfiguration setMdmPassword(String mdmPassword) {
        this.mdmPassword = mdmPassword;
        return this;
    }

    public String getCustomerName() {
        return customerName;
    }

    public CallHomeConfiguration setCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public String getHost() {
        return host;
    }

    public CallHomeConfiguration setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public CallHomeConfiguration setPort(Integer port) {
        this.port = port;
        return this;
    }

    public boolean getTls() {
        return tls;
    }

    public CallHomeConfiguration setTls(boolean tls) {
        this.tls = tls;
        return this;
    }

    public String getSmtpUsername() {
        return smtpUsername;
    }

    public CallHomeConfiguration setSmtpUsername(String smtpUsername) {
        this.smtpUsername = smtpUsername;
        return this;
    }

    public String getSmtpPassword() {
        return smtpPassword;
    }

    public CallHomeConfiguration setSmtpPassword(String smtpPassword) {
        this.smtpPassword = smtpPassword;
        return this;
    }

    public String getAlertEmailTo() {
        return alertEmailTo;
    }

    public CallHomeConfiguration setAlertEmailTo(String alertEmailTo) {
        this.alertEmailTo = alertEmailTo;
        return this;
    }

    public AlertSeverity getAlertSeverity() {
        return alertSeverity;
    }

    public CallHomeConfiguration setAlertSeverity(AlertSeverity alertSeverity) {
        this.alertSeverity = alertSeverity;
        return this;
    }
}
