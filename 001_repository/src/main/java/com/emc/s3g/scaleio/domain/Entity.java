package com.emc.s3g.scaleio.domain;

/**
 * An object of the system. Each entity interface names the types of its children in a static
 * Set<String> relationships, which BaseRepository.getRelationship reads.
 */
public interface Entity {

    /**
     * The id in lower-case hex.
     */
    String getId();

    String getName();
}
