// Stand-in for the 3-D Secure server side of the library, run on this machine: the init,
// device fingerprint and step-up endpoints under <base>/V1/, and the merchant's lookup that
// starts a challenge. It authenticates nobody: every answered challenge ends "N" (FAILURE)
// unless a test's own call to setResult says otherwise.
package com.solretix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the three library endpoints over plain HTTP on localhost and keeps sessions, open
 * challenges and fingerprints only in memory, so they are lost on stop(). A real 3-D Secure server
 * and ACS decide the outcome from the cardholder's answer. Here lookup() opens a challenge,
 * step-up answers close it, and the final status comes only from the value a test set with
 * setResult.
 */
public class ThreeDSServer {

    private final HttpServer server;
    // Open challenges by threeDSServerTransID, which is what a step-up names
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<JSONObject> fingerprints = new CopyOnWriteArrayList<>();

    private ThreeDSServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Listens on localhost; port 0 takes a free port. Point the library at getBaseUrl().
     */
    public static ThreeDSServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ThreeDSServer standIn = new ThreeDSServer(server);
        server.createContext("/V1/", standIn::handle);
        server.start();
        return standIn;
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/V1/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Opens a challenge of the given ACS UI type ("01" to "05") for transactionId and returns the
     * payload a merchant passes to continueTransaction: Base64 of the first challenge response.
     */
    public String lookup(String transactionId, String acsUiType) throws JSONException {
        Challenge challenge = new Challenge(transactionId, acsUiType);
        challenges.put(challenge.serverTransId, challenge);
        return Base64.getEncoder().encodeToString(challenge.cres().toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The next answer to transactionId's challenge ends with transStatus ("Y" authenticates).
     */
    public void setResult(String transactionId, String transStatus) {
        for (Challenge challenge : challenges.values()) {
            if (challenge.transactionId.equals(transactionId)) {
                challenge.result = transStatus;
            }
        }
    }

    /**
     * Every device fingerprint body accepted so far.
     */
    public List<JSONObject> getFingerprints() {
        return fingerprints;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            switch (exchange.getRequestURI().getPath().substring("/V1/".length())) {
                case "Order/JWT/Init":
                    reply = init(body);
                    break;
                case "DeviceFingerprint":
                    reply = fingerprint(body);
                    break;
                case "Order/JWT/StepUp":
                    reply = stepUp(body);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (JSONException e) {
            reply = error(1000, "Malformed request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject init(JSONObject body) throws JSONException {
        // Only the claims segment of ServerJWT is decoded and any signature is never checked. A
        // real server rejects a JWT that is not signed with the merchant's key, but here any token
        // with a readable JSON claims part starts a session.
        JSONObject claims = claims(body.optString("ServerJWT"));
        if (claims == null) {
            return error(1010, "Invalid JWT");
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.add(sessionId);
        String url = getBaseUrl() + "DeviceFingerprint";
        return new JSONObject()
                .put("ErrorNumber", 0)
                .put("ConsumerSessionId", sessionId)
                .put("DeviceFingerprintUrl", url)
                .put("DeviceFingerprint", new JSONObject()
                        .put("OrgUnitId", claims.optString("OrgUnitId"))
                        .put("ReferenceId", sessionId)
                        .put("Url", url));
    }

    private JSONObject fingerprint(JSONObject body) throws JSONException {
        String referenceId = body.optString("ReferenceId");
        if (!referenceId.isEmpty() && !sessions.contains(referenceId)) {
            return error(1031, "Unknown session");
        }
        fingerprints.add(body);
        return new JSONObject().put("ErrorNumber", 0);
    }

    /**
     * A cancel or an answer ends the challenge; a resend returns the challenge again with the
     * ACS counter advanced.
     */
    private JSONObject stepUp(JSONObject body) throws JSONException {
        JSONObject stepUp = body.getJSONObject("BrowserPayload").getJSONObject("StepUp");
        Challenge challenge = challenges.get(stepUp.optString("TransactionId"));
        if (challenge == null) {
            return error(1020, "Unknown or finished transaction");
        }
        if (stepUp.has("ChallengeCancel")) {
            challenges.remove(challenge.serverTransId);
            return result(challenge, "CANCEL", "N", false);
        }
        if ("Y".equalsIgnoreCase(stepUp.optString("ResendChallenge"))) {
            challenge.counter++;
            return new JSONObject().put("ErrorNumber", 0).put("Payload", challenge.cres());
        }
        if (!stepUp.has("ChallengeDataEntry") && !stepUp.has("ChallengeHTMLDataEntry") && !stepUp.optBoolean("OobContinue")) {
            return error(1021, "No challenge answer");
        }
        challenges.remove(challenge.serverTransId);
        // The content of ChallengeDataEntry, ChallengeHTMLDataEntry or OobContinue is never
        // compared with anything. A real ACS verifies the entered code or approval, whereas here a
        // wrong code and a right one end the same way.
        boolean authenticated = "Y".equals(challenge.result);
        return result(challenge, authenticated ? "SUCCESS" : "FAILURE", authenticated ? "Y" : "N", true);
    }

    private JSONObject result(Challenge challenge, String actionCode, String transStatus, boolean validated) throws JSONException {
        JSONObject claims = new JSONObject()
                .put("TransactionId", challenge.transactionId)
                .put("ActionCode", actionCode)
                .put("TransStatus", transStatus);
        // An unsigned JWT: header and claims, empty signature
        String jwt = base64Url(new JSONObject().put("alg", "none")) + "." + base64Url(claims) + ".";
        return new JSONObject()
                .put("ErrorNumber", 0)
                .put("ActionCode", actionCode)
                .put("Validated", validated)
                .put("ResponseJWT", jwt);
    }

    private static JSONObject error(int number, String description) {
        try {
            return new JSONObject().put("ErrorNumber", number).put("ErrorDescription", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The claims of a JWT, or null when it is not header.claims[.signature] with JSON claims.
     */
    private static JSONObject claims(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String base64Url(JSONObject json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static class Challenge {

        final String transactionId;
        final String acsUiType;
        final String serverTransId = UUID.randomUUID().toString();
        final String acsTransId = UUID.randomUUID().toString();
        final String sdkTransId = UUID.randomUUID().toString();
        volatile int counter = 1;
        volatile String result;

        Challenge(String transactionId, String acsUiType) {
            this.transactionId = transactionId;
            this.acsUiType = acsUiType;
        }

        JSONObject cres() throws JSONException {
            JSONObject cres = new JSONObject()
                    .put("TransactionId", transactionId)
                    .put("threeDSServerTransID", serverTransId)
                    .put("acsTransID", acsTransId)
                    .put("sdkTransID", sdkTransId)
                    .put("messageType", "CRes")
                    .put("messageVersion", "2.1.0")
                    .put("acsCounterAtoS", String.format(Locale.ROOT, "%03d", counter))
                    .put("challengeCompletionInd", "N")
                    .put("acsUiType", acsUiType);
            switch (acsUiType) {
                case "01":
                    cres.put("challengeInfoText", "Enter the code sent to your phone")
                            .put("submitAuthenticationLabel", "Submit");
                    break;
                case "02":
                case "03":
                    cres.put("challengeInfoText", "Where should the code be sent?")
                            .put("submitAuthenticationLabel", "Continue")
                            .put("challengeSelectInfo", new JSONArray()
                                    .put(new JSONObject().put("phone", "Mobile phone"))
                                    .put(new JSONObject().put("email", "E-mail")));
                    break;
                case "04":
                    cres.put("challengeInfoText", "Approve the payment in your banking app")
                            .put("oobContinueLabel", "I have approved");
                    break;
                case "05":
                    cres.put("acsHTML", "<form action=\"https://emv3ds/challenge\"><input name=\"code\">"
                            + "<input type=\"submit\" value=\"Submit\"></form>");
                    break;
                default:
                    break;
            }
            return cres;
        }
    }
}
