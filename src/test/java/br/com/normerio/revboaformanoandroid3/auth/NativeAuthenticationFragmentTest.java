/*
 * Runs the native sign-in form end to end against the test server: signing in from the drawer,
 * form errors and their clearing, and signing out. The tests drive real views and wait for the
 * drawer, the paywall and the form to change. They reach the authentication model through the
 * handler factory, and they hold the entitlement service's private lock to force two operations to
 * overlap. The sign-out test checks the database changes, the restart intent and the property
 * names sent on the model's changed signal.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import static br.com.normerio.revboaformanoandroid3.entitlement.EntitlementServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.LoadAt;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.signal.*;
import br.com.normerio.revboaformanoandroid3.utils.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.Callable;

public class NativeAuthenticationFragmentTest extends AppTestCase {

    /**
     * First view in the drawer with the given text, or null when the drawer shows none yet.
     */
    private static View row(CollectionActivity activity, String text) {
        ArrayList<View> rows = new ArrayList<View>();
        activity.getDrawerView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static AuthenticationModel model() {
        // The test relies on the handler's model being the same one the form uses; the form's
        // error text later follows calls made on it.
        return graph().get(AuthenticationHandlerFactory.class).createAuthenticationHandler(new NativeAuthenticationFragment())._authenticationModel;
    }

    @Test // Drawer's Sign In: form closes, drawer shows Sign Out, paid content opens.
    public void signInFromDrawer() throws Exception {
        final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final View paywall = paywall(activity);
        // Before signing in, the paywall offers a sign-in button.
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.paywall_sign_in).getVisibility());
        // The drawer fills in later, so the test waits for more than two items and a Sign In row
        // before clicking.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getDrawerView().getDrawerAdapter().getItemCount() > 2 && row(activity, "Sign In") != null;
            }
        });
        row(activity, "Sign In").performClick();
        // Runs the fragment transaction at once, so the form can be found by its tag and has a
        // view.
        activity.getSupportFragmentManager().executePendingTransactions();
        final NativeAuthenticationFragment form = (NativeAuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("authentication");
        View view = form.getView();
        ((EditText) view.findViewById(R.id.auth_id_field)).setText("ana@example.com");
        ((EditText) view.findViewById(R.id.auth_password_field)).setText("boaforma1");
        view.findViewById(R.id.auth_sign_in_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Success needs all three: the form removed, a Sign Out row in the drawer and the
                // paywall hidden.
                return !form.isAdded() && row(activity, "Sign Out") != null && paywall.getVisibility() == View.GONE;
            }
        });
    }

    @Test // Empty field refused, error cleared on edit, wrong password/server down messages, one answer per attempt.
    public void formErrors() throws Exception {
        waitFor(loaded());
        DpsActivity activity = Robolectric.buildActivity(DpsActivity.class).setup().get();
        NativeAuthenticationFragment form = new NativeAuthenticationFragment();
        // showNow commits synchronously, so the form's view exists on the next line.
        form.showNow(activity.getSupportFragmentManager(), "auth");
        View view = form.getView();
        EditText id = view.findViewById(R.id.auth_id_field);
        EditText password = view.findViewById(R.id.auth_password_field);
        TextView error = view.findViewById(R.id.auth_error_text);
        View signIn = view.findViewById(R.id.auth_sign_in_button);
        AuthenticationModel model = model();

        // An empty id field is refused on the form itself: an error is set on the field and no
        // operation starts.
        signIn.performClick();
        assertNotNull(id.getError());
        assertNull(model.getCurrentStateChangingOperation());
        id.setText("ana@example.com");
        assertNull(id.getError());

        password.setText("wrong");
        signIn.performClick();
        waitFor(visible(error));
        assertEquals(activity.getString(R.string.authenticationFailedNotTemporary), error.getText().toString());
        // A failed attempt must leave exactly one text watcher on the id field.
        assertEquals(1, shadowOf(id).getWatchers().size());
        password.setText("boaforma1");
        // Editing the password hides the error.
        assertEquals(View.GONE, error.getVisibility());

        // Nothing listens on port 1, so the attempt fails as if the server were down. The finally
        // block restores the server URL for the later steps and tests.
        SettingsService.setServerBaseUrl("http://127.0.0.1:1");
        try {
            signIn.performClick();
            waitFor(visible(error));
        } finally {
            SettingsService.setServerBaseUrl(_server.getBaseUrl());
        }
        // The form's text stays at the temporary-failure message of its own attempt, not the
        // answer to this direct wrong-password sign-in.
        model.signIn("ana@example.com", "wrong").waitForCompletion();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.authenticationFailedTemporary), error.getText().toString());

        // A sign-in while a sign-out runs is refused at once: no dialog left, an error shown.
        Field lock = EntitlementService.class.getDeclaredField("_lock");
        lock.setAccessible(true);
        Operation<?> out;
        // While the test holds the entitlement service's lock, the sign-out cannot finish, so the
        // click lands during it and must be refused at once.
        synchronized (lock.get(graph().get(EntitlementService.class))) {
            out = model.signOut();
            signIn.performClick();
        }
        out.waitForCompletion();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The refused sign-in must leave no progress dialog, and must show the non-temporary
        // error.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("auth_progress_dialog"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.authenticationFailedNotTemporary), error.getText().toString());
    }

    @Test // Sign out: references forced to update, unentitled pins gone, restart at the top; model's change names.
    public void signOut() throws Exception {
        waitFor(loaded());
        AuthenticationModel model = model();
        final List<Object> changes = new ArrayList<Object>();
        // Each dispatch adds its first change as property name plus new value, for example
        // "isSignedIntrue".
        model.getChangedSignal().add(new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
            public void onDispatch(List<PropertyChange<AuthenticationModel>> list) {
                changes.add(list.get(0).getPropertyName() + list.get(0).getNewValue());
            }
        });
        model.signIn("ana@example.com", "boaforma1").waitForCompletion();
        // A protected collection vip with the product ids of article receitas is pinned and saved,
        // with a reference that carries a visibility hash, so the sign-out has content to remove
        // and to update.
        CollectionDescriptor cd = new CollectionDescriptor();
        cd.entityId = cd.entityName = "vip";
        cd.accessState = "protected";
        cd.productIds = article("receitas").getProductIds();
        EntityFactory factory = graph().get(EntityFactory.class);
        FilteredCollection vip = factory.getOrCreateFilteredCollection(cd);
        vip.setPinState(null, this, FilteredCollection.PinState.PINNED);
        vip.persist();
        UnversionedReference reference = factory.getOrCreateUnversionedReference("vip", vip);
        reference.setVisibilityHash("h");
        reference.persist();

        model.signOut().waitForCompletion();
        // After sign-out, no pinned collection may remain, and exactly one reference must be
        // flagged forceAutoUpdate.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return graph().get(DatabaseUtils.class).getPinnedFilteredCollections().isEmpty()
                        && UnversionedReference.getDao().queryBuilder().where().eq("forceAutoUpdate", true).countOf() == 1;
            }
        });
        // The app restarts CollectionActivity, and its load_at extra points at the current
        // publication's top-level content.
        Intent restart = shadowOf(MainApplication.getApplication()).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), restart.getComponent().getClassName());
        LoadAt loadAt = (LoadAt) restart.getSerializableExtra("load_at");
        assertEquals(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, loadAt.getType());
        assertEquals(MainApplication.getPublication().getCurrent().getTopLevelContent().getId(), loadAt.getId());
        ((SignalFactory.SignalImpl) graph().get(EntitlementService.class).getChangedSignal())
                .dispatch(new PropertyChange(null, "isAuthenticationEnabled", false, true, null));
        // The list may hold more entries, but it must contain the sign-in, the sign-out and the
        // authentication change.
        assertTrue(changes.containsAll(Arrays.asList("isSignedIntrue", "isSignedInfalse", "hasAuthenticationtrue")));
    }
}
