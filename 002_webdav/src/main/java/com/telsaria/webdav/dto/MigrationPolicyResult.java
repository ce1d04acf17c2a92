/*
 * Records, for one migration policy, the entities that succeeded and failed, grouped by outcome in
 * lists kept in insertion order.
 */
package com.telsaria.webdav.dto;

import com.telsaria.cuba.core.entity.Entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The entities one migration policy handled, by outcome.
 */
public class MigrationPolicyResult {
    protected final MigrationPolicyType type;
    protected final Map<MigrationResultEnum, List<Entity>> entities = new EnumMap<>(MigrationResultEnum.class);

    public MigrationPolicyResult(MigrationPolicyType type) {
        this.type = type;
    }

    public void put(MigrationResultEnum result, Entity entity) {
        // The list for an outcome is created on the first entity put under it, so repeated puts
        // append to that same list.
        entities.computeIfAbsent(result, r -> new ArrayList<>()).add(entity);
    }

    public List<Entity> get(MigrationResultEnum result) {
        // For an outcome with no entities this returns a new empty list that is not stored, so
        // adding to it records nothing.
        return entities.getOrDefault(result, new ArrayList<>());
    }

    public boolean isEmpty() {
        // True until the first put, because empty outcome lists are never created.
        return entities.isEmpty();
    }

    public MigrationPolicyType getType() {
        return type;
    }
}
