/*
 * Holds the application's sign-in state, taken from an AuthenticationProvider, and runs sign-in
 * and sign-out as operations on a background executor. The constructor subscribes to the
 * provider's changed signal, and the model re-publishes the relevant changes on its own changed
 * signal as PropertyChange lists. In doing so it renames isAuthenticated to isSignedIn and
 * isAuthenticationEnabled to hasAuthentication. Changes of the current state-changing operation,
 * tracked by an OperationOwnerDelegate, are published the same way under
 * currentStateChangingOperation, which lets AuthenticationHandler find a new SignInOperation and
 * wait for it. signIn and signOut return null while any state-changing operation is current.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import android.content.Intent;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.LoadAt;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwner;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwnerDelegate;
import br.com.normerio.revboaformanoandroid3.operation.SignInOperation;
import br.com.normerio.revboaformanoandroid3.operation.SignOutOperation;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * <p>
 *     Tracks the sign-in state and runs sign-in and sign-out operations.
 * </p>
 **/
@Singleton
public class AuthenticationModel implements OperationOwner {

    private final AuthenticationProvider _authenticationProvider;

    /**
     * Passes null to the delegate's constructor; the override turns every change of the current
     * state-changing operation into a change list on _changedSignal that carries the old and new
     * operation.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate
            = new OperationOwnerDelegate(null) {
        @Override
        protected void onStateChangingOperationChange(
                Operation oldOperation, Operation newOperation) {
            _changedSignal.dispatch(PropertyChange.createList(
                    AuthenticationModel.this, "currentStateChangingOperation",
                    oldOperation, newOperation));
        }
    };

    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler =
            new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
    @Override
    public void onDispatch(PropertyChange<AuthenticationProvider> change) {

        // Only these two property names are acted on; any other change from the provider is
        // ignored and not re-published.
        if(change.getPropertyName().equals("isAuthenticated")) {
            // Mark restricted content for update according to the new sign-in state.
            if (!_settingsService.isPreview()) {
                // The new value is unboxed from an Object, so for this property it has to be a
                // non-null Boolean. Signing in asks stored collections to try visibility and
                // content updates, while signing out forces an update of each.
                if ((boolean)change.getNewValue() == true) {
                    markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate();
                } else {
                    markRestrictedContentToForceAutoUpdate();
                }
            }

            // Published after the content marks are set, under the name that listeners of this
            // model use, with the provider's old and new values passed through.
            _changedSignal.dispatch(PropertyChange.createList(
                    AuthenticationModel.this, "isSignedIn", change.getOldValue(), change.getNewValue()));

            if ((boolean)change.getNewValue() == false) {
                // On sign-out, non-entitled collections are unpinned before the UI restarts.
                _pinManager.unpinNonEntitledCollections();

                // Restart at the top-level collection in a fresh task.
                Publication currentPublication = MainApplication.getPublication().getCurrent();
                CollectionElement collectionElement = currentPublication.getTopLevelContent();
                // Builds the start point from the current publication's top-level content ID, so
                // getCurrent and getTopLevelContent must not return null here.
                LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, collectionElement.getId());

                Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
                intent.putExtra("load_at", loadAt);
                // NEW_TASK is required to start an activity from the application context, and
                // CLEAR_TASK discards the existing task, so the signed-out user cannot go back to
                // screens opened while signed in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MainApplication.getAppContext().startActivity(intent);
            }

        } else if (change.getPropertyName()
                .equals("isAuthenticationEnabled")) {

            _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this,
                    "hasAuthentication", change.getOldValue(), change.getNewValue()));
        }
        }
    };

    /**
     * Kept as the implementation type so this class can dispatch; getChangedSignal hands it out as
     * a plain Signal for adding and removing handlers.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;

    @Inject OperationFactory _operationFactory;

    @Inject BackgroundExecutor _executor;

    @Inject
    PinManager _pinManager;

    @Inject DatabaseUtils _databaseUtils;

    @Inject SettingsService _settingsService;


    @Inject
    public AuthenticationModel(
            SignalFactory signalFactory,
            AuthenticationProvider authenticationProvider) {

        super();

        // Created before the provider subscription below, because that handler dispatches on this
        // signal.
        _changedSignal = signalFactory.createSignal();

        _authenticationProvider = authenticationProvider;

        _authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Returns the started operation, or null when another state-changing operation is current or
     * start throws DoubleStartException. Callers must treat null as an immediate failure, as
     * AuthenticationHandler does.
     */
    public SignInOperation signIn(String username, String password) {

        if (getCurrentStateChangingOperation() != null) {
            return null;
        }

        SignInOperation operation = _operationFactory.createSignIn(
                this, username, password);

        try {
            operation.start(_executor);
            return operation;
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
        }

        return null;
    }

    public SignOutOperation signOut() {

        if (getCurrentStateChangingOperation() != null) {
            return null;
        }

        SignOutOperation operation = _operationFactory.createSignOut(this);

        try {
            operation.start(_executor);
            return operation;
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
        }

        return null;
    }

    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }

    public boolean isAuthenticationUsingWebView() {
        return _authenticationProvider.isAuthenticationUsingWebView();
    }

    public boolean hasAuthentication() {
        return _authenticationProvider.isAuthenticationEnabled();
    }

    /**
     * Sets the force flag on every unversioned collection reference that has a hash and queues a
     * background save for each; an empty list changes nothing.
     */
    public void markRestrictedContentToForceAutoUpdate() {

        List<UnversionedReference> allCollectionHashWithReferences = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
        for(UnversionedReference<FilteredCollection> collectionHashWithReference : allCollectionHashWithReferences) {
            collectionHashWithReference.setForceAutoUpdate(true);
            collectionHashWithReference.backgroundPersist();
        }
    }

    /**
     * Same loop as the force variant, but it sets both try flags, so each reference asks for a
     * visibility update and a content update; used when the provider reports sign-in.
     */
    public void markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate() {

        List<UnversionedReference> allCollectionHashWithReferences = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
        for(UnversionedReference<FilteredCollection> collectionHashWithReference : allCollectionHashWithReferences) {
            collectionHashWithReference.setTryAutoVisibilityUpdate(true);
            collectionHashWithReference.setTryAutoUpdate(true);
            collectionHashWithReference.backgroundPersist();
        }
    }

}
