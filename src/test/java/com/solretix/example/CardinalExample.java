package com.solretix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solretix.cardinalmobilesdk.R;
import com.solretix.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.processor.CardinalProcessor;
import com.solretix.cardinalmobilesdk.services.CardinalInitService;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;
import com.solretix.shared.cs.userinterfaces.ChallengeActivity;
import com.solretix.stubs.ThreeDSServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What an app using the 3-D Secure library does: configure, init, continue a challenge and answer
 * it, against the local 3-D Secure server stand-in. Run: mvn -q test -Dtest=CardinalExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardinalExample {

    // A JWT from the merchant's server; the stand-in reads OrgUnitId from its claims
    private static final String JWT = "eyJhbGciOiJub25lIn0.eyJPcmdVbml0SWQiOiJvcmctMSJ9.";

    @Test
    public void run() throws Exception {
        // The library's background tasks run in place, so the example reads top to bottom
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ThreeDSServer server = ThreeDSServer.start(0);
        try {
            CardinalConfigurationParameters parameters = new CardinalConfigurationParameters();
            // The library sends its requests to the local server this test started.
            parameters.setBaseUrl(server.getBaseUrl());
            CardinalProcessor processor = CardinalProcessor.getInstance();
            // configure comes before init, which reaches the server at the base URL set here.
            processor.configure(RuntimeEnvironment.getApplication(), parameters);

            processor.init(JWT, new CardinalInitService() {
                @Override
                public void onSetupCompleted(String consumerSessionId) {
                    System.out.println("init: session " + consumerSessionId);
                }

                @Override
                public void onValidated(ValidateResponse response, String serverJwt) {
                    System.out.println("init failed: " + response.errorNumber + " " + response.errorDescription);
                }
            });
            // Runs what the library posted to the main thread, so the init callback prints before
            // the challenge starts.
            shadowOf(Looper.getMainLooper()).idle();

            CardinalValidateReceiver receiver = new CardinalValidateReceiver() {
                @Override
                public void onValidated(Context context, ValidateResponse response, String serverJwt) {
                    System.out.println("result: " + response.actionCode + " (error " + response.errorNumber + "), JWT " + serverJwt);
                }
            };
            // The checkout activity is the one continueTransaction starts the challenge screen
            // from; its shadow records that intent.
            Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();

            // order-1: nobody is authenticated unless the server is told so
            answer(processor, checkout, receiver, server.lookup("order-1", "01"), "order-1");

            // order-2: the server is told to authenticate it
            String payload = server.lookup("order-2", "01");
            // Set before answer, so the code submitted for order-2 gets this result.
            server.setResult("order-2", "Y");
            answer(processor, checkout, receiver, payload, "order-2");
        } finally {
            // In finally, so a failing step still stops the server.
            server.stop();
        }
    }

    /**
     * Continues the transaction with the challenge payload from the merchant's server, then types
     * a code into the challenge screen the library opens and submits it (the step-up).
     */
    private static void answer(CardinalProcessor processor, Activity checkout, CardinalValidateReceiver receiver,
                               String payload, String transactionId) {
        // Under Robolectric this only records the started intent; the challenge screen is not
        // created by it.
        processor.continueTransaction(transactionId, payload, checkout, receiver);
        // Builds the challenge screen from the recorded intent, so it gets the extras the library
        // put there.
        ChallengeActivity screen = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(checkout).getNextStartedActivity()).setup().get();
        // Shows the challenge text the server's answer put on the screen.
        System.out.println(transactionId + " challenge: " + ((TextView) screen.findViewById(R.id.challenge_info)).getText());
        ((EditText) screen.findViewById(R.id.challenge_input)).setText("123456");
        screen.findViewById(R.id.challenge_submit).performClick();
    }
}
