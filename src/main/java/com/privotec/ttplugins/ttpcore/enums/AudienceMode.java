package com.privotec.ttplugins.ttpcore.enums;

/**
 * Who the app is made for.
 */
public enum AudienceMode {
    CHILDREN,
    MIXED_CHILDREN,
    NON_CHILDREN
}
