// Stand-in for the LIA node agent, a host-side service that cannot be had here: not the real agent.
// It serves one node on port 9099 over the wire protocol of com.emc.ecs.net.LayeredProtocolConnection.
package standin.lia;

import com.dyuproject.protostuff.ByteString;
import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.CallHomeConfiguration;
import com.emc.ecs.api.net.gen.ConfigureCallHomeRequest;
import com.emc.ecs.api.net.gen.EcsType;
import com.emc.ecs.api.net.gen.GetDisksResponse;
import com.emc.ecs.api.net.gen.GetInfoRequest;
import com.emc.ecs.api.net.gen.GetInfoResponse;
import com.emc.ecs.api.net.gen.GetInstalledComponentsResponse;
import com.emc.ecs.api.net.gen.GetLinuxFlavourResponse;
import com.emc.ecs.api.net.gen.GetOsResponse;
import com.emc.ecs.api.net.gen.InstallPackageRequest;
import com.emc.ecs.api.net.gen.InstalledComponent;
import com.emc.ecs.api.net.gen.IsUpgradeFailedResponse;
import com.emc.ecs.api.net.gen.OsType;
import com.emc.ecs.api.net.gen.PrepareDiskRequest;
import com.emc.ecs.api.net.gen.SetInstallationIdRequest;
import com.emc.ecs.api.net.gen.UninstallPackageRequest;
import com.emc.ecs.api.net.gen.UpdateConfRequest;
import com.emc.ecs.api.net.gen.UploadPackageRequest;
import standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One node's agent: user "admin" with the password given at start. Uploaded packages are kept in
 * {@code <folder>/packages}; install records the component and version read from the name of the
 * package last uploaded for that type; call home, installation id and configuration changes are
 * written to files in the folder; get-info answers a zip of the folder. An upgrade never fails.
 */
public class LiaStandIn {

    public static final int PORT = 9099;
    private static final String USER = "admin";
    private static final String USAGE = "options: --password <p> [--address 127.0.0.1] [--os linux|windows]"
            + " [--release <linux release text>] [--uname <uname>] [--disks <d1,d2>] [--folder <dir>]";

    private final Logger logger = Logger.getLogger(getClass().getName());
    private final OsType os;
    private final String release;
    private final String uname;
    private final List<String> disks;
    private final File folder;
    private final StandInServer server;
    /** File name of the package last uploaded, and of the one installed, per type. */
    private final Map<EcsType, String> uploaded = new HashMap<>();
    private final Map<EcsType, String> installed = new HashMap<>();

    private LiaStandIn(String address, String password, String os, String release, String uname, List<String> disks, File folder) throws IOException {
        this.os = OsType.valueOf(os.toUpperCase());
        this.release = release;
        this.uname = uname;
        this.disks = new ArrayList<>(disks);
        this.folder = folder != null ? folder : Files.createTempDirectory("lia-standin").toFile();
        if (!new File(this.folder, "packages").isDirectory() && !new File(this.folder, "packages").mkdirs()) {
            throw new IOException("Cannot create " + new File(this.folder, "packages"));
        }
        server = new StandInServer(address, PORT, login -> USER.equals(login.getUser())
                && Arrays.equals(password.toCharArray(), login.getPassword()), (user, message) -> answer(message));
        logger.info("LIA stand-in serving " + address + ":" + PORT + " (" + this.os + "), folder " + this.folder);
    }

    /**
     * Starts the agent on port 9099 of the address; a null folder is a new temporary directory.
     */
    public static LiaStandIn start(String address, String password, String os, String release, String uname,
            List<String> disks, File folder) throws IOException {
        return new LiaStandIn(address, password, os, release, uname, disks, folder);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            if (!args[i].startsWith("--") || i + 1 >= args.length) {
                throw new IllegalArgumentException(USAGE);
            }
            options.put(args[i].substring(2), args[i + 1]);
        }
        if (!options.containsKey("password") || !Arrays.asList("address", "password", "os", "release", "uname", "disks", "folder").containsAll(options.keySet())) {
            throw new IllegalArgumentException(USAGE);
        }
        String disks = options.getOrDefault("disks", "");
        start(options.getOrDefault("address", "127.0.0.1"), options.get("password"),
                options.getOrDefault("os", "linux"), options.getOrDefault("release", ""), options.getOrDefault("uname", ""),
                disks.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(disks.split(",")),
                options.containsKey("folder") ? new File(options.get("folder")) : null);
        Thread.currentThread().join();
    }

    public File getFolder() {
        return folder;
    }

    public void close() throws IOException {
        server.close();
    }

    private synchronized CommandResult<?> answer(Object message) {
        logger.fine("Request " + (message instanceof Command ? message : message.getClass().getSimpleName()));
        try {
            if (message == Command.GetOs) {
                return ok(new GetOsResponse().setOs(os));
            } else if (message == Command.GetLinuxFlavour) {
                return ok(new GetLinuxFlavourResponse().setFlavoursList(new ArrayList<>(Collections.singletonList(release))).setUname(uname));
            } else if (message == Command.GetDisks) {
                return ok(new GetDisksResponse().setDisksList(new ArrayList<>(disks)));
            } else if (message == Command.GetInstalledComponents) {
                List<InstalledComponent> components = new ArrayList<>();
                for (Map.Entry<EcsType, String> entry : installed.entrySet()) {
                    components.add(componentOf(entry.getKey(), entry.getValue()));
                }
                return ok(new GetInstalledComponentsResponse().setComponentsList(components));
            } else if (message == Command.IsUpgradeFailed) {
                return ok(new IsUpgradeFailedResponse().setIsUpgradeFailed(false));
            } else if (message instanceof UploadPackageRequest) {
                UploadPackageRequest request = (UploadPackageRequest) message;
                if (request.getFilename() == null || request.getData() == null) {
                    return result(ResultCode.ERROR);
                }
                String name = new File(request.getFilename()).getName();
                writeFile(new File(folder, "packages/" + name), request.getData().toByteArray());
                uploaded.put(request.getEcsType(), name);
                return result(ResultCode.SUCCESS);
            } else if (message instanceof InstallPackageRequest) {
                EcsType type = ((InstallPackageRequest) message).getEcsType();
                String name = uploaded.get(type);
                if (name == null) {
                    return result(ResultCode.ERROR);
                }
                if (name.equals(installed.get(type))) {
                    return result(ResultCode.LIA_PACKAGE_ALREADY_INSTALLED);
                }
                installed.put(type, name);
                return result(ResultCode.SUCCESS);
            } else if (message instanceof UninstallPackageRequest) {
                return result(installed.remove(((UninstallPackageRequest) message).getEcsType()) == null
                        ? ResultCode.LIA_PACKAGE_NOT_INSTALLED : ResultCode.SUCCESS);
            } else if (message instanceof GetInfoRequest) {
                return ok(new GetInfoResponse().setFile(ByteString.copyFrom(zipFolder())));
            } else if (message instanceof ConfigureCallHomeRequest) {
                CallHomeConfiguration conf = ((ConfigureCallHomeRequest) message).getCallHomeConfiguration();
                Properties properties = new Properties();
                put(properties, "emailFrom", conf.getEmailFrom());
                put(properties, "mdmUsername", conf.getMdmUsername());
                put(properties, "mdmPassword", conf.getMdmPassword());
                put(properties, "customerName", conf.getCustomerName());
                put(properties, "host", conf.getHost());
                put(properties, "port", conf.getPort());
                put(properties, "tls", conf.getTls());
                put(properties, "smtpUsername", conf.getSmtpUsername());
                put(properties, "smtpPassword", conf.getSmtpPassword());
                put(properties, "alertEmailTo", conf.getAlertEmailTo());
                put(properties, "alertSeverity", conf.getAlertSeverity());
                storeProperties(properties, new File(folder, "callhome.conf"));
                return result(ResultCode.SUCCESS);
            } else if (message instanceof SetInstallationIdRequest) {
                Long id = ((SetInstallationIdRequest) message).getInstallationId();
                writeFile(new File(folder, "installation_id"), String.valueOf(id).getBytes("UTF-8"));
                return result(ResultCode.SUCCESS);
            } else if (message instanceof UpdateConfRequest) {
                UpdateConfRequest request = (UpdateConfRequest) message;
                File file = new File(folder, String.valueOf(request.getEcsType()).toLowerCase() + ".conf");
                Properties properties = new Properties();
                if (file.exists()) {
                    try (InputStream in = new FileInputStream(file)) {
                        properties.load(in);
                    }
                }
                if (request.getValue() == null) {
                    properties.remove(request.getKey());
                } else {
                    properties.setProperty(request.getKey(), request.getValue());
                }
                storeProperties(properties, file);
                return result(ResultCode.SUCCESS);
            } else if (message instanceof PrepareDiskRequest) {
                String path = ((PrepareDiskRequest) message).getDevicePath();
                String disk = path != null && path.startsWith("\\\\?\\") ? path.substring(4) : path;
                return result(disks.contains(disk) ? ResultCode.SUCCESS : ResultCode.ERROR);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Request failed", e);
        }
        return result(ResultCode.ERROR);
    }

    /**
     * From a name {@code <vendor>-<product>-<type>-<version>-<release>[.<distro>.<arch>].rpm|.msi}
     * whose release has two dot-separated parts: type "scaleio" and version
     * {@code <type>-<version>-<release>...}; from any other name: the type's own name and the name
     * after its first '-' (without extension) as version.
     */
    private static InstalledComponent componentOf(EcsType type, String filename) {
        String base = filename.replaceFirst("\\.[A-Za-z]+$", "");
        String[] tokens = base.split("-");
        if (tokens.length == 5 && tokens[4].split("\\.").length >= 2) {
            return new InstalledComponent().setType("scaleio").setVersion(tokens[2].toLowerCase() + "-" + tokens[3] + "-" + tokens[4]);
        }
        int dash = base.indexOf('-');
        return new InstalledComponent().setType(type == null ? "unknown" : type.name().toLowerCase())
                .setVersion(dash < 0 ? base : base.substring(dash + 1));
    }

    private static <T> CommandResult<T> ok(T response) {
        return new CommandResult<>(ResultCode.SUCCESS, response);
    }

    private static CommandResult<Object> result(ResultCode code) {
        return new CommandResult<>(code, null);
    }

    private static void put(Properties properties, String key, Object value) {
        if (value != null) {
            properties.setProperty(key, String.valueOf(value));
        }
    }

    private static void storeProperties(Properties properties, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private byte[] zipFolder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zipFiles(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void zipFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                zipFiles(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
