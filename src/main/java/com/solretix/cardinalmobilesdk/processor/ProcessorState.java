package com.solretix.cardinalmobilesdk.processor;

/**
 * Stages of CardinalProcessor, in the order a transaction normally passes through them.
 */
enum ProcessorState {
    /**
     * StateValidator compares these by ordinal, so reordering the constants changes the allowed
     * moves.
     */
    New,
    Configured,
    InitStarted,
    InitCompleted,
    ProcessBinStarted,
    ProcessBinCompleted,
    Continue,
    Validated
}
