package com.emc.s3g.scaleio.repository.entity;

/**
 * Each constant pairs a package prefix, ending in a dot, with a class-name suffix.
 */
public enum EntityTypes {

    // Add the entity types as needed. Used for explicitly setting class path and suffix value.
    wrapper("com.emc.s3g.scaleio.repository.entity.wrappers.", "Wrapper");

    private String classPath;
    private String suffix;


    EntityTypes(String classPath, String suffix) {
        this.classPath = classPath;
        this.suffix = suffix;
    }

    public String getClassPath() {
        return classPath;
    }

    public String getSuffix() {
        return suffix;
    }
}
