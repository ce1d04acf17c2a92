/*
 * Collects the results of the policies a migration ran, in the order they were added, dropping
 * repeats. Results from another MigrationResult can be merged in with the same rule.
 */
package com.telsaria.webdav.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the policies that a migration ran.
 */
public class MigrationResult {
    protected final List<MigrationPolicyResult> migrationPolicyResultList = new ArrayList<>();

    public void add(MigrationPolicyResult policyResult) {
        // MigrationPolicyResult does not override equals, so only the same instance counts as a
        // repeat; two results of the same type are both kept.
        if (!migrationPolicyResultList.contains(policyResult))
            migrationPolicyResultList.add(policyResult);
    }

    public void add(MigrationResult result) {
        // Merging goes through the single-result add, so results already present are skipped and
        // the order of the other list is kept.
        result.getMigrationPolicyResultList().forEach(this::add);
    }

    public List<MigrationPolicyResult> getMigrationPolicyResultList() {
        return migrationPolicyResultList;
    }
}
