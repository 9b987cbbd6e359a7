/*
 * Posts a step-up challenge request as JSON to the server's "Order/JWT/StepUp" endpoint on a
 * background thread and reports the result through a ChallengeCallback. The constructor stores the
 * request, callback and base URL, and the AsyncTask hooks read them. onPreExecute reports a
 * cancellation when the request's cancel flag is "01". doInBackground sends the request, parses
 * the reply into a ChallengeResponse, and passes on either challenge details or a
 * ValidateResponse. Network and JSON failures become ERROR responses, each with its own error
 * code.
 */
package com.solretix.cardinalmobilesdk.challenge;

import android.os.AsyncTask;

import com.solretix.cardinalmobilesdk.core.callback.ChallengeCallback;
import com.solretix.cardinalmobilesdk.core.config.ApiConfig;
import com.solretix.cardinalmobilesdk.processor.StepUpRequest;
import com.solretix.cardinalmobilesdk.models.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.shared.cs.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;

public class ChallengeTask extends AsyncTask<Void, String, Void> {

    private static final String TAG = "ChallengeTask";
    /**
     * Logger instance shared by every ChallengeTask.
     */
    private static Logger LOG = Logger.getInstance();

    private StepUpRequest request;
    private String baseUrl;

    private ChallengeCallback callback;

    public ChallengeTask(StepUpRequest request, ChallengeCallback callback, String baseUrl) {
        this.request = request;
        this.callback = callback;
        this.baseUrl = baseUrl;
        LOG.logInfo(TAG, "Challenge task initialized");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A cancel flag of "01" (compared ignoring case) reports CANCEL with code 0 before any
        // network work. doInBackground still posts the request, then returns without reading the
        // reply.
        if (request.getChallengeCancel() != null && request.getChallengeCancel().equalsIgnoreCase("01")) {
            LOG.logInfo(TAG, "Challenge Cancelled");
            ValidateResponse valResp = new ValidateResponse(false, CardinalActionCode.CANCEL, 0, "");
            callback.onValidateResponse(valResp, null);
        }
    }

    /**
     * Wraps the exception's message in an ERROR response with the given code. The callback's
     * second argument is null here, as on every error path.
     */
    private void reportError(Exception e, int errorCode) {
        ValidateResponse valResp = new ValidateResponse(false, CardinalActionCode.ERROR, errorCode, e.getMessage());
        callback.onValidateResponse(valResp, null);
    }


    @Override
    protected Void doInBackground(Void... params) {

        HttpURLConnection urlConnection = null;
        OutputStreamWriter out = null;
        BufferedReader in = null;
        try {
            // The path is appended without a separator, so baseUrl must end with "/" for the
            // endpoint URL to be correct.
            URL url = new URL(baseUrl + "Order/JWT/StepUp");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Only a read timeout is set, so connecting uses the connection's default timeout.
            urlConnection.setReadTimeout(ApiConfig.READ_TIMEOUT);
            out = new OutputStreamWriter(urlConnection.getOutputStream());

            LOG.logInfo(TAG, "Challenge task endpoint : " + url.toString());

            // The body is the request's JSON form. A JSONException from building it is reported
            // below as 10614.
            out.write(String.valueOf(this.request.toJsonObject()));
            out.flush();

            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // A cancelled challenge ignores the server response
            if (null != this.request.getChallengeCancel() && this.request.getChallengeCancel().equalsIgnoreCase("01")){
                return null;
            }

            // Each line is re-joined with "\n", so the response string ends with a newline.
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            String responseStr = sb.toString();
            out.close();
            ValidateResponse valRs;
            ChallengeResponse challengeResponse = new ChallengeResponse(responseStr);
            // The checks run in this order: a nonzero server error code wins. Next, missing
            // challenge details either forward the parsed validate response or give 10702,
            // depending on forwardResponse. Only then is the transaction ID checked.
            if (challengeResponse.errorCode != 0) {
                valRs = new ValidateResponse(false, CardinalActionCode.ERROR, challengeResponse.errorCode, challengeResponse.errorMessage);
                callback.onValidateResponse(valRs, null);
            } else if (challengeResponse.challengeDetails == null) {
                if (challengeResponse.forwardResponse) {
                    callback.onValidateResponse(challengeResponse.validateResponse, challengeResponse.validateMessage);
                } else {
                    valRs = new ValidateResponse(false, CardinalActionCode.ERROR, 10702, "Challenge Response Error");
                    callback.onValidateResponse(valRs, null);
                }
            } else {
                LOG.logInfo(TAG, "Step update ready AcsCounterAtoS " + challengeResponse.challengeDetails.getAcsCounterAtoS());

                // Details reach onChallenge only when their transaction ID equals the request's
                // stepUpTransId. Any other ID is reported as error 10702.
                if (request.stepUpTransId.equals(challengeResponse.challengeDetails.getTransId())) {
                    callback.onChallenge(challengeResponse.challengeDetails);
                } else {
                    valRs = new ValidateResponse(false, CardinalActionCode.ERROR, 10702, "Challenge Response Error");
                    callback.onValidateResponse(valRs, null);
                }
            }

        } catch (ProtocolException e) {
            LOG.logException(TAG, "10613", e);
            reportError(e, 10613);
        } catch (MalformedURLException e) {
            LOG.logException(TAG, "10616", e);
            reportError(e, 10616);
        } catch (SocketTimeoutException e) {
            LOG.logException(TAG, "10617", e);
            reportError(e, 10617);
        } catch (IOException e) {
            LOG.logException(TAG, "10615", e);
            reportError(e, 10615);
        } catch (JSONException e) {
            LOG.logException(TAG, "10614", e);
            reportError(e, 10614);
        } finally {
            // This block also runs after the early return for a cancelled challenge, so the
            // connection is released on that path too.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOG.logError(TAG, e.getMessage());
                    // A failure while closing the writer sends a further 10615 error, in addition
                    // to any callback already made.
                    reportError(e, 10615);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is unused. The outcome reaches the caller only through the callback.
        return null;
    }
}
