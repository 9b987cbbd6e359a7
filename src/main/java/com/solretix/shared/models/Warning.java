package com.solretix.shared.models;

/**
 * A warning raised for a session, as listed by CardinalProcessor.getWarnings.
 */
public class Warning {
}
