/*
 * Only static methods, and no instances. formatLinux and formatWindows differ only in the line end
 * they pass to format, which writes the eleven settings in a fixed order through line. Severity
 * arrives as a String, so the caller decides its spelling.
 */
package installation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a call-home configuration as the text of the call-home service's conf.txt: one
 * "name=value" line per setting, an empty value for a missing one. Linux lines end with "\n",
 * Windows lines with "\r\n".
 */
public class CallHomeConfigurationFormatter {

    /**
     * Private, so the class cannot be instantiated.
     */
    private CallHomeConfigurationFormatter() {
    }

    @NotNull
    public static String formatLinux(String emailFrom, String mdmUsername, String mdmPassword, String customerName,
                                     String host, @Nullable Integer port, boolean tls, @Nullable String smtpUsername,
                                     @Nullable String smtpPassword, String alertEmailTo, String severity) {
        // Every line, the last one included, ends with "\n".
        return format("\n", emailFrom, mdmUsername, mdmPassword, customerName, host, port, tls, smtpUsername,
                smtpPassword, alertEmailTo, severity);
    }

    @NotNull
    public static String formatWindows(String emailFrom, String mdmUsername, String mdmPassword, String customerName,
                                       String host, @Nullable Integer port, boolean tls, @Nullable String smtpUsername,
                                       @Nullable String smtpPassword, String alertEmailTo, String severity) {
        // Every line, the last one included, ends with "\r\n".
        return format("\r\n", emailFrom, mdmUsername, mdmPassword, customerName, host, port, tls, smtpUsername,
                smtpPassword, alertEmailTo, severity);
    }

    /**
     * The order here is the file's line order. With port 587 and tls false the Linux text holds
     * "smtp_port=587\nsmtp_tls=false\n", and a null port gives "smtp_port=\n".
     */
    @NotNull
    private static String format(String lineEnd, String emailFrom, String mdmUsername, String mdmPassword,
                                 String customerName, String host, Integer port, boolean tls, String smtpUsername,
                                 String smtpPassword, String alertEmailTo, String severity) {
        StringBuilder sb = new StringBuilder();
        line(sb, lineEnd, "email_from", emailFrom);
        line(sb, lineEnd, "mdm_username", mdmUsername);
        line(sb, lineEnd, "mdm_password", mdmPassword);
        line(sb, lineEnd, "customer_name", customerName);
        line(sb, lineEnd, "smtp_host", host);
        line(sb, lineEnd, "smtp_port", port);
        line(sb, lineEnd, "smtp_tls", tls);
        line(sb, lineEnd, "smtp_username", smtpUsername);
        line(sb, lineEnd, "smtp_password", smtpPassword);
        line(sb, lineEnd, "alert_email_to", alertEmailTo);
        line(sb, lineEnd, "severity", severity);
        return sb.toString();
    }

    /**
     * Values go through StringBuilder.append(Object), so an Integer or boolean prints as its
     * string. Names and values are written without escaping, so a value holding a line break or
     * "=" appears as is.
     */
    private static void line(StringBuilder sb, String lineEnd, String name, @Nullable Object value) {
        sb.append(name).append('=').append(value == null ? "" : value).append(lineEnd);
    }
}
