/*
 * Starts the app while nothing listens at the configured server URL. The @BeforeClass points the
 * base URL at a local port that has just been released. The launcher must then still reach the
 * no-publication splash message, load a shell publication, build no collection context and show
 * only the drawer's fixed rows.
 */
package br.com.normerio.revboaformanoandroid3.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.AppTestCase;
import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * The app starts with the content service down (runs after AppTestCase's @BeforeClass).
 */
public class StartOfflineTest extends AppTestCase {

    @BeforeClass
    public static void pointAtClosedPort() throws Exception {
        // Port 0 lets the system choose a free port. Closing the socket right away leaves nothing
        // listening there, so requests fail at connect.
        final ServerSocket socket = new ServerSocket(0);
        socket.close();
        SettingsService.setServerBaseUrl("http://127.0.0.1:" + socket.getLocalPort());
    }

    /** Without the stand-in the launcher still opens: splash message, and the drawer's Sign In and Settings. */
    @Test
    public void startsWithServiceDown() throws Exception {
        final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final TextView message = activity.findViewById(R.id.splash_message);
        final String expected = activity.getString(R.string.splash_no_publication);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(message.getText().toString());
            }
        });
        // Loading still counts as finished, only with a shell publication; the null collection
        // context shows there is nothing to browse.
        assertTrue(MainApplication.getApplication().isPublicationLoaded());
        assertTrue(MainApplication.getPublication().getCurrent().isShell());
        assertNull(controller(activity).getCollectionContext());
        assertEquals("Sign In;Settings;", StartTest.drawerRows(activity));
    }
}
