package br.com.normerio.revboaformanoandroid3.auth;

import br.com.normerio.revboaformanoandroid3.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Arrays;


/**
 * The native sign-in form against the server stand-in: empty fields are refused, errors go away
 * on edit, a wrong password shows the not-temporary message, the right one signs in and closes
 * the form.
 */
public class NativeAuthenticationFragmentTest extends AppTestCase {





    private interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper until the condition holds (the sign-in runs on a background thread).
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void signInForm() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final NativeAuthenticationFragment fragment = new NativeAuthenticationFragment();
        fragment.show(activity.getSupportFragmentManager(), "auth");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        View view = fragment.getView();
        EditText authId = (EditText) view.findViewById(R.id.auth_id_field);
        EditText password = (EditText) view.findViewById(R.id.auth_password_field);
        final TextView error = (TextView) view.findViewById(R.id.auth_error_text);
        View signIn = view.findViewById(R.id.auth_sign_in_button);
        final EntitlementService service = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Empty fields: refused, each field says why, nothing starts.
        signIn.performClick();
        assertNotNull(authId.getError());
        assertNotNull(password.getError());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragmentManager.findFragmentByTag("auth_progress_dialog"));

        // Editing a field clears its own error only.
        authId.setText("ana@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(authId.getError());
        assertNotNull(password.getError());

        // A wrong password: the not-temporary message, until a field is edited.
        password.setText("wrong");
        signIn.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getString(R.string.authenticationFailedNotTemporary), error.getText().toString());
        assertFalse(service.isAuthenticated());
        assertNull(fragmentManager.findFragmentByTag("auth_progress_dialog"));
        password.setText("boaforma1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());

        // The right password: signed in and the form is gone.
        signIn.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return service.isAuthenticated() && !fragment.isAdded();
            }
        });
        assertTrue(service.isEntitled(Arrays.asList("br.com.normerio.revista.receitas")));
    }
}
