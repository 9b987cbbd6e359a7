/*
 * Checks a ChallengeDetails message for required fields and returns a ValidationResult describing
 * the outcome. validate first requires a challenge completion indicator. When that indicator is
 * anything but N (in any case), only the common fields are checked; otherwise the ACS UI type code
 * selects one UI-specific validator. Each UI-specific validator starts from validateCommon's
 * result and adds its own required fields, so common failures are kept and later checks still run.
 * Most failed checks log the field name under logTag and mark the result invalid with that name,
 * and all methods are static with no mutable state.
 */
package com.solretix.emvco.validation;

import com.solretix.shared.cs.messages.ChallengeDetails;
import com.solretix.shared.cs.messages.ValidationResult;
import com.solretix.shared.cs.utils.Logger;
import com.solretix.shared.cs.utils.ValidationUtils;

public class ChallengeValidator {

    /**
     * Prepended to each logged field name, while logTag is passed as the logger tag.
     */
    private static final String prefix = "";
    private static final String logTag = "ChallengeValidator";

    /**
     * Returns early on a missing completion indicator, on any indicator other than N, or on a UI
     * type that fails its length check, and otherwise dispatches by UI type; for example,
     * indicator N with AcsUiType 03 runs validateSingleSelectUi.
     */
    public static ValidationResult validate(ChallengeDetails challengeDetails) {

        int uitype;
        ValidationResult res;
        String acsUiType = challengeDetails.getAcsUiType();

        res = new ValidationResult();

        // Unlike the same check in validateCommon, this failure is not logged.
        if (!ValidationUtils.isNotEmpty(challengeDetails.getChallengeCompletionInd())) {
            res.setValid(false, "ChallengeCompletionInd");
        }

        if (res.isValid()) {
            // An indicator such as Y means no UI is expected, so UI-specific fields are not
            // required and only the common checks apply.
            if (!challengeDetails.getChallengeCompletionInd().equalsIgnoreCase("N")) {
                res = validateCommon(challengeDetails);
                return res;
            }
        } else {
            return res;
        }

        // The UI type must pass a two-character length check before the switch; a failure returns
        // at once with AcsUiType as the error field.
        res.setValid(ValidationUtils.hasLength(acsUiType, 2));
        if (!res.isValid()) {
            res.setErrorField("AcsUiType");
            return res;
        }

        // Maps the ACS UI type code to the validator for that UI
        switch (acsUiType) {
            case "01":
                uitype = 1;
                break;
            case "02":
                uitype = 4;
                break;
            case "03":
                uitype = 2;
                break;
            case "04":
                uitype = 3;
                break;
            case "05":
                uitype = 0;
                break;
            // Unknown codes become -1, which reaches the default branch below and checks only the
            // common fields.
            default:
                uitype = -1;
                break;
        }

        // The internal numbers do not follow code order: 02 becomes 4 (multi-select) and 03
        // becomes 2 (single select).
        switch (uitype) {
            case 1:
                res = validateTextUi(challengeDetails);
                break;
            case 2:
                res = validateSingleSelectUi(challengeDetails);
                break;
            case 3:
                res = validateOobUi(challengeDetails);
                break;
            case 4:
                res = validateMultiSelectUi(challengeDetails);
                break;
            case 0:
                res = validateHtmlUi(challengeDetails);
                break;
            default:
                res = validateCommon(challengeDetails);
        }

        return res;
    }

    private static void logError(String tag, String message) {
        Logger.getInstance().error(tag, message);
    }

    /**
     * Multi-select needs info text, a submit label and at least one select option, and each check
     * runs even after an earlier failure.
     */
    private static ValidationResult validateMultiSelectUi(ChallengeDetails challengeDetails) {

        ValidationResult res = validateCommon(challengeDetails);

        if (!ValidationUtils.hasText(challengeDetails.getChallengeInfoText())) {
            logError(logTag, prefix + "SubmitChallengeInfoText");
            res.setValid(false, "SubmitChallengeInfoText");
        }

        if (!ValidationUtils.hasText(challengeDetails.getSubmitAuthenticationLabel())) {
            logError(logTag, prefix + "SubmitAuthenticationLabel");
            res.setValid(false, "SubmitAuthenticationLabel");
        }

        // size() is called directly on the returned list, so that list must be non-null here.
        if (challengeDetails.getChallengeSelectInfo().size()<=0) {
            logError(logTag, prefix + "ChallengeSelectInfo");
            res.setValid(false, "ChallengeSelectInfo");
        }

        return res;
    }

    /**
     * Out-of-band UI needs info text and a continue label; the label is tested with isNotEmpty
     * rather than hasText.
     */
    private static ValidationResult validateOobUi(ChallengeDetails challengeDetails) {

        ValidationResult res = validateCommon(challengeDetails);

        if (!ValidationUtils.hasText(challengeDetails.getChallengeInfoText())) {
            logError(logTag, prefix + "SubmitChallengeInfoText");
            res.setValid(false, "SubmitChallengeInfoText");
        }

        if (!ValidationUtils.isNotEmpty(challengeDetails.getOobContinueLabel())) {
            logError(logTag, prefix + "OobContinueLabel");
            res.setValid(false, "OobContinueLabel");
        }

        return res;
    }

    /**
     * Requires the same fields as the multi-select check: info text, a submit label and a
     * non-empty select list.
     */
    private static ValidationResult validateSingleSelectUi(ChallengeDetails challengeDetails) {

        ValidationResult res = validateCommon(challengeDetails);

        if (!ValidationUtils.hasText(challengeDetails.getChallengeInfoText())) {
            logError(logTag, prefix + "SubmitChallengeInfoText");
            res.setValid(false, "SubmitChallengeInfoText");
        }

        if (!ValidationUtils.hasText(challengeDetails.getSubmitAuthenticationLabel())) {
            logError(logTag, prefix + "SubmitAuthenticationLabel");
            res.setValid(false, "SubmitAuthenticationLabel");
        }

        if (challengeDetails.getChallengeSelectInfo().size()<=0) {
            logError(logTag, prefix + "ChallengeSelectInfo");
            res.setValid(false, "ChallengeSelectInfo");
        }

        return res;
    }

    /**
     * Text UI needs a submit label and info text, with the label checked first.
     */
    private static ValidationResult validateTextUi(ChallengeDetails challengeDetails) {

        ValidationResult res = validateCommon(challengeDetails);

        if (!ValidationUtils.hasText(challengeDetails.getSubmitAuthenticationLabel())) {
            logError(logTag, prefix + "SubmitAuthenticationLabel");
            res.setValid(false, "SubmitAuthenticationLabel");
        }

        if (!ValidationUtils.hasText(challengeDetails.getChallengeInfoText())) {
            logError(logTag, prefix + "SubmitChallengeInfoText");
            res.setValid(false, "SubmitChallengeInfoText");
        }

        return res;
    }

    /**
     * HTML UI needs only non-empty ACS HTML, and this failure is recorded through separate
     * setValid and setErrorField calls without logging.
     */
    private static ValidationResult validateHtmlUi(ChallengeDetails challengeDetails) {
        ValidationResult res;
        res = validateCommon(challengeDetails);

        if (!ValidationUtils.isNotEmpty(challengeDetails.getAcsHtml())) {
            res.setValid(false);
            res.setErrorField("AcsHTML");
        }

        return res;
    }

    /**
     * Builds a fresh result and checks the identifier, counter, completion and version fields
     * shared by every UI type; it never returns early, so every missing field is logged.
     */
    private static ValidationResult validateCommon(ChallengeDetails challengeDetails) {

        ValidationResult res;

        res = new ValidationResult();

        if (!ValidationUtils.isNotEmpty(challengeDetails.getThreeDSServerTransID())) {
            logError(logTag, prefix + "ThreeDSServerTransID");
            res.setValid(false, "ThreeDSServerTransID");
        }

        if (!ValidationUtils.isNotEmpty(challengeDetails.getAcsCounterAtoS())) {
            logError(logTag, prefix + "AcsCounterAtoS");
            res.setValid(false, "AcsCounterAtoS");
        }

        if (!ValidationUtils.isNotEmpty(challengeDetails.getAcsTransID())) {
            logError(logTag, prefix + "AcsTransID");
            res.setValid(false, "AcsTransID");
        }

        if (!ValidationUtils.isNotEmpty(challengeDetails.getChallengeCompletionInd())) {
            logError(logTag, prefix + "ChallengeCompletionInd");
            res.setValid(false, "ChallengeCompletionInd");
        } else if (challengeDetails.getChallengeCompletionInd().equals("Y")) {
            if (!ValidationUtils.hasLength(challengeDetails.getTransStatus(), 1)) {
                logError(logTag, prefix + "TransStatus");
                res.setValid(false, "TransStatus");
            }
        }

        if (!ValidationUtils.isNotEmpty(challengeDetails.getMessageVersion())) {
            logError(logTag, prefix + "MessageVersion");
            res.setValid(false, "MessageVersion");
        }

        if (!ValidationUtils.isNotEmpty(challengeDetails.getSdkTransID())) {
            logError(logTag, prefix + "SdkTransID");
            res.setValid(false, "SdkTransID");
        }

        return res;
    }
}
