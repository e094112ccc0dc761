package br.com.normerio.revboaformanoandroid3.auth;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.SignInOperation;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * <p>
 * An AuthenticationHandler will listen for a {@link NativeAuthenticationFragment} to declare its intention
 * to sign in, and respond appropriately. It will gather information from the fragment
 * and send it off to the AuthenticationModel to actually do the sign-in work. Once that work is
 * done, the handler will alert the fragment of the result of the authentication.
 * </p>
 *
 */
public class AuthenticationHandler {

    /**
     * Never null; the constructor rejects a null fragment.
     */
    private final NativeAuthenticationFragment _authFragment;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    ThreadUtils _threadUtils;

    // Handler for any notifications from the model that the auth fragment should know about.
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _changeHandler
            = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            // One dispatch can carry several changes, and only the operation change matters here.
            for (PropertyChange<AuthenticationModel> change: data) {
                if (change.getPropertyName()
                        .equals("currentStateChangingOperation")) {
                    // If we started a model operation, we're interested in when it completes.
                    Operation<?> currentOp = _authenticationModel.getCurrentStateChangingOperation();
                    // instanceof is false for null, so a change to no current operation is
                    // ignored, as is a sign-out operation.
                    if (currentOp instanceof SignInOperation) {
                        ((SignInOperation) currentOp).getWorkDoneSignal()
                                .addOnce(_signInDoneHandler);
                    }
                }
            }
        }
    };

    // Listen for the sign-in operation to complete and then act accordingly.
    private final Signal.Handler<Operation<Void>> _signInDoneHandler
            = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {

            // The error is read on the dispatching thread, but the response touches the fragment
            // and so must run on the UI thread.
            final Throwable throwable = operation.getThrowable();

            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    respondToAuthentication(throwable);
                }
            });
        }
    };

    /**
     * Constructs a new handler for the given fragment.
     */
    protected AuthenticationHandler(NativeAuthenticationFragment authFragment) {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
        // Fail at construction rather than on the first fragment call later.
        if (authFragment == null) {
            throw new IllegalArgumentException(
                    "AuthenticationHandler must be created with a non-null AuthenticationFragment");
        }
        _authFragment = authFragment;
    }

    /**
     * Starts a sign-in with the credentials entered in the fragment, if it is ready.
     */
    public void handleAuthentication() {

        // Clear any earlier error first so an old message never stays beside a new attempt.
        _authFragment.clearError();

        if (_authFragment.isReadyToStartAuthentication()) {
            _authFragment.showProgressDialog();

            // Attach before starting the operation so the change that makes it current is not
            // missed.
            this.attach();
            SignInOperation op = _authenticationModel.signIn(
                    _authFragment.getAuthId(), _authFragment.getPassword());

            // signIn returns null if any state-changing operation is already current or the start
            // throws; the attempt then ends at once with an error.
            if (op != null) {
                op.getWorkDoneSignal().add(_signInDoneHandler);
            } else {
                respondToAuthentication(null);
            }
        }
    }

    public void attach() {
        _authenticationModel.getChangedSignal().add(_changeHandler);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    public void detach() {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
        _authenticationModel.getChangedSignal().remove(_changeHandler);

        // Also unhook the done handler so a later completion does not call back into this
        // handler's fragment.
        Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();
        if (oldOp instanceof SignInOperation) {
            ((SignInOperation) oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
        }
    }

    /**
     * Notifies the user of the success or failure of the sign-in, and detaches the handler.
     */
    public void respondToAuthentication(Throwable throwable) {

        // The dialog is dismissed on both success and failure.
        _authFragment.dismissProgressDialog();

        // Make sure the user didn't just get signed-in before removing the fragment
        // from its host activity.
        if (_authenticationModel.isSignedIn()) {
            // State loss is allowed because this can run after the host activity has saved its
            // state.
            _authFragment.dismissAllowingStateLoss();
        }
        // Show an error.
        else {

            // Only a ViewerException flagged temporary gets the temporary message; any other
            // throwable, or null, gets the other one.
            if (throwable instanceof ViewerException && ((ViewerException) throwable).temporary) {
                _authFragment.showTransientError(
                        MainApplication.getResourceString(R.string.authenticationFailedTemporary));
            } else {
                _authFragment.showTransientError(
                        MainApplication.getResourceString(R.string.authenticationFailedNotTemporary));
            }
        }

        // Detaching last pairs every attach in handleAuthentication with one detach.
        this.detach();
    }
}
