package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * TextView in the app's font: Roboto bold when the layout asks for bold text, regular otherwise.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The layout's textStyle is read before the typeface is replaced, so bold set in XML
            // comes out as Roboto bold.
            Typeface current = getTypeface();
            boolean bold = current != null && current.isBold();
            IWaiterFonts fonts = IWaiterFonts.get(context);
            setTypeface(bold ? fonts.getRobotoBold() : fonts.getRobotoRegular());
        }
    }
}
