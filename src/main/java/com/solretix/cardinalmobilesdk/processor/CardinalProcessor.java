/*
 * Drives one card-authentication flow through a single shared processor: configure, then init or
 * initWithConsumerSession, optionally processBin, then continueTransaction. Each public step first
 * asks StateValidator whether the move from the shared state to the next ProcessorState is
 * allowed, and otherwise reports a numbered error. The processor passes itself as the listener to
 * the init task, the fingerprint task and the UI manager. Their callbacks store the device
 * fingerprint result, complete setup through the CardinalInitService, and forward the final result
 * to the CardinalValidateReceiver. Configuration JSON, context and state are static, while the
 * JWT, callbacks and fingerprint result live on the instance.
 */
package com.solretix.cardinalmobilesdk.processor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.solretix.cardinalmobilesdk.challenge.CentinelInitTask;
import com.solretix.cardinalmobilesdk.challenge.DeviceFingerprintSubmitTask;
import com.solretix.cardinalmobilesdk.challenge.DeviceFingerprintTask;
import com.solretix.cardinalmobilesdk.internal.config.ApiConfig;
import com.solretix.cardinalmobilesdk.internal.listeners.ProcessorListener;
import com.solretix.cardinalmobilesdk.models.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.services.CardinalInitService;
import com.solretix.cardinalmobilesdk.services.CardinalProcessBinService;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;
import com.solretix.shared.cs.core.ProcessorSession;
import com.solretix.shared.cs.core.UiInteractionManager;
import com.solretix.shared.cs.lasso.LassoManager;
import com.solretix.shared.cs.lasso.SdkVariant;
import com.solretix.shared.cs.messages.ChallengeDetails;
import com.solretix.shared.cs.utils.Logger;
import com.solretix.shared.cs.utils.PayloadUtils;
import com.solretix.shared.cs.utils.ThreeDSStrings;
import com.solretix.shared.models.Warning;
import com.solretix.shared.models.exceptions.InvalidInputException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class CardinalProcessor implements ProcessorListener {

    private static final String TAG = "CardinalProcessor";
    @SuppressLint("StaticFieldLeak")
    private static CardinalProcessor instance = null;
    /**
     * Context stored by configure and handed to every fingerprint submit task built here.
     */
    private static Context context;
    /**
     * Shared step of the flow, read by each StateValidator check and advanced by the public
     * methods and callbacks.
     */
    private static ProcessorState state;
    private String jwt;
    private CardinalConfigurationParameters configParameters;
    /**
     * Serialized configuration, built in storeConfiguration and given to each Centinel init task.
     */
    private static String configJson;
    private static Logger logger = Logger.getInstance();
    private CardinalInitService initService;
    private CardinalValidateReceiver validateReceiver;
    private static final Object lock = new Object();

    /**
     * Latest result passed to onDeviceFingerprintResult, and null until then; processBin and
     * continueTransaction read it.
     */
    private DeviceFingerprintResult deviceFingerprintResult = null;
    /**
     * An empty value means no consumer session; initWithConsumerSession overwrites it only with a
     * non-null value.
     */
    private String consumerSessionId = "";
    /**
     * Captured in continueTransaction and used by onValidated to call the receiver.
     */
    private Context applicationContext = null;
    /**
     * The running init task, kept so that a repeated init can cancel it.
     */
    private CentinelInitTask centinelInitTask;

    /**
     * Starts true, is set true again on init and fingerprint errors, and false by
     * onDeviceFingerprintSuccess. onDeviceFingerprintResult reuses the stored result only while it
     * is true.
     */
    private boolean dfInProgress = true;

    private CardinalProcessor() {

    }

    /**
     * On the first call, creates the instance, sets state to New and tags the logger with the
     * CARDINAL variant; later calls return the same object.
     */
    public static synchronized CardinalProcessor getInstance() {
        CardinalProcessor cardinal = instance;
        logger.debug(TAG, "CCAProcessor getInstance called");
        if (instance == null) {
            synchronized (lock) {
                if (cardinal == null) {
                    cardinal = new CardinalProcessor();
                    instance = cardinal;

                    state = ProcessorState.New;
                    logger.setSdkVariant(SdkVariant.CARDINAL);
                    logger.debug(TAG, "CCAProcessor Instance created");
                    logger.debug(TAG, "Build Version " + ThreeDSStrings.SDKVersion);

                }
            }
        }
        return instance;
    }

    /**
     * Returns the SDK app ID from private preferences. A new random UUID is made when no ID is
     * stored, when no update time is stored, or when the package's lastUpdateTime differs from the
     * stored one. For example, a stored 1000 against a current 2000 after an app update gives a
     * new ID and stores 2000. If the package lookup fails, the current time stays 0, so a stored 0
     * forces a new ID on every call.
     */
    private String getSdkAppId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.solretix.cardinalmobilesdkcmsdk", Context.MODE_PRIVATE);
        String sdkAppId = preferences.getString("SDKAppID", null);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        long lastUpdateTime = preferences.getLong("LastUpdatedTime", 0);
        long currentUpdatedTime = 0;
        try {
            currentUpdatedTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(TAG, "Error getting currentUpdatedTime");
        }
        if (sdkAppId == null || (lastUpdateTime == 0) || (lastUpdateTime != currentUpdatedTime)) {
            sdkAppId = UUID.randomUUID().toString();
            preferencesEditor.putLong("LastUpdatedTime", currentUpdatedTime);
            preferencesEditor.putString("SDKAppID", sdkAppId);
            preferencesEditor.apply();
        }
        return sdkAppId;
    }

    /**
     * Reports a continue-step error through the validate receiver if one is set; the context is
     * null when the activity was missing.
     */
    private void notifyContinueInputError(int number, Context context) {
        logger.error(TAG, number + " - " + "Cardinal Continue input Error");
        if (validateReceiver != null) {
            ValidateResponse response = new ValidateResponse(false,
                    CardinalActionCode.ERROR, number, "Cardinal Continue input Error");
            validateReceiver.onValidated(context, response, "");
        }
    }

    /**
     * Keeps both the object and its serialized JSON; configJson is what the init task receives.
     */
    private void storeConfiguration(CardinalConfigurationParameters cardinalConfigurationParameters) {
        configJson = ApiConfig.serialize(cardinalConfigurationParameters);
        configParameters = cardinalConfigurationParameters;
    }

    /**
     * A null or empty JWT fails with 10202 before anything starts. The new task is built before
     * the old one is cancelled, so a JSONException from its constructor reports 10205 and leaves
     * any running task and the state unchanged.
     */
    private void startCentinelInit(String jwt) {

        if (jwt != null && !jwt.isEmpty()) {

            logger.debug(TAG, "centinelInitCall");
            this.jwt = jwt;
            try {
                CentinelInitTask centinelAPITask = new CentinelInitTask(this, jwt, configJson);
                // A repeated init while one is running cancels the earlier task before the field
                // is replaced, so only the newest task stays referenced.
                if (state == ProcessorState.InitStarted) {
                    logger.debug(TAG, "Previous Centinel API Init task cancelled");
                    centinelInitTask.cancel(true);
                }

                centinelInitTask = centinelAPITask;
                centinelAPITask.execute();
                // State moves to InitStarted only after execute has been called.
                state = ProcessorState.InitStarted;
            } catch (JSONException e) {
                logger.reportError(TAG, new ProcessorError(10205, "Cardinal Init Error" + e.getLocalizedMessage()));
                notifyInitError(10205, "Cardinal Init Error" + e.getMessage());
            }

        } else {
            logger.reportError(TAG, new ProcessorError(10202, "Cardinal Init Error : " + "INVALID JWT"));
            notifyInitError(10202, "Cardinal Init Error : " + "INVALID JWT");
        }

    }

    /**
     * Does nothing when no init service has been set.
     */
    private void notifyInitError(int number, String message) {

        if (initService != null) {
            ValidateResponse response = new ValidateResponse(false,
                    CardinalActionCode.ERROR, number, message);
            initService.onValidated(response, "");
        }
    }

    /**
     * Needs the initService stored by init, and passes the session ID of the given result.
     */
    private void completeSetup(DeviceFingerprintResult deviceFingerprintResult) {
        logger.debug(TAG, "CCAProcessor Setup Completed");
        state = ProcessorState.InitCompleted;
        initService.onSetupCompleted(deviceFingerprintResult.sessionId);
    }

    /**
     * Uses the two-argument submit task when no consumer session is known, and otherwise includes
     * the session ID.
     */
    private void submitDeviceFingerprintQuickAuth(DeviceFingerprintResult result) {
        if (consumerSessionId == null || consumerSessionId.equals("")) {
            new DeviceFingerprintSubmitTask(context, result.getInitResponse().deviceFingerprintUrl);
        } else {
            new DeviceFingerprintSubmitTask(context, result.getInitResponse().deviceFingerprintUrl, consumerSessionId);
        }
    }

    /**
     * Marks fingerprinting as in progress again and forwards the failure to the init service with
     * a null JWT, so init must have set initService.
     */
    @Override
    public void onInitError(int number, String message) {
        logger.debug(TAG, "onInitError Number: " + number);
        dfInProgress = true;
        ValidateResponse validateResponse =
                new ValidateResponse(false, CardinalActionCode.ERROR, number, "CCAProcessor Init CardinalError : "
                        + message);
        initService.onValidated(validateResponse, null);
    }

    /**
     * Configures the processor and starts the data collector.
     *
     * @param context                         application context, must not be null
     * @param cardinalConfigurationParameters CardinalConfigurationParameters Object specifying the
     *                                        configuration. Optional parameter. Default values
     *                                        will be used if no CardinalConfigurationParameters
     *                                        object is passed.
     */

    public void configure(Context context,
                          CardinalConfigurationParameters cardinalConfigurationParameters) {

        logger.debug(TAG, " CCAProcessor configure called");
        // Outside an allowed transition nothing changes: only 10101 is reported, and no exception
        // is thrown.
        if (StateValidator.canTransition(state, ProcessorState.Configured)) {
            // A null context is reported as 10102 and then thrown as InvalidInputException,
            // leaving state unchanged.
            if (context == null) {
                logger.reportError(TAG, new ProcessorError(10102, "Cardinal configure Error"));

                Throwable throwable = new Throwable("Invalid Input Exception - Application Context");
                throw new InvalidInputException("InvalidInputException", throwable);
            }
            // Missing parameters are reported as 10103 but are not fatal; default parameters are
            // used instead.
            if (cardinalConfigurationParameters == null) {
                logger.reportError(TAG, new ProcessorError(10103, "Cardinal configure Error"));
                cardinalConfigurationParameters = new CardinalConfigurationParameters();
            }
            // Besides logging, this call creates and persists the app ID when needed.
            logger.debug(TAG, "SDKAppID: " + getSdkAppId(context));
            state = ProcessorState.Configured;
            CardinalProcessor.context = context;
            storeConfiguration(cardinalConfigurationParameters);
            logger.debug(TAG, "Collector initialized");

            // The collector starts only after the configuration is stored, using the JSON of the
            // parameters actually in effect.
            LassoManager.getInstance().start(context, cardinalConfigurationParameters.getJSON());

        } else {
            logger.reportError(TAG, new ProcessorError(10101, "StateMachine Error: Current State, Next state  :" + state + ", " + ProcessorState.Configured));
        }

    }

    /**
     * Notifies an error of the device fingerprint task.
     *
     */

    @Override
    public void onDeviceFingerprintError(ProcessorError error) {
        // Code 10218 is always reported. The incoming error only supplies the description for
        // 10217, which reaches the init service only in DF sync mode. Without sync, setup already
        // completed in onDeviceFingerprintResult, so the failure is only logged.
        logger.reportError(TAG, new ProcessorError(10218, "Cardinal DF Error "));

        if (configParameters.isEnableDFSync()) {
            dfInProgress = true;
            ValidateResponse validateResponse =
                    new ValidateResponse(false, CardinalActionCode.ERROR, 10217, "CCAProcessor Init Error : " + error.getErrorDescription());

            initService.onValidated(validateResponse, null);
        }
    }

    /**
     * Handles the result of Fingerprint data collection
     *
     * @param result Result object containing data
     */

    @Override
    public void onDeviceFingerprintResult(DeviceFingerprintResult result) {
        // A second result for the same consumer session, arriving while dfInProgress is true,
        // completes setup with the stored result and starts no new fingerprint work. This needs a
        // non-null consumer session ID on the stored result.
        if (!(deviceFingerprintResult == null) && deviceFingerprintResult.getConsumerSessionId().equals(result.getConsumerSessionId()) && dfInProgress) {
            logger.debug(TAG, "Ignoring, the DeviceFingerPrintTask");
            logger.debug(TAG, "ConsumerSessionId : " + deviceFingerprintResult.getConsumerSessionId());
            completeSetup(deviceFingerprintResult);

        } else {

            // Otherwise the new result replaces the stored one before any task runs, so later
            // callbacks and processBin see it.
            deviceFingerprintResult = result;

            // Without DF sync the caller is told at once that setup is complete; with sync,
            // completion waits for onDeviceFingerprintSuccess.
            if (!configParameters.isEnableDFSync()) {
                completeSetup(result);
            }
            logger.debug(TAG, "DeviceFingerprint OrgUnitIdL : " + result.getInitResponse().getDeviceFingerprint().getOrgUnitId());
            try {
                logger.debug(TAG, "CCAProcessor DeviceFingerPrint Task Initialized");

                // Fingerprint collection runs with the configured timeout and reports back to this
                // processor.
                DeviceFingerprintTask deviceFingerprintTask = new DeviceFingerprintTask(this, result.getInitResponse().deviceFingerprint, configParameters.getTimeout());
                deviceFingerprintTask.execute();

                // A known consumer session is paired with the fingerprint URL of the stored
                // result.
                if (!consumerSessionId.equals("")) {
                    new DeviceFingerprintSubmitTask(context, deviceFingerprintResult.getInitResponse().deviceFingerprintUrl, consumerSessionId);
                }

                if (configParameters.isEnableQuickAuth()) {
                    submitDeviceFingerprintQuickAuth(result);
                }
            } catch (JSONException e) {
                // JSON failures go through onDeviceFingerprintError, so in sync mode the caller
                // receives 10217.
                onDeviceFingerprintError(new ProcessorError(10215, "Cardinal DF Error " + e.getLocalizedMessage()));
            }
        }
    }

    @Override
    public void onValidated(ValidateResponse validateResponse, String serverJWT) {
        logger.debug(TAG, "on StepUp Validated");
        logger.debug(TAG, "Action Code" + validateResponse.actionCode);
        // State becomes Validated before the receiver runs. applicationContext and
        // validateReceiver come from continueTransaction, which must have run first.
        state = ProcessorState.Validated;

        validateReceiver.onValidated(applicationContext, validateResponse, serverJWT);

    }

    public void init(String originalJwt, final CardinalInitService cardinalInitService) {

        logger.debug(TAG, "CCAProcessor Init 1 called");
        // The service is stored before the state check, so a rejected call still receives its
        // 10201 error.
        initService = cardinalInitService;
        if (StateValidator.canTransition(state, ProcessorState.InitStarted)) {
            startCentinelInit(originalJwt);
        } else {
            logger.reportError(TAG, new ProcessorError(10201, "StateMachine Error: Current State, Next state  :" + state + ", " + ProcessorState.InitStarted));
            notifyInitError(10201, "StateMachine Error: Current State, Next state  :" + state + ", " + ProcessorState.InitStarted);
        }
    }

    /**
     * Submits the BIN to the device fingerprint URL of the last successful init result.
     *
     * @param bin                       card number prefix, must not be null or blank
     * @param cardinalProcessBinService notified once the BIN has been submitted
     */

    public void processBin(String bin, CardinalProcessBinService cardinalProcessBinService) {
        CardinalProcessor.logger.debug(TAG, "processBin method called");
        if (StateValidator.canTransition(CardinalProcessor.state, ProcessorState.ProcessBinStarted)) {
            CardinalProcessor.state = ProcessorState.ProcessBinStarted;
            // State has already moved to ProcessBinStarted here. A missing fingerprint result, a
            // blank BIN such as "  ", a nonzero error number or a missing init response only logs
            // 10411, and the service is never called.
            if (deviceFingerprintResult == null || bin == null || bin.trim().length() <= 0 || deviceFingerprintResult.getErrorNumber() != 0 || deviceFingerprintResult.getInitResponse() == null) {
                CardinalProcessor.logger.reportError(TAG, new ProcessorError(10411, "Cardinal processBin Error."));
            } else if(deviceFingerprintResult.getInitResponse().getDeviceFingerprintUrl() != null) {
                // The BIN goes in the argument slot that other calls use for the consumer session
                // ID. Completion is signalled right after the task is built.
                new DeviceFingerprintSubmitTask(context, deviceFingerprintResult.getInitResponse().deviceFingerprintUrl, bin);
                cardinalProcessBinService.onComplete();
                CardinalProcessor.state = ProcessorState.ProcessBinCompleted;
            }
        } else {
            CardinalProcessor.logger.reportError(TAG, new ProcessorError(10401, "Cardinal processBin Error. " + CardinalProcessor.state + ", " + ProcessorState.ProcessBinStarted));
        }
    }

    /**
     * Continues the transaction: decodes the challenge payload and hands it to the challenge UI.
     *
     * @param transactionId    transaction identifier
     * @param paymentData      encoded challenge payload
     * @param activity         Activity Instance of the activity
     * @param validateReceiver CardinalValidateReceiver Callback interface for transaction
     *                         status
     */

    public void continueTransaction(String transactionId,
                                    String paymentData, Activity activity,
                                    CardinalValidateReceiver validateReceiver) {
        logger.debug(TAG, "CCAProcessor Continue called");
        if (StateValidator.canTransition(state, ProcessorState.Continue)) {
            // The receiver is stored before the input checks, so each continue error below can
            // reach it.
            this.validateReceiver = validateReceiver;
            // The checks run in order, so a missing activity wins and is reported as 10603 with a
            // null context. A missing transaction ID also gives 10603, and missing payment data
            // gives 10604.
            if (activity == null || activity.getApplicationContext() == null) {
                notifyContinueInputError(10603, null);
            } else if (transactionId == null || transactionId.isEmpty()) {
                notifyContinueInputError(10603, activity.getApplicationContext());
            } else if (paymentData == null || paymentData.isEmpty()) {
                notifyContinueInputError(10604, activity.getApplicationContext());
            } else {


                try {
                    logger.debug(TAG, " TransactionID : " + transactionId);

                    // Decoding or parsing failures land in the catch and, like an invalid payload,
                    // give 10605.
                    String challengePayload = PayloadUtils.decode(paymentData);
                    ChallengeDetails challengeDetails = new ChallengeDetails(challengePayload);
                    if (challengeDetails.validation.isValid()) {
                        logger.debug(TAG, "UI Interaction Factory initialized");

                        // Saved for onValidated, which calls the receiver later.
                        this.applicationContext = activity.getApplicationContext();
                        // The UI manager gets this processor as its listener, plus the JWT and
                        // fingerprint result stored by the earlier steps.
                        UiInteractionManager.getInstance().initialize(SdkVariant.CARDINAL,
                                configParameters.getUICustomization(),
                                activity.getApplicationContext(),
                                this,
                                deviceFingerprintResult,
                                jwt,
                                challengeDetails,
                                transactionId,
                                ApiConfig.serialize(configParameters));
                        CardinalChallengeHelper.handlePayload(challengeDetails, activity, configParameters.getUICustomization(), this.validateReceiver);
                        // State becomes Continue after handlePayload returns, even when that call
                        // reported a 10611 or 10612 payload error.
                        state = ProcessorState.Continue;
                    } else {
                        // Here and in the catch, the activity itself serves as the context.
                        notifyContinueInputError(10605, activity);
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    notifyContinueInputError(10605, activity);
                }

            }

        } else {
            logger.reportError(TAG, new ProcessorError(10601, "StateMachine Error: Current State, Next state  :" + state + ", " + ProcessorState.Continue));
            notifyContinueInputError(10601, activity);
        }

    }

    /**
     * Works like init, but first records the consumer session; a null session ID keeps the
     * previously stored value.
     */
    public void initWithConsumerSession(String originalJwt, String consumerSessionId, CardinalInitService cardinalInitService) {
        logger.debug(TAG, "CCAProcessor Init 2 called");
        initService = cardinalInitService;
        if (StateValidator.canTransition(state, ProcessorState.InitStarted)) {
            logger.debug(TAG, "CCAProcessor Init initialized");
            if (consumerSessionId != null) {
                this.consumerSessionId = consumerSessionId;
            }
            startCentinelInit(originalJwt);
        } else {
            logger.reportError(TAG, new ProcessorError(10201, "StateMachine Error: Current State, Next state  :" + state + ", " + ProcessorState.InitStarted));
            notifyInitError(10201, "StateMachine Error: Current State, Next state  :" + state + ", " + ProcessorState.InitStarted);
        }
    }

    /**
     * Returns a new list copied from the collector session's warnings, so changes to it do not
     * touch the session.
     */
    public List<Warning> getWarnings() {
        logger.debug(TAG, "Get Warning called");
        ProcessorSession processorSession = LassoManager.getInstance().getLassoSettings();
        return new ArrayList<Warning>(processorSession.getWarnings());
    }

    public String getVersion() {
        return ThreeDSStrings.CardinalVersion;
    }

    @Override
    public void onDeviceFingerprintSuccess() {
        logger.debug(TAG, "on DeviceFingerPrint Successfully ");
        // In DF sync mode, setup completes here using the stored result; fingerprinting is then
        // marked finished and the log is flushed.
        if (configParameters.isEnableDFSync()) completeSetup(deviceFingerprintResult);

        dfInProgress = false;
        logger.flush();
    }


}
