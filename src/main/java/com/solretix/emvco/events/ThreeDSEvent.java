package com.solretix.emvco.events;

/**
 * An event raised by the SDK's screens, such as the user cancelling the progress screen.
 */
public class ThreeDSEvent {
}
