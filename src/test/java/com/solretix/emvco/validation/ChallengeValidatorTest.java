/*
 * Checks which field ChallengeDetails names as wrong when it parses a challenge response, for each
 * acsUiType. Each test calls errorField. errorField builds a pending response that carries the
 * fields of every UI type at once, removes or overwrites a few keys, and returns the error field
 * of the parsed validation, or null when the response is valid. The assertions then pin down which
 * field each type requires and which it may omit.
 */
package com.solretix.emvco.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.solretix.shared.cs.messages.ChallengeDetails;
import com.solretix.shared.cs.messages.ValidationResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChallengeValidatorTest {

    /**
     * The error field of validating a pending challenge of acsUiType with every field its type
     * needs, after applying the given key/value changes ("" removes a key); null when valid.
     */
    private static String errorField(String acsUiType, String... changes) throws Exception {
        // The base holds the UI fields of every type, so removing one key tests the check for that
        // key alone.
        JSONObject cres = new JSONObject()
                .put("threeDSServerTransID", "tds").put("acsTransID", "acs").put("sdkTransID", "sdk")
                .put("acsCounterAtoS", "001").put("messageVersion", "2.1.0")
                .put("challengeCompletionInd", "N").put("acsUiType", acsUiType)
                .put("challengeInfoText", "Enter the code").put("submitAuthenticationLabel", "Submit")
                .put("oobContinueLabel", "Continue").put("acsHTML", "<form></form>")
                .put("challengeSelectInfo", new JSONArray().put(new JSONObject().put("sms", "SMS")));
        // changes is read as key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException. Only the empty string removes a key; " " is stored as a
        // blank value.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1].isEmpty()) {
                cres.remove(changes[i]);
            } else {
                cres.put(changes[i], changes[i + 1]);
            }
        }
        ValidationResult result = new ChallengeDetails(cres.toString()).validation;
        // Every call also asserts that isValid is true exactly when no error field is named.
        assertEquals(result.getErrorField() == null, result.isValid());
        return result.getErrorField();
    }

    @Test
    public void completionIndicator() throws Exception {
        assertEquals("ChallengeCompletionInd", errorField("01", "challengeCompletionInd", ""));
        // With challengeCompletionInd "Y" the check moves to transStatus, and on the next line
        // even an empty acsUiType passes once transStatus is set.
        assertEquals("TransStatus", errorField("", "challengeCompletionInd", "Y"));
        assertNull(errorField("", "challengeCompletionInd", "Y", "transStatus", "Y"));
    }

    @Test
    public void uiTypeMustHaveTwoCharacters() throws Exception {
        assertEquals("AcsUiType", errorField("1"));
    }

    @Test
    public void commonFieldsForEveryType() throws Exception {
        assertNull(errorField("06"));
        assertEquals("SdkTransID", errorField("06", "sdkTransID", ""));
        assertEquals("AcsCounterAtoS", errorField("01", "acsCounterAtoS", ""));
    }

    @Test
    public void textUi() throws Exception {
        assertNull(errorField("01"));
        assertEquals("SubmitAuthenticationLabel", errorField("01", "submitAuthenticationLabel", " "));
        // A missing challengeInfoText is reported under the name SubmitChallengeInfoText.
        assertEquals("SubmitChallengeInfoText", errorField("01", "challengeInfoText", ""));
    }

    @Test
    public void selectUis() throws Exception {
        assertNull(errorField("02"));
        assertEquals("ChallengeSelectInfo", errorField("02", "challengeSelectInfo", ""));
        assertEquals("ChallengeSelectInfo", errorField("03", "challengeSelectInfo", ""));
        assertEquals("SubmitAuthenticationLabel", errorField("03", "submitAuthenticationLabel", ""));
    }

    @Test
    public void outOfBandUi() throws Exception {
        // Type 04 passes without submitAuthenticationLabel but fails without oobContinueLabel.
        // Type 05 below likewise passes without challengeInfoText and fails without acsHTML.
        assertNull(errorField("04", "submitAuthenticationLabel", ""));
        assertEquals("OobContinueLabel", errorField("04", "oobContinueLabel", ""));
    }

    @Test
    public void htmlUi() throws Exception {
        assertNull(errorField("05", "challengeInfoText", ""));
        assertEquals("AcsHTML", errorField("05", "acsHTML", ""));
    }
}
