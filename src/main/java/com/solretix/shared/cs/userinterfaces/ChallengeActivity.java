/*
 * Builds one screen whose widgets change with the challenge's ACS UI type, reading the current
 * challenge from the shared UiInteractionManager. Each button or HTML form post becomes a
 * StepUpOptions handed through send to the manager. Its reply comes back as onChallenge, which
 * redraws the same screen, or as onValidateResponse, which closes it; both move to the UI thread
 * first.
 */
package com.solretix.shared.cs.userinterfaces;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solretix.cardinalmobilesdk.R;
import com.solretix.cardinalmobilesdk.core.callback.ChallengeCallback;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.processor.StepUpOptions;
import com.solretix.shared.cs.core.UiInteractionManager;
import com.solretix.shared.cs.messages.ChallengeDetails;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The challenge screen for ACS UI types 01 (text), 02 (single select), 03 (multi select), 04
 * (out of band) and 05 (HTML). Each answer, resend or cancel is sent as a step-up; a next
 * challenge is shown in place and a final result closes the screen.
 */
public class ChallengeActivity extends Activity implements ChallengeCallback {

    // EMVCo address that an ACS HTML form submits to; the form data is taken from it
    private static final String HTML_ACTION = "https://emv3ds/challenge";

    /**
     * Process-wide; it already holds the next challenge by the time onChallenge runs, so answer()
     * reads the type of the challenge on screen.
     */
    private final UiInteractionManager manager = UiInteractionManager.getInstance();
    private TextView infoText;
    private EditText dataEntry;
    private RadioGroup selectOptions;
    private WebView htmlView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_activity);
        infoText = findViewById(R.id.challenge_info);
        dataEntry = findViewById(R.id.challenge_input);
        selectOptions = findViewById(R.id.challenge_options);
        htmlView = findViewById(R.id.challenge_html);
        submitButton = findViewById(R.id.challenge_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send(answer());
            }
        });
        findViewById(R.id.challenge_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StepUpOptions options = new StepUpOptions();
                options.resendChallenge = "Y";
                send(options);
            }
        });
        findViewById(R.id.challenge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StepUpOptions options = new StepUpOptions();
                // A cancel also goes to the server as a step-up, and the screen stays open until
                // the reply arrives through onValidateResponse or onChallenge.
                options.challengeCancel = "01";
                send(options);
            }
        });
        htmlView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only navigation to the EMVCo challenge address is taken over, matched
                // case-insensitively by lowercasing the whole URL; returning false lets the
                // WebView load any other address itself.
                if (!url.toLowerCase(Locale.ROOT).startsWith(HTML_ACTION)) {
                    return false;
                }
                StepUpOptions options = new StepUpOptions();
                // The form fields arrive as the query string and are passed on still
                // percent-encoded; a post with no query gives null, which leaves the field unset.
                options.challengeHtmlDataEntry = Uri.parse(url).getEncodedQuery();
                send(options);
                return true;
            }
        });
        show(manager.getChallengeDetails());
    }

    /**
     * Resets every widget for the new challenge so nothing from the previous one remains: text
     * cleared, old options removed, visibility set by type.
     */
    private void show(ChallengeDetails details) {
        String uiType = details.getAcsUiType();
        infoText.setText(details.getChallengeInfoText());
        dataEntry.setText("");
        dataEntry.setVisibility(uiType.equals("01") ? View.VISIBLE : View.GONE);
        selectOptions.removeAllViews();
        for (JSONObject option : details.getChallengeSelectInfo()) {
            // Each option object maps one key to its label; only its first key is used, stored as
            // the tag to be sent back while the label is shown.
            String key = option.keys().next();
            // Type 02 uses radio buttons, which the RadioGroup keeps to one checked; every other
            // type gets check boxes, allowing several.
            CompoundButton button = uiType.equals("02") ? new RadioButton(this) : new CheckBox(this);
            button.setText(option.optString(key));
            button.setTag(key);
            selectOptions.addView(button);
        }
        htmlView.setVisibility(uiType.equals("05") ? View.VISIBLE : View.GONE);
        if (uiType.equals("05")) {
            htmlView.loadDataWithBaseURL(null, details.getAcsHtml(), "text/html", "UTF-8", null);
        }
        // HTML challenges submit through the form itself, so the native button is hidden for type
        // 05; type 04 labels it with the out-of-band continue text and re-enables it after send.
        submitButton.setVisibility(uiType.equals("05") ? View.GONE : View.VISIBLE);
        submitButton.setText(uiType.equals("04") ? details.getOobContinueLabel() : details.getSubmitAuthenticationLabel());
        submitButton.setEnabled(true);
    }

    /**
     * Text for type 01, the checked option keys joined by commas for the select types, and the
     * continue flag for out of band.
     */
    private StepUpOptions answer() {
        StepUpOptions options = new StepUpOptions();
        String uiType = manager.getChallengeDetails().getAcsUiType();
        if (uiType.equals("04")) {
            options.oobContinue = true;
        } else if (uiType.equals("01")) {
            options.challengeDataEntry = dataEntry.getText().toString();
        } else {
            // For select types the checked tags are joined in screen order, e.g. options A, B, C
            // with A and C checked give "A,C"; none checked gives "".
            StringBuilder keys = new StringBuilder();
            for (int i = 0; i < selectOptions.getChildCount(); i++) {
                CompoundButton button = (CompoundButton) selectOptions.getChildAt(i);
                if (button.isChecked()) {
                    keys.append(keys.length() > 0 ? "," : "").append(button.getTag());
                }
            }
            options.challengeDataEntry = keys.toString();
        }
        return options;
    }

    private void send(StepUpOptions options) {
        // Disabled first so a second tap cannot send another step-up while one is out; show
        // enables it again for a next challenge.
        submitButton.setEnabled(false);
        manager.submit(options, this);
    }

    @Override
    public void onChallenge(final ChallengeDetails next) {
        // Views may be touched only on the UI thread, so the redraw is posted there whatever
        // thread the reply came on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(next);
            }
        });
    }

    @Override
    public void onValidateResponse(ValidateResponse validateResponse, String serverJwt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The manager has already passed the result to the processor before this call, so
                // closing the screen ends the challenge.
                finish();
            }
        });
    }
}
