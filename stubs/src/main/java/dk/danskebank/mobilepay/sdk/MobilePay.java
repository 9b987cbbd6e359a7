/*
 * Stand-in for dk.danskebank.mobilepay.sdk.MobilePay (MobilePay SDK, not used by this build).
 * Plain payment stand-in: it keeps its settings and pays nothing.
 */
package dk.danskebank.mobilepay.sdk;

public final class MobilePay {

    private static final MobilePay INSTANCE = new MobilePay();

    private String merchantId;
    private CaptureType captureType;
    private int timeoutSeconds;

    private MobilePay() {
    }

    public static MobilePay getInstance() {
        return INSTANCE;
    }

    public void init(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCaptureType(CaptureType captureType) {
        this.captureType = captureType;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
