/*
 * Ties one view ID and one error text to a fragment, and after every edit of the watched text
 * reports both back to the fragment, along with the watcher itself, through clearTransientError.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

/**
 * <p>
 * A TextWatcher subclass that asks the fragment to clear its error message when the text changes.
 * </p>
 *
 */
public class ErrorClearingTextWatcher implements TextWatcher {

    private String _errorText = null;
    private int _myViewId = -1;
    private NativeAuthenticationFragment _authFragment = null;

    public ErrorClearingTextWatcher(NativeAuthenticationFragment authFragment,
                                    int myViewId, String myError) {
        _authFragment = authFragment;
        _myViewId = myViewId;
        _errorText = myError;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] " +
                "with message [%s].", _myViewId, _errorText);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the Editable already holds the new text; passing this tells the fragment
        // which watcher fired, and the log message records the request to remove that watcher.
        _authFragment.clearTransientError(_myViewId, this, _errorText);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] " +
                "with message [%s].", _myViewId, _errorText);
    }

    /**
     * Left empty, as is beforeTextChanged; only afterTextChanged acts on an edit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public String getErrorText() {
        return _errorText;
    }
}
