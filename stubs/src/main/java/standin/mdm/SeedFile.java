// Stand-in for the cluster's metadata manager (MDM), a server that commands other machines and
// cannot be had here: reads the stand-in's own seed format, not the real thing.
package standin.mdm;

import com.emc.ecs.api.model.gen.Device;
import com.emc.ecs.api.model.gen.ErrorState;
import com.emc.ecs.api.model.gen.HandledObject;
import com.emc.ecs.api.model.gen.MdmConnectionState;
import com.emc.ecs.api.model.gen.ScsiInitiator;
import com.emc.ecs.api.model.gen.ScsiInitiatorVolumeMapping;
import com.emc.ecs.api.model.gen.Sdc;
import com.emc.ecs.api.model.gen.SdcVolumeMappingInfo;
import com.emc.ecs.api.model.gen.Sds;
import com.emc.ecs.api.model.gen.SdsIpRole;
import com.emc.ecs.api.model.gen.VTree;
import com.emc.ecs.api.model.gen.Volume;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.AddFaultSetRequest;
import com.emc.ecs.api.net.gen.AddPrimaryMdmRequest;
import com.emc.ecs.api.net.gen.AddProtectionDomainRequest;
import com.emc.ecs.api.net.gen.AddSdsRequest;
import com.emc.ecs.api.net.gen.AddStoragePoolRequest;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.SPKey;
import com.emc.ecs.api.net.gen.TgtDevInfo;
import com.emc.ecs.api.net.gen.TgtDeviceTestMode;
import com.emc.ecs.api.net.gen.TgtHostName;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One object a line, fields split by blanks, objects named by their names (SDCs by IP); blank
 * lines and lines starting with # are skipped. The first five kinds run the commands the code
 * sends, the others add what no command creates:
 * <pre>
 * primary-mdm IP[,IP...]
 * protection-domain PD
 * fault-set PD NAME
 * storage-pool PD NAME
 * sds NAME PD IP[,IP...] [PATH@POOL[,PATH@POOL...]]
 * sdc IP approved|unapproved [NAME]
 * scsi-initiator NAME IQN
 * volume NAME PD/POOL SIZE_IN_KB [sdcs=IP[,IP...]] [initiators=NAME:LUN[,NAME:LUN...]]   (each volume in a VTree of its own name)
 * device-error SDS PATH
 * sds-disconnected SDS
 * </pre>
 */
final class SeedFile {

    private SeedFile() {
    }

    static void apply(File file, MdmModel model) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        synchronized (model) {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    apply(line.split("\\s+"), model);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(file + " line " + (i + 1) + ": " + e.getMessage(), e);
                }
            }
        }
    }

    private static void apply(String[] fields, MdmModel model) {
        switch (fields[0]) {
            case "primary-mdm":
                run(model, new AddPrimaryMdmRequest(list(field(fields, 1)), null));
                break;
            case "protection-domain":
                run(model, new AddProtectionDomainRequest(field(fields, 1)));
                break;
            case "fault-set":
                run(model, new AddFaultSetRequest(find(model, ObjectType.PROTECTION_DOMAIN_TYPE, field(fields, 1), null).getHandle(), field(fields, 2)));
                break;
            case "storage-pool":
                run(model, new AddStoragePoolRequest(find(model, ObjectType.PROTECTION_DOMAIN_TYPE, field(fields, 1), null).getHandle(), field(fields, 2), null));
                break;
            case "sds":
                List<TgtHostName> hostNames = new ArrayList<>();
                for (String ip : list(field(fields, 3))) {
                    hostNames.add(new TgtHostName(ip, SdsIpRole.SDS_AND_SDC_COMMUNICATION));
                }
                List<TgtDevInfo> devices = new ArrayList<>();
                for (String device : fields.length > 4 ? list(fields[4]) : new ArrayList<String>()) {
                    String[] pathAndPool = device.split("@", 2);
                    devices.add(new TgtDevInfo(new SPKey().setName(pathAndPool.length > 1 ? pathAndPool[1] : null), pathAndPool[0]));
                }
                run(model, new AddSdsRequest(field(fields, 1), find(model, ObjectType.PROTECTION_DOMAIN_TYPE, field(fields, 2), null).getHandle(),
                        null, hostNames, null, TgtDeviceTestMode.DEV_TEST_MODE_TEST_AND_ACTIVATE, false, 0, devices, 1, false, null));
                break;
            case "sdc":
                long sdcId = model.newId(ObjectType.SDC_TYPE.ordinal());
                model.add(new Sdc().setId(sdcId).setName(fields.length > 3 ? fields[3] : null).setSystemId(system(model))
                        .setSdcIp(field(fields, 1)).setSdcGuid(new UUID(sdcId, sdcId).toString())
                        .setSdcApproved("approved".equals(field(fields, 2))).setIsOnVmware(false).setMdmConnectionState(MdmConnectionState.CONNECTED));
                break;
            case "scsi-initiator":
                model.add(new ScsiInitiator().setId(model.newId(ObjectType.SCSI_INITIATOR_TYPE.ordinal())).setName(field(fields, 1))
                        .setSystemId(system(model)).setIqn(field(fields, 2)));
                break;
            case "volume":
                addVolume(fields, model);
                break;
            case "device-error":
                HandledObject sds = find(model, ObjectType.SDS_TYPE, field(fields, 1), null);
                for (HandledObject device : model.objects.get(ObjectType.DEVICE_TYPE)) {
                    if (((Device) device).getSdsId() == sds.getId() && field(fields, 2).equals(((Device) device).getDeviceCurrentPathname())) {
                        ((Device) device).setErrorState(ErrorState.IO_ERROR);
                        model.touch(device);
                        return;
                    }
                }
                throw new IllegalArgumentException("no device " + fields[2] + " on SDS " + fields[1]);
            case "sds-disconnected":
                Sds disconnected = (Sds) find(model, ObjectType.SDS_TYPE, field(fields, 1), null);
                disconnected.setMdmConnectionState(MdmConnectionState.DISCONNECTED);
                model.touch(disconnected);
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + fields[0]);
        }
    }

    private static void addVolume(String[] fields, MdmModel model) {
        String[] domainAndPool = field(fields, 2).split("/", 2);
        HandledObject domain = find(model, ObjectType.PROTECTION_DOMAIN_TYPE, domainAndPool[0], null);
        HandledObject pool = find(model, ObjectType.STORAGE_POOL_TYPE, domainAndPool.length > 1 ? domainAndPool[1] : null, domain.getId());
        Volume volume = new Volume().setId(model.newId(ObjectType.VOLUME_TYPE.ordinal())).setName(field(fields, 1))
                .setStoragePoolId(pool.getId()).setSizeInKb(Long.parseLong(field(fields, 3)));
        for (int i = 4; i < fields.length; i++) {
            String[] option = fields[i].split("=", 2);
            for (String name : list(option.length > 1 ? option[1] : "")) {
                if ("sdcs".equals(option[0])) {
                    Sdc sdc = (Sdc) find(model, ObjectType.SDC_TYPE, name, null);
                    volume.getMappedSdcInfoList().add(new SdcVolumeMappingInfo().setSdcId(sdc.getId()).setSdcIp(sdc.getSdcIp())
                            .setLimitIops(0L).setLimitBwInMbps(0L));
                } else if ("initiators".equals(option[0])) {
                    String[] nameAndLun = name.split(":", 2);
                    ScsiInitiator initiator = (ScsiInitiator) find(model, ObjectType.SCSI_INITIATOR_TYPE, nameAndLun[0], null);
                    volume.getMappedScsiInitiatorInfoList().add(new ScsiInitiatorVolumeMapping().setScsiInitiatorId(initiator.getId())
                            .setScsiInitiatorName(initiator.getName()).setScsiInitiatorIqn(initiator.getIqn())
                            .setLun(Integer.parseInt(nameAndLun.length > 1 ? nameAndLun[1] : "")));
                } else {
                    throw new IllegalArgumentException("unknown option " + fields[i]);
                }
            }
        }
        VTree vtree = model.add(new VTree().setId(model.newId(ObjectType.VTREE_TYPE.ordinal())).setName(volume.getName())
                .setStoragePoolId(pool.getId()).setBaseVolumeId(volume.getId()));
        model.add(volume.setVtreeId(vtree.getId()));
    }

    private static void run(MdmModel model, Object request) {
        CommandResult<?> result = model.handle(MdmModel.DEFAULT_USER, request);
        if (result.getResultCode() != ResultCode.SUCCESS) {
            throw new IllegalArgumentException(request.getClass().getSimpleName() + " answered " + result.getResultCode());
        }
    }

    private static HandledObject find(MdmModel model, ObjectType type, String name, Long parentId) {
        HandledObject object = model.named(type, name, parentId);
        if (object == null) {
            throw new IllegalArgumentException("no " + type + " named " + name);
        }
        return object;
    }

    private static long system(MdmModel model) {
        if (model.system == null) {
            throw new IllegalArgumentException("no system yet (primary-mdm first)");
        }
        return model.system.getId();
    }

    private static String field(String[] fields, int index) {
        if (index >= fields.length) {
            throw new IllegalArgumentException("missing field " + index + " of " + fields[0]);
        }
        return fields[index];
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated.isEmpty() ? new ArrayList<String>() : Arrays.asList(commaSeparated.split(","));
    }
}
