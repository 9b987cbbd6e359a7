/*
 * Runs ChallengeTask against one local ThreeDSServer shared by the whole class. Each test gets a
 * challenge response from server.lookup, turns it into ChallengeDetails and runs the task with the
 * step-up options under test. The callback writes each reply as text into `replies`, and AsyncTask
 * work runs inline, so that list is complete when execute() returns. Results are set per
 * transaction id on the server, and a transaction that has none ends in FAILURE.
 */
package com.solretix.cardinalmobilesdk.challenge;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solretix.cardinalmobilesdk.core.callback.ChallengeCallback;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.processor.StepUpOptions;
import com.solretix.cardinalmobilesdk.processor.StepUpRequest;
import com.solretix.shared.cs.messages.ChallengeDetails;
import com.solretix.shared.cs.utils.PayloadUtils;
import com.solretix.stubs.ThreeDSServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChallengeTaskTest {

    private static ThreeDSServer server;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> replies = new ArrayList<>();

    private final ChallengeCallback callback = new ChallengeCallback() {
        @Override
        public void onValidateResponse(ValidateResponse response, String serverJwt) {
            // For example "SUCCESS 0 jwt". " jwt" is added only when the server sent one, so
            // errors and cancels show without it.
            replies.add(response.actionCode + " " + response.errorNumber + (serverJwt == null ? "" : " jwt"));
        }

        @Override
        public void onChallenge(ChallengeDetails next) {
            // Records the next challenge's ACS counter, "002" after one resend.
            replies.add("challenge " + next.getAcsCounterAtoS());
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
    public void runTasksInPlace() {
        // With this executor the task's work runs inside execute() on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static JSONObject cres(String transactionId, String acsUiType) throws Exception {
        // lookup returns an encoded payload; PayloadUtils.decode turns it back into the JSON text.
        return new JSONObject(PayloadUtils.decode(server.lookup(transactionId, acsUiType)));
    }

    private void stepUp(JSONObject cres, StepUpOptions options, String baseUrl) throws Exception {
        ChallengeDetails details = new ChallengeDetails(cres.toString());
        // The transaction id passed last comes from the details themselves, so it matches unless
        // the test changes the JSON.
        new ChallengeTask(new StepUpRequest(details, options, "jwt", "", details.getThreeDSServerTransId()),
                callback, baseUrl).execute();
    }

    private static StepUpOptions answer(String dataEntry) {
        StepUpOptions options = new StepUpOptions();
        options.challengeDataEntry = dataEntry;
        return options;
    }

    @Test
    public void resendGivesNextChallenge() throws Exception {
        StepUpOptions resend = new StepUpOptions();
        resend.resendChallenge = "Y";
        stepUp(cres("t-resend", "01"), resend, server.getBaseUrl());

        assertEquals("[challenge 002]", replies.toString());
    }

    @Test
    public void answerGivesServerResult() throws Exception {
        // No result is set for t-fail, so the answer ends in FAILURE.
        stepUp(cres("t-fail", "01"), answer("123456"), server.getBaseUrl());
        JSONObject ok = cres("t-ok", "02");
        // The result is set after the lookup but before the answer, and the server decides at
        // answer time.
        server.setResult("t-ok", "Y");
        stepUp(ok, answer("phone"), server.getBaseUrl());

        assertEquals("[FAILURE 0 jwt, SUCCESS 0 jwt]", replies.toString());
    }

    @Test
    public void oobContinueIsSentAsAnswer() throws Exception {
        StepUpOptions approve = new StepUpOptions();
        approve.oobContinue = true;
        // The out-of-band approval is sent as an answer; with no result set for t-oob it fails
        // like t-fail.
        stepUp(cres("t-oob", "04"), approve, server.getBaseUrl());

        assertEquals("[FAILURE 0 jwt]", replies.toString());
    }

    @Test
    public void serverErrorIsReported() throws Exception {
        JSONObject cres = cres("t-twice", "01");
        stepUp(cres, answer("1"), server.getBaseUrl());
        // Answering the same challenge response a second time makes the server return an error,
        // reported as 1020 with no JWT.
        stepUp(cres, answer("2"), server.getBaseUrl());

        assertEquals("[FAILURE 0 jwt, ERROR 1020]", replies.toString());
    }

    @Test
    public void challengeOfAnotherStepUpIsRejected() throws Exception {
        StepUpOptions resend = new StepUpOptions();
        resend.resendChallenge = "Y";
        // Changing TransactionId makes the response belong to another step-up, which is refused
        // with 10702.
        stepUp(cres("t-other", "01").put("TransactionId", "someone-else"), resend, server.getBaseUrl());

        assertEquals("[ERROR 10702]", replies.toString());
    }

    @Test
    public void cancelIsReportedBeforeTheServerAnswers() throws Exception {
        StepUpOptions cancel = new StepUpOptions();
        // A cancel is reported as CANCEL without a server JWT.
        cancel.challengeCancel = "01";
        stepUp(cres("t-cancel", "01"), cancel, server.getBaseUrl());

        assertEquals("[CANCEL 0]", replies.toString());
    }

    @Test
    public void unreachableServerIsNetworkError() throws Exception {
        // Nothing is expected to listen on port 1, so the request fails to connect and is reported
        // as 10615.
        stepUp(cres("t-down", "01"), answer("1"), "http://localhost:1/V1/");

        assertEquals("[ERROR 10615]", replies.toString());
    }
}
