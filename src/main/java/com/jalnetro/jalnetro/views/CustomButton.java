/*
 * Sets the medium Roboto typeface from IWaiterFonts when the button is built.
 */
package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * Button in the app's medium font.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so the font lookup runs only on a device.
        if (!isInEditMode()) {
            setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        }
    }
}
