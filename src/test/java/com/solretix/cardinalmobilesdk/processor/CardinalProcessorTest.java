/*
 * Each test works on a fresh CardinalProcessor singleton against one local ThreeDSServer and
 * records every callback as text in `events`. configure points the processor at the server, and
 * init idles the main looper so its answers are delivered before the asserts. The tests walk the
 * order the processor enforces: configure, then init, then processBin or continueTransaction. They
 * cover the error codes given when that order or the input is wrong, and the full challenge path
 * through ChallengeActivity to the receiver. The last test checks the StateValidator transition
 * table directly.
 */
package com.solretix.cardinalmobilesdk.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.solretix.cardinalmobilesdk.R;
import com.solretix.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.services.CardinalInitService;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;
import com.solretix.shared.cs.userinterfaces.ChallengeActivity;
import com.solretix.stubs.ThreeDSServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardinalProcessorTest {

    // header {"alg":"none"}, claims {"OrgUnitId":"org-1"}
    static final String JWT = "eyJhbGciOiJub25lIn0.eyJPcmdVbml0SWQiOiJvcmctMSJ9.";

    private static ThreeDSServer server;
    /**
     * Both callback objects write into this one list, so it shows the order in which init and
     * validation events happen.
     */
    private final List<String> events = new ArrayList<>();
    private CardinalProcessor processor;

    /**
     * "setup" marks a finished init; "init N" records the error number of a failed one.
     */
    private final CardinalInitService initService = new CardinalInitService() {
        @Override
        public void onSetupCompleted(String consumerSessionId) {
            events.add("setup");
        }

        @Override
        public void onValidated(ValidateResponse response, String serverJwt) {
            events.add("init " + response.errorNumber);
        }
    };

    private final CardinalValidateReceiver receiver = new CardinalValidateReceiver() {
        @Override
        public void onValidated(Context context, ValidateResponse response, String serverJwt) {
            events.add(response.actionCode + " " + response.errorNumber);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = ThreeDSServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcessor() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The singleton is cleared through its private static field so that each test starts from
        // state New instead of inheriting an earlier test's configuration.
        Field instance = CardinalProcessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        processor = CardinalProcessor.getInstance();
    }

    private void configure() {
        CardinalConfigurationParameters parameters = new CardinalConfigurationParameters();
        parameters.setBaseUrl(server.getBaseUrl());
        processor.configure(RuntimeEnvironment.getApplication(), parameters);
    }

    private void init(String jwt) {
        processor.init(jwt, initService);
        // Without this idle, the answers posted to the main thread would not reach initService
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String payload(JSONObject cres) {
        // Standard Base64 with padding, the form continueTransaction decodes.
        return Base64.getEncoder().encodeToString(cres.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void initOpensSessionAndSendsFingerprint() {
        configure();
        init(JWT);

        assertEquals("[setup]", events.toString());
        // The most recent fingerprint the server received is the one this init sent.
        JSONObject fingerprint = server.getFingerprints().get(server.getFingerprints().size() - 1);
        assertEquals("org-1", fingerprint.optString("OrgUnitId"));
        assertTrue(processor.getWarnings().isEmpty());
    }

    @Test
    public void initErrors() {
        // The first init fails with 10201 because configure has not run yet. After configure, an
        // empty JWT fails with 10202 and a malformed one with 1010.
        init(JWT);
        configure();
        init("");
        init("not-a.jwt");

        assertEquals("[init 10201, init 10202, init 1010]", events.toString());
    }

    @Test
    public void initAgainWhileTheFirstRunsTakesTheNewAnswer() {
        configure();
        // answered with error 1010, but not yet delivered
        processor.init("not-a.jwt", initService);
        // The second init supersedes the first, and only its success is delivered once the looper
        // idles.
        init(JWT);

        assertEquals("[setup]", events.toString());
    }

    @Test
    public void processBinSubmitsBinOnlyAfterInit() {
        configure();
        // Before init, the BIN is not submitted and its callback never runs; only the call after
        // init records "bin".
        processor.processBin("411111", () -> events.add("bin"));
        init(JWT);
        processor.processBin("411111", () -> events.add("bin"));

        assertEquals("[setup, bin]", events.toString());
        JSONObject submitted = server.getFingerprints().get(server.getFingerprints().size() - 1);
        // The submitted BIN arrives in the fingerprint's Reference field.
        assertEquals("411111", submitted.optString("Reference"));
    }

    @Test
    public void continueInputErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Refused before init; no receiver has been stored yet, so only the log hears of it
        processor.continueTransaction("tx", "e30=", activity, receiver);
        configure();
        init(JWT);
        // An empty payload fails with 10604 and text that is not Base64 fails with 10605.
        processor.continueTransaction("tx", "", activity, receiver);
        processor.continueTransaction("tx", "not base64!", activity, receiver);
        // A response already marked complete with status Y cannot be continued and gives 10611.
        JSONObject finished = new JSONObject(new String(Base64.getDecoder().decode(server.lookup("tx", "01")), StandardCharsets.UTF_8))
                .put("challengeCompletionInd", "Y").put("transStatus", "Y");
        processor.continueTransaction("tx", payload(finished), activity, receiver);

        assertEquals("[setup, ERROR 10604, ERROR 10605, ERROR 10611]", events.toString());
        // None of these refusals opens the challenge screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void continuedChallengeEndsAtReceiver() throws Exception {
        configure();
        init(JWT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's own encoded response is passed straight in as the payload.
        processor.continueTransaction("tx-ok", server.lookup("tx-ok", "01"), activity, receiver);
        server.setResult("tx-ok", "Y");

        // The challenge screen is built from the intent continueTransaction started.
        ChallengeActivity screen = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.challenge_input)).setText("123456");
        screen.findViewById(R.id.challenge_submit).performClick();

        assertEquals("[setup, SUCCESS 0]", events.toString());
        // After the successful answer reaches the receiver, the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stateTransitions() {
        assertTrue(StateValidator.canTransition(ProcessorState.New, ProcessorState.Configured));
        assertFalse(StateValidator.canTransition(ProcessorState.InitCompleted, ProcessorState.Configured));
        assertFalse(StateValidator.canTransition(ProcessorState.New, ProcessorState.InitStarted));
        // Init may be started again while one is running, which the re-init test above relies on.
        assertTrue(StateValidator.canTransition(ProcessorState.InitStarted, ProcessorState.InitStarted));
        assertTrue(StateValidator.canTransition(ProcessorState.Validated, ProcessorState.InitStarted));
        assertFalse(StateValidator.canTransition(ProcessorState.InitStarted, ProcessorState.Continue));
        // A BIN can only be processed after init, not right after configure.
        assertFalse(StateValidator.canTransition(ProcessorState.Configured, ProcessorState.ProcessBinStarted));
        assertTrue(StateValidator.canTransition(ProcessorState.ProcessBinCompleted, ProcessorState.Continue));
        assertTrue(StateValidator.canTransition(ProcessorState.Validated, ProcessorState.Continue));
    }
}
