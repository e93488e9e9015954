/*
 * An immutable holder for the call-home mail settings: the constructor stores every value and the
 * class has only getters. Severity maps each of its levels to the AlertSeverity sent over LIA.
 * toString builds a log-friendly line from the other fields.
 */
package com.emc.s3g.scaleio.domain.installation.configuration;

import com.emc.ecs.api.net.gen.AlertSeverity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a node's call-home service mails its alerts: the SMTP server, the sender and receiver, the
 * MDM user it reads the system with, and the lowest severity reported.
 */
public class CallHomeConfiguration {

    /**
     * Lowest severity of the alerts mailed.
     */
    public enum Severity {
        /**
         * The constants are declared from lowest to highest, so ordinal() and compareTo rank low
         * below critical. Reordering them changes that ranking.
         */
        low(AlertSeverity.LOW),
        medium(AlertSeverity.MEDIUM),
        high(AlertSeverity.HIGH),
        critical(AlertSeverity.CRITICAL);

        @NotNull
        private final AlertSeverity liaAlertSeverity;

        /**
         * Each constant fixes its AlertSeverity when the enum loads, one distinct value per level.
         */
        Severity(@NotNull AlertSeverity liaAlertSeverity) {
            this.liaAlertSeverity = liaAlertSeverity;
        }

        /**
         * @return The severity as the LIA protocol names it
         */
        @NotNull
        public AlertSeverity getLiaAlertSeverity() {
            return liaAlertSeverity;
        }
    }

    /**
     * All fields are final and have no setters, so an instance keeps the values it was built with.
     */
    private final String emailFrom;
    private final String mdmUsername;
    private final String mdmPassword;
    private final String customerName;
    private final String host;
    @Nullable
    private final Integer port;
    private final boolean tls;
    @Nullable
    private final String smtpUsername;
    @Nullable
    private final String smtpPassword;
    private final String alertEmailTo;
    @NotNull
    private final Severity severity;

    public CallHomeConfiguration(String emailFrom, String mdmUsername, String mdmPassword, String customerName,
                                 String host, @Nullable Integer port, boolean tls, @Nullable String smtpUsername,
                                 @Nullable String smtpPassword, String alertEmailTo, @NotNull Severity severity) {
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
        this.severity = severity;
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

    /**
     * @return The SMTP server
     */
    public String getHost() {
        return host;
    }

    /**
     * @return The SMTP port, or null for the default
     */
    @Nullable
    public Integer getPort() {
        return port;
    }

    /**
     * Only a flag. The constructor stores it as given and getPort does not depend on it.
     */
    public boolean isTls() {
        return tls;
    }

    @Nullable
    public String getSmtpUsername() {
        return smtpUsername;
    }

    @Nullable
    public String getSmtpPassword() {
        return smtpPassword;
    }

    public String getAlertEmailTo() {
        return alertEmailTo;
    }

    @NotNull
    public Severity getSeverity() {
        return severity;
    }

    /**
     * Leaves out both passwords.
     */
    @Override
    public String toString() {
        // %s renders null as "null". A port of 25 prints "port=25", and a null port prints
        // "port=null".
        return String.format("CallHomeConfiguration[emailFrom=%s, mdmUsername=%s, customerName=%s, host=%s, port=%s, tls=%s, smtpUsername=%s, alertEmailTo=%s, severity=%s]",
                emailFrom, mdmUsername, customerName, host, port, tls, smtpUsername, alertEmailTo, severity);
    }
}
