// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.Device;
import com.emc.ecs.api.model.gen.FaultSet;
import com.emc.ecs.api.model.gen.ProtectionDomain;
import com.emc.ecs.api.model.gen.ScsiInitiator;
import com.emc.ecs.api.model.gen.Sdc;
import com.emc.ecs.api.model.gen.Sds;
import com.emc.ecs.api.model.gen.StoragePool;
import com.emc.ecs.api.model.gen.VTree;
import com.emc.ecs.api.model.gen.Volume;
import com.emc.ecs.api.net.Response;

public class QuerySingleObjectResponse extends Response {

    private ObjectType objectType;
    private com.emc.ecs.api.model.gen.System system;
    private ProtectionDomain protectionDomain;
    private FaultSet faultSet;
    private StoragePool storagePool;
    private Sds sds;
    private Device device;
    private Volume volume;
    private VTree vTree;
    private Sdc sdc;
    private ScsiInitiator scsiInitiator;

    public ObjectType getObjectType() {
        return objectType;
    }

    public QuerySingleObjectResponse setObjectType(ObjectType objectType) {
        this.objectType = objectType;
        return this;
    }

    public com.emc.ecs.api.model.gen.System getSystem() {
        return system;
    }

    public QuerySingleObjectResponse setSystem(com.emc.ecs.api.model.gen.System system) {
        this.system = system;
        return this;
    }

    public ProtectionDomain getProtectionDomain() {
        return protectionDomain;
    }

    public QuerySingleObjectResponse setProtectionDomain(ProtectionDomain protectionDomain) {
        this.protectionDomain = protectionDomain;
        return this;
    }

    public FaultSet getFaultSet() {
        return faultSet;
    }

    public QuerySingleObjectResponse setFaultSet(FaultSet faultSet) {
        this.faultSet = faultSet;
        return this;
    }

    public StoragePool getStoragePool() {
        return storagePool;
    }

    public QuerySingleObjectResponse setStoragePool(StoragePool storagePool) {
        this.storagePool = storagePool;
        return this;
    }

    public Sds getSds() {
        return sds;
    }

    public QuerySingleObjectResponse setSds(Sds sds) {
        this.sds = sds;
        return this;
    }

    public Device getDevice() {
        return device;
    }

    public QuerySingleObjectResponse setDevice(Device device) {
        this.device = device;
        return this;
    }

    public Volume getVolume() {
        return volume;
    }

    public QuerySingleObjectResponse setVolume(Volume volume) {
        this.volume = volume;
        return this;
    }

    public VTree getVTree() {
        return vTree;
    }

    public QuerySingleObjectResponse setVTree(VTree vTree) {
        this.vTree = vTree;
        return this;
    }

    public Sdc getSdc() {
        return sdc;
    }

    public QuerySingleObjectResponse setSdc(Sdc sdc) {
        this.sdc = sdc;
        return this;
    }

    public ScsiInitiator getScsiInitiator() {
        return scsiInitiator;
    }

    public QuerySingleObjectResponse setScsiInitiator(ScsiInitiator scsiInitiator) {
        this.scsiInitiator = scsiInitiator;
        return this;
    }
}
