package com.solretix.shared.userinterfaces;

/**
 * Look of the challenge screen, handed on to it. It has no settings: the screen uses its layout
 * as it is.
 */
public class UiCustomization {
}
