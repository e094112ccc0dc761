/*
 * Applies a ChromeStyleDescriptor to a text view: a null style changes nothing, and a null primary
 * colour keeps the current text colour.
 */
package br.com.normerio.revboaformanoandroid3.chrome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.utils.FontUtils;

/**
 * A text view that takes a chrome style's text colour and font.
 */
public class ChromeTextView extends TextView {

    public ChromeTextView(Context context) {
        super(context);
    }

    public ChromeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils) {
        if (style == null) {
            return;
        }
        if (style.primaryColor != null) {
            setTextColor(style.primaryColor);
        }
        // The font is set only when FontUtils returns a typeface for the name; otherwise the view
        // keeps the typeface it already has.
        final Typeface typeface = fontUtils.getTypeface(style.fontName);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
