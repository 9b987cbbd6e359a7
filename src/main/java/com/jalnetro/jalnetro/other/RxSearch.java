/*
 * Turns typing in an EditText into an RxJava 1 stream of strings, with a TextWatcher feeding a
 * BehaviorSubject that is returned as a plain Observable.
 */
package com.jalnetro.jalnetro.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class RxSearch {

    /**
     * Emits the field's text on edits, and never completes. It starts with "", so a subscriber
     * gets a value at once.
     */
    public static Observable<String> fromSearchView(@NonNull EditText searchText) {
        final BehaviorSubject<String> subject = BehaviorSubject.create("");
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits that leave the field empty emit nothing, so after the user clears the text
                // the subject's latest value is still the last non-empty text; only the initial ""
                // is ever an empty emission.
                if (!s.toString().isEmpty()) {
                    subject.onNext(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return subject;
    }
}
