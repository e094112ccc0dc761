/*
 * Builds an alert dialog as usual, then after showing it paints the window background and the
 * three buttons' text in the chrome style's colours. A null style or null colour leaves that part
 * untouched.
 */
package br.com.normerio.revboaformanoandroid3.chrome;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

/**
 * An alert dialog builder whose dialog takes a chrome style: its background colour for the window
 * and its primary colour for the buttons.
 */
public class ChromeAlertDialog extends AlertDialog.Builder {

    private final ChromeStyleDescriptor _style;

    public ChromeAlertDialog(Context context, ChromeStyleDescriptor style) {
        super(context);
        _style = style;
    }

    @Override
    public AlertDialog show() {
        // Styling must follow super.show(), since the window and buttons exist only once the
        // dialog is created.
        final AlertDialog dialog = super.show();
        if (_style != null) {
            if (_style.backgroundColor != null && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(_style.backgroundColor));
            }
            if (_style.primaryColor != null) {
                colorButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
                colorButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
                colorButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
            }
        }
        return dialog;
    }

    private void colorButton(Button button) {
        // getButton gives null for a button the dialog does not have.
        if (button != null) {
            button.setTextColor(_style.primaryColor);
        }
    }
}
