package com.solretix.cardinalmobilesdk.processor;

/**
 * The moves CardinalProcessor allows: configure only before init, init again at any time after
 * configure, and processBin or continue once an init has completed.
 */
class StateValidator {

    static boolean canTransition(ProcessorState from, ProcessorState to) {
        switch (to) {
            case Configured:
                return from == ProcessorState.New || from == ProcessorState.Configured;
            case InitStarted:
                return from != ProcessorState.New;
            case ProcessBinStarted:
            case Continue:
                // Relies on enum order: InitCompleted and every later state pass,
                // ProcessBinCompleted and Validated included.
                return from.compareTo(ProcessorState.InitCompleted) >= 0;
            default:
                // Any other target, such as InitCompleted or Validated, is refused.
                return false;
        }
    }
}
