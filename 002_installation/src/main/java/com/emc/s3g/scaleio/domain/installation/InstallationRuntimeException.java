/*
 * Exception for a failed installation step that carries an InstallationErrorCode and a retry flag;
 * message() builds the text from the code's name and the arguments. The first two constructors
 * always mark the failure as retryable, and only the third lets the caller say that repeating the
 * step cannot help.
 */
package com.emc.s3g.scaleio.domain.installation;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Failure of an installation step. The message is the error code followed by its arguments.
 */
public class InstallationRuntimeException extends RuntimeException {
    @NotNull
    private final InstallationErrorCode errorCode;
    private final boolean shouldRetry;

    public InstallationRuntimeException(@NotNull InstallationErrorCode errorCode, Object... args) {
        this(true, errorCode, args);
    }

    public InstallationRuntimeException(@NotNull InstallationErrorCode errorCode, Throwable cause, Object... args) {
        super(message(errorCode, args), cause);
        this.errorCode = errorCode;
        this.shouldRetry = true;
    }

    /**
     * @param shouldRetry False when repeating the step cannot succeed, e.g. a device-level error
     */
    public InstallationRuntimeException(boolean shouldRetry, @NotNull InstallationErrorCode errorCode, Object... args) {
        super(message(errorCode, args));
        this.errorCode = errorCode;
        this.shouldRetry = shouldRetry;
    }

    @NotNull
    public InstallationErrorCode getErrorCode() {
        return errorCode;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    private static String message(InstallationErrorCode errorCode, Object[] args) {
        if (args == null || args.length == 0) {
            return errorCode.name();
        }
        return errorCode.name() + ": " + StringUtils.join(args, ", ");
    }
}
