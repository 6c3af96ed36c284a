package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;

/**
 * The user's privacy choices, handed in by the host through the ServiceMap.
 */
public interface PrivacySettings {
    AudienceMode getAudienceMode();

    ConsentType getConsent();

    /**
     * The version of the privacy policy that the user answered.
     */
    String getVersion();

    boolean isCcpaJurisdiction();
}
