/*
 * Checks the JSON that ChallengeRequest builds. From bare ids it pads the counter to three digits
 * and sets messageType to CReq. From a ChallengeDetails plus a user action it copies
 * messageVersion and keeps only the action field that the acsUiType uses.
 */
package com.solretix.shared.cs.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChallengeRequestTest {

    /**
     * Only the ids, messageVersion 2.2.0 and acsUiType are set; the request takes its
     * messageVersion from here.
     */
    private static ChallengeDetails details(String acsUiType) throws Exception {
        return new ChallengeDetails(new JSONObject().put("threeDSServerTransID", "tds").put("acsTransID", "acs")
                .put("sdkTransID", "sdk").put("messageVersion", "2.2.0").put("acsUiType", acsUiType).toString());
    }

    @Test
    public void fromIdsCountsInThreeDigits() throws Exception {
        JSONObject cReq = new ChallengeRequest("tds", "acs", 7, "sdk").toBaseJson();

        assertEquals("007", cReq.getString("sdkCounterStoA"));
        assertEquals("CReq", cReq.getString("messageType"));
        assertEquals("tds", cReq.getString("threeDSServerTransID"));
    }

    @Test
    public void userActionFieldsFollowUiType() throws Exception {
        ChallengeUserAction action = new ChallengeUserAction();
        action.dataEntry = "123456";
        // Both inputs are filled so that each type must drop one: 01 keeps challengeDataEntry
        // only, and 04 keeps oobContinue only.
        action.oobContinue = true;

        JSONObject text = new ChallengeRequest(details("01"), action).toJson();
        JSONObject oob = new ChallengeRequest(details("04"), action).toJson();

        assertEquals("123456", text.getString("challengeDataEntry"));
        assertEquals("2.2.0", text.getString("messageVersion"));
        assertFalse(text.has("oobContinue"));
        assertTrue(oob.getBoolean("oobContinue"));
        assertFalse(oob.has("challengeDataEntry"));
    }
}
