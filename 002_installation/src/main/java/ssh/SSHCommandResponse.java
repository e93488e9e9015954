package ssh;

import org.jetbrains.annotations.NotNull;

/**
 * The outcome of a command run over SSH: exit code, standard output and standard error.
 */
public class SSHCommandResponse {
    private final int exitCode;
    @NotNull
    private final String response;
    @NotNull
    private final String error;

    public SSHCommandResponse(int exitCode, @NotNull String response, @NotNull String error) {
        this.exitCode = exitCode;
        this.response = response;
        this.error = error;
    }

    /**
     * @return The exit code of the command, -1 when the server sent none
     */
    public int getExitCode() {
        return exitCode;
    }

    /**
     * @return Standard output, trailing newline included
     */
    @NotNull
    public String getResponse() {
        return response;
    }

    /**
     * @return Standard error
     */
    @NotNull
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return String.format("SSHCommandResponse[exitCode=%d, response=%s, error=%s]", exitCode, response, error);
    }
}
