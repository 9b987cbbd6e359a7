package com.solretix.cardinalmobilesdk.internal.config;

import com.solretix.cardinalmobilesdk.models.CardinalConfigurationParameters;

/**
 * The same settings as core.config.ApiConfig, plus the form in which the configuration is handed
 * to the init task and the challenge UI.
 */
public class ApiConfig extends com.solretix.cardinalmobilesdk.core.config.ApiConfig {

    /**
     * Only the fields that getJSON writes are carried; uiCustomization is not part of the string.
     */
    public static String serialize(CardinalConfigurationParameters parameters) {
        return parameters.getJSON().toString();
    }
}
