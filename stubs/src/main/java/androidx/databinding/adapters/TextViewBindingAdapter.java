/*
 * Replacement for androidx.databinding.adapters.TextViewBindingAdapter (data-binding adapters
 * library, not served to this build). Small working replacement of the one adapter the bindings
 * call.
 */
package androidx.databinding.adapters;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /**
     * Sets the text only when it differs from what the view shows; null counts as "".
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        CharSequence newText = text == null ? "" : text;
        boolean same = newText instanceof Spanned ? newText.equals(oldText) : TextUtils.equals(newText, oldText);
        if (!same) {
            view.setText(text);
        }
    }
}
