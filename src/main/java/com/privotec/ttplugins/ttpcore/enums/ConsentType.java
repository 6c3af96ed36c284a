package com.privotec.ttplugins.ttpcore.enums;

/**
 * The user's answer to the consent question.
 */
public enum ConsentType {
    /** Personalized ads accepted. */
    PA,
    /** Personalized ads refused. */
    NPA,
    /** Under the age of consent. */
    UA,
    /** Not in the EU. */
    NE
}
