package com.telsaria.webdav.merge;

/**
 * Merge operation.
 */
public enum MergeOperation {
    //accept entity during merge
    ACCEPT,
    //reject entity during merge
    REJECT,
    //save as new entity during merge
    NEW
}
