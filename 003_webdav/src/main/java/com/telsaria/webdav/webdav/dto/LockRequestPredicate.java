/*
 * Holds two flags describing a lock request: whether its scope is exclusive and whether its type
 * is write. Value equality compares both flags.
 */
package com.telsaria.webdav.webdav.dto;

public class LockRequestPredicate {

    protected boolean isLockScopeExclusive;
    protected boolean isLockTypeWrite;

    public LockRequestPredicate(boolean isLockScopeExclusive, boolean isLockTypeWrite) {
        this.isLockScopeExclusive = isLockScopeExclusive;
        this.isLockTypeWrite = isLockTypeWrite;
    }

    public boolean isLockScopeExclusive() {
        return isLockScopeExclusive;
    }

    public boolean isLockTypeWrite() {
        return isLockTypeWrite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LockRequestPredicate that = (LockRequestPredicate) o;

        if (isLockScopeExclusive != that.isLockScopeExclusive) return false;
        return isLockTypeWrite == that.isLockTypeWrite;
    }

    @Override
    public int hashCode() {
        // Each of the four flag combinations gets its own hash: false/false gives 0, false/true
        // gives 1, true/false gives 31 and true/true gives 32.
        int result = (isLockScopeExclusive ? 1 : 0);
        result = 31 * result + (isLockTypeWrite ? 1 : 0);
        return result;
    }
}
