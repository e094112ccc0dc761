/*
 * Dialog fragment that inflates the sign-in progress layout; being non-cancelable, it is not
 * closed by the back key or an outside touch, only by code that holds it.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.normerio.revboaformanoandroid3.R;

/**
 * The "signing in" dialog shown while a sign-in runs. The reader cannot dismiss it; the
 * sign-in form dismisses it when the sign-in is done.
 */
public class AuthProgressDialog extends DialogFragment {

    public AuthProgressDialog() {
        // Set in the constructor, so it also holds for instances the framework recreates through
        // this no-argument constructor.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_auth_progress, container, false);
    }
}
