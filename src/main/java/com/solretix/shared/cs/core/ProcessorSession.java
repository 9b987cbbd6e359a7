package com.solretix.shared.cs.core;

import com.solretix.shared.models.Warning;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * State kept for one SDK session; the warnings raised for it are what CardinalProcessor.getWarnings
 * returns.
 */
public class ProcessorSession {

    private final List<Warning> warnings = new ArrayList<>();

    public Collection<Warning> getWarnings() {
        // Returns the list itself, not a copy, so warnings added to it show up in later calls.
        return warnings;
    }
}
