/*
 * Runs a list of policies in order against one context and gathers their results.
 */
package com.telsaria.webdav.migration;

import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CombinedMigrationPolicy extends AbstractMigrationPolicy {

    protected List<MigrationPolicy> migrationPolicyList = new ArrayList<>();

    public CombinedMigrationPolicy() {

    }

    public CombinedMigrationPolicy(MigrationPolicy... migrationPolicies) {
        // The array elements are copied into the existing ArrayList, which stays mutable.
        migrationPolicyList.addAll(Arrays.asList(migrationPolicies));
    }


    @Override
    public MigrationResult doMigration(MigrationContext context) {
        MigrationResult result = new MigrationResult(); //we shouldn't use class field here to reset result object for each call
        // Each child policy runs with the same context. A child whose result has an empty policy
        // result list contributes nothing.
        migrationPolicyList.forEach(e -> {
            MigrationResult subResult = e.doMigration(context);
            if (CollectionUtils.isNotEmpty(subResult.getMigrationPolicyResultList()))
                result.add(subResult);
        });
        return result;
    }


    public List<MigrationPolicy> getMigrationPolicyList() {
        // Returns the live list, so changes made by callers affect later runs.
        return migrationPolicyList;
    }

    public void setMigrationPolicyList(List<MigrationPolicy> migrationPolicyList) {
        // Replaces the list by reference, and the supplied list is used as given.
        this.migrationPolicyList = migrationPolicyList;
    }

    public void addMigrationPolicy(MigrationPolicy migrationPolicy) {
        migrationPolicyList.add(migrationPolicy);
    }

    /**
     * Same as addMigrationPolicy, but returns this so calls can be chained.
     */
    public CombinedMigrationPolicy withPolicy(MigrationPolicy migrationPolicy) {
        migrationPolicyList.add(migrationPolicy);
        return this;
    }

    @Override
    public MigrationPolicyType getType() {
        return MigrationPolicyType.COMBINED;
    }
}
