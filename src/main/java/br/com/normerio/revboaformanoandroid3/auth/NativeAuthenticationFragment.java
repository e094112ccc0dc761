/*
 * Hosts the sign-in form and serves as the view side of an AuthenticationHandler: it wires the
 * sign-in button to the handler, gives it the trimmed id and the raw password, and shows errors
 * and a progress dialog when the handler asks. The handler is created once, on the first attach
 * after field injection; it is attached in onStart and detached in onDestroyView. Each error shown
 * registers an ErrorClearingTextWatcher in _watchers; an edit leads to clearTransientError, which
 * drops that watcher and clears the error if it still matches, while clearError removes all of
 * them at once.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The native sign-in form; the {@link AuthenticationHandler} reads its fields and reports back
 * through it. An error shown stays until the reader edits its field ({@link ErrorClearingTextWatcher}).
 */
public class NativeAuthenticationFragment extends DialogFragment {

    /**
     * Tag under which the progress dialog is added to the fragment manager.
     */
    private static final String PROGRESS_DIALOG_TAG = "auth_progress_dialog";

    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;

    private AuthenticationHandler _authenticationHandler;
    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog; while it is set, a second
     * show is ignored.
     */
    private AuthProgressDialog _progressDialog;

    private EditText _authIdField;
    private EditText _passwordField;
    private TextView _errorText;

    /**
     * The watchers placed on the fields, with the field each one is on.
     */
    private final Map<ErrorClearingTextWatcher, EditText> _watchers = new HashMap<ErrorClearingTextWatcher, EditText>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection and handler creation happen only on the first attach; a later attach keeps the
        // existing handler.
        if (_authenticationHandler == null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
            // Created after injection, since the factory field is null until then.
            _authenticationHandler = _authenticationHandlerFactory.createAuthenticationHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_native_authentication, container, false);
        _authIdField = (EditText) view.findViewById(R.id.auth_id_field);
        _passwordField = (EditText) view.findViewById(R.id.auth_password_field);
        _errorText = (TextView) view.findViewById(R.id.auth_error_text);
        view.findViewById(R.id.auth_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Sign-in requested");
                // The handler reads the fields back through getAuthId and getPassword.
                _authenticationHandler.handleAuthentication();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        _authenticationHandler.attach();
    }

    @Override
    public void onDestroyView() {
        // The handler must not call back into views that are gone.
        _authenticationHandler.detach();
        // Without this, the dialog shown through the fragment manager would stay up after the
        // form's view is gone.
        dismissProgressDialog();
        // Takes the watchers off fields that are about to be dropped and empties _watchers, so no
        // entry still points at the old views.
        clearError();
        super.onDestroyView();
    }

    public String getAuthId() {
        // The id is trimmed, so spaces alone do not count as input, while the password is returned
        // exactly as typed.
        return _authIdField.getText().toString().trim();
    }

    public String getPassword() {
        return _passwordField.getText().toString();
    }

    /**
     * False when a field is empty; each empty field then shows why.
     */
    public boolean isReadyToStartAuthentication() {
        // Both fields are checked even when the first one fails, so each empty field gets its own
        // error and watcher: with both empty this gives two field errors and false.
        boolean ready = true;
        if (getAuthId().isEmpty()) {
            showFieldError(_authIdField, getString(R.string.auth_missing_auth_id));
            ready = false;
        }
        if (getPassword().isEmpty()) {
            showFieldError(_passwordField, getString(R.string.auth_missing_password));
            ready = false;
        }
        return ready;
    }

    /**
     * Removes every error shown: the error line, the fields' errors and their watchers.
     */
    public void clearError() {
        // Each watcher comes off the field it was added to, and that field's error is cleared
        // whether or not that watcher set it.
        for (Map.Entry<ErrorClearingTextWatcher, EditText> entry : _watchers.entrySet()) {
            entry.getValue().removeTextChangedListener(entry.getKey());
            entry.getValue().setError(null);
        }
        _watchers.clear();
        // _errorText is null until onCreateView, so clearError works even before a view exists.
        if (_errorText != null) {
            hideErrorLine();
        }
    }

    /**
     * Shows the message on the error line until the reader edits either field.
     */
    public void showTransientError(String message) {
        // Ignored when no view has been created yet.
        if (_errorText == null) {
            return;
        }
        _errorText.setText(message);
        _errorText.setVisibility(View.VISIBLE);
        // One watcher on each field carries the message, so an edit to either field hides the
        // line.
        addWatcher(_authIdField, message);
        addWatcher(_passwordField, message);
    }

    /**
     * Called by a watcher when its field was edited: the message it stands for goes away, and so
     * does the watcher.
     */
    public void clearTransientError(int viewId, final ErrorClearingTextWatcher watcher, String errorText) {
        // Taking the watcher out of the map first means a repeat call for the same watcher finds
        // no field and leaves field errors alone.
        final EditText field = _watchers.remove(watcher);
        if (field != null) {
            // The field's error is cleared only while it is still this watcher's message; a newer
            // error set on the field since then stays.
            if (field.getError() != null && field.getError().toString().equals(errorText)) {
                field.setError(null);
            }
            // The field is still telling its watchers about this edit, so the watcher is removed
            // once that is over.
            field.post(new Runnable() {
                @Override
                public void run() {
                    field.removeTextChangedListener(watcher);
                }
            });
        }
        // The line is hidden only while it still shows this message: a watcher for "Wrong
        // password" leaves a newer "Network error" on screen.
        if (_errorText != null && errorText != null && errorText.contentEquals(_errorText.getText())) {
            hideErrorLine();
        }
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Cleared error [%s] of view ID [%d]", errorText, viewId);
    }

    public void showProgressDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        // At most one dialog at a time, and none while the fragment has no fragment manager, as
        // when it is not attached.
        if (_progressDialog != null || fragmentManager == null) {
            return;
        }
        _progressDialog = _authProgressDialogFactory.createAuthProgressDialog();
        _progressDialog.show(fragmentManager, PROGRESS_DIALOG_TAG);
    }

    public void dismissProgressDialog() {
        if (_progressDialog != null) {
            // dismissAllowingStateLoss still works after the activity has saved its state, when a
            // plain dismiss would throw.
            _progressDialog.dismissAllowingStateLoss();
            _progressDialog = null;
        }
    }

    /**
     * The text is cleared as well as hidden, so the contentEquals check in clearTransientError
     * stops matching the old message.
     */
    private void hideErrorLine() {
        _errorText.setText(null);
        _errorText.setVisibility(View.GONE);
    }

    private void showFieldError(EditText field, String message) {
        field.setError(message);
        addWatcher(field, message);
    }

    private void addWatcher(EditText field, String message) {
        // The watcher gets this fragment, the field's id and the message, which
        // clearTransientError receives back when the field is edited.
        ErrorClearingTextWatcher watcher = new ErrorClearingTextWatcher(this, field.getId(), message);
        field.addTextChangedListener(watcher);
        // Recorded so that clearError can find the watcher and remove it later.
        _watchers.put(watcher, field);
    }
}
