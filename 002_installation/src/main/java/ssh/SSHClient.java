/*
 * Wraps one JSch session to a single host. openConnection logs in with the stored password and
 * keeps the session in a field, and every other operation goes through connectedSession, so
 * openConnection must succeed first. executeCommand opens one exec channel per command and gathers
 * exit status, output and error into an SSHCommandResponse. copyFile and downloadFile each open
 * their own SFTP channel. Every channel is disconnected in a finally block, leaving the session
 * open for the next call, and library exceptions are rethrown as IOException carrying host and
 * cause.
 */
package ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An SSH session to one host on port 22, logged in with user and password. Commands run in exec
 * channels of the session, files are copied by SFTP. Failures of the SSH library are thrown as
 * IOException with the library's exception as cause (e.g. "Auth fail" on a wrong password).
 */
public class SSHClient {
    /**
     * The session always uses this port; no constructor or method lets a caller choose another.
     */
    private static final int SSH_PORT = 22;
    /**
     * 30 000 ms, used for the session connect and again for each exec and SFTP channel connect.
     */
    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;

    private final Logger logger = LoggerFactory.getLogger(getClass());
    @NotNull
    private final String hostname;
    @NotNull
    private final String username;
    @NotNull
    private final String password;
    /**
     * Null before openConnection and after closeConnection.
     */
    @Nullable
    private Session session;

    /**
     * Only stores its arguments; nothing is contacted until openConnection().
     */
    public SSHClient(@NotNull String hostname, @NotNull String username, @NotNull String password) {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    @NotNull
    public String getHostname() {
        return hostname;
    }

    @NotNull
    public String getUsername() {
        return username;
    }

    /**
     * Connects and logs in. The host key is not checked.
     */
    public void openConnection() throws IOException {
        try {
            Session newSession = new JSch().getSession(username, hostname, SSH_PORT);
            newSession.setPassword(password);
            newSession.setConfig("StrictHostKeyChecking", "no");
            // Only password authentication is tried, matching the password set just above.
            newSession.setConfig("PreferredAuthentications", "password");
            newSession.connect(CONNECT_TIMEOUT_MS);
            // Assigned only after connect returns, so a failed login leaves the field as it was.
            session = newSession;
        } catch (JSchException e) {
            throw new IOException(String.format("Failed to connect to %s@%s: %s", username, hostname, e.getMessage()), e);
        }
    }

    public void closeConnection() {
        // Does nothing when no session is held, so it can be called more than once.
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    /**
     * Runs the command with an empty standard input and waits for it to end.
     */
    @NotNull
    public SSHCommandResponse executeCommand(@NotNull String command) throws IOException {
        logger.debug("Executing on {}: {}", hostname, command);
        ChannelExec channel = null;
        try {
            // connectedSession throws "Not connected" when openConnection was never called or the
            // session has dropped.
            channel = (ChannelExec) connectedSession().openChannel("exec");
            channel.setCommand(command);
            ByteArrayOutputStream error = new ByteArrayOutputStream();
            // Standard error collects in memory as it arrives, while standard output is read from
            // the stream below.
            channel.setErrStream(error);
            // Both streams are taken before connect, so output the command sends right after it
            // starts is not lost.
            InputStream output = channel.getInputStream();
            OutputStream input = channel.getOutputStream();
            channel.connect(CONNECT_TIMEOUT_MS);
            // Closing input sends end of file, so a command that reads standard input sees it
            // empty instead of waiting.
            input.close();
            // Reads standard output as UTF-8 until the remote side closes it; this blocks until
            // the command has finished writing.
            String response = IOUtils.toString(output, StandardCharsets.UTF_8);
            // The exit status comes with the channel close, which can follow the end of output, so
            // this polls every 10 ms; before the close getExitStatus returns -1.
            while (!channel.isClosed()) {
                Thread.sleep(10);
            }
            return new SSHCommandResponse(channel.getExitStatus(), response, new String(error.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSchException e) {
            throw new IOException(String.format("Failed to execute command on %s: %s", hostname, e.getMessage()), e);
        } catch (InterruptedException e) {
            throw new IOException(String.format("Interrupted while executing command on %s", hostname), e);
        } finally {
            if (channel != null) {
                // Only the channel is dropped; the session stays connected.
                channel.disconnect();
            }
        }
    }

    /**
     * Copies the local file into the remote folder, under the local file's name.
     */
    public void copyFile(@NotNull String localFile, @NotNull String remoteDir) throws IOException {
        // Joins folder and name with exactly one slash: localFile "/tmp/a.rpm" with remoteDir
        // "/opt" or "/opt/" both give "/opt/a.rpm".
        String remoteFile = remoteDir + (remoteDir.endsWith("/") ? "" : "/") + new File(localFile).getName();
        logger.debug("Copying {} to {}:{}", localFile, hostname, remoteFile);
        ChannelSftp channel = openSftp();
        try {
            channel.put(localFile, remoteFile);
        } catch (SftpException e) {
            throw new IOException(String.format("Failed to copy %s to %s:%s: %s", localFile, hostname, remoteFile, e.getMessage()), e);
        } finally {
            channel.disconnect();
        }
    }

    /**
     * Unlike copyFile, both paths are passed to SFTP exactly as given and nothing is joined.
     */
    public void downloadFile(@NotNull String remoteFile, @NotNull String localFile) throws IOException {
        logger.debug("Downloading {}:{} to {}", hostname, remoteFile, localFile);
        ChannelSftp channel = openSftp();
        try {
            channel.get(remoteFile, localFile);
        } catch (SftpException e) {
            throw new IOException(String.format("Failed to download %s:%s to %s: %s", hostname, remoteFile, localFile, e.getMessage()), e);
        } finally {
            channel.disconnect();
        }
    }

    @NotNull
    private ChannelSftp openSftp() throws IOException {
        try {
            ChannelSftp channel = (ChannelSftp) connectedSession().openChannel("sftp");
            channel.connect(CONNECT_TIMEOUT_MS);
            return channel;
        } catch (JSchException e) {
            throw new IOException(String.format("Failed to open SFTP to %s: %s", hostname, e.getMessage()), e);
        }
    }

    @NotNull
    private Session connectedSession() throws IOException {
        // Also checks isConnected, so a session the server has closed is reported as not connected
        // instead of failing inside JSch.
        if (session == null || !session.isConnected()) {
            throw new IOException(String.format("Not connected to %s", hostname));
        }
        return session;
    }
}
