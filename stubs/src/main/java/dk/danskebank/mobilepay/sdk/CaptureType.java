/*
 * Stand-in for dk.danskebank.mobilepay.sdk.CaptureType (MobilePay SDK, not used by this build).
 * Plain payment stand-in; only the constant the app uses.
 */
package dk.danskebank.mobilepay.sdk;

public enum CaptureType {
    RESERVE
}
