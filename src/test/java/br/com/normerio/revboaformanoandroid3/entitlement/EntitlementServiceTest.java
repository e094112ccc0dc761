/*
 * Robolectric tests of entitlement refresh and paywall purchase, run against the _server inherited
 * from AppTestCase. Static helpers pull singletons out of the application's Dagger graph. They
 * fetch and parse an article's delivery JSON over HTTP into an entity and build a paywall view for
 * that article. The tests drive operations to completion and read state back through the same
 * graph. SettingsService's server base URL is global state, so a test that changes it must put
 * _server's URL back.
 */
package br.com.normerio.revboaformanoandroid3.entitlement;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.*;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.operation.*;
import br.com.normerio.revboaformanoandroid3.utils.*;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

public class EntitlementServiceTest extends AppTestCase {

    /**
     * Read from the application on every call rather than cached, so helpers always use the graph
     * of the application that is current for the test.
     */
    public static ObjectGraph graph() {
        return MainApplication.getApplication().getApplicationGraph();
    }

    public static Callable<Boolean> loaded() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return MainApplication.getApplication().isPublicationLoaded();
            }
        };
    }

    /**
     * Polled by waitFor; it reads the visibility on each call, so it reflects the view's state at
     * the moment of the poll.
     */
    public static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Each call refetches and reparses the article JSON from the test server, then hands the
     * descriptor to EntityFactory.getOrCreateEntity, which decides whether an existing entity is
     * reused.
     */
    public static Article article(String name) throws Exception {
        return (Article) graph().get(EntityFactory.class).getOrCreateEntity(graph().get(EntityDeliveryServiceParser.class)
                .parseArticle(new URL(_server.getBaseUrl() + "/eds/publication/revista/article/" + name).openStream()));
    }

    public static View paywall(Activity activity) throws Exception {
        // The paywall is always built for the "receitas" article, with null for the two middle
        // arguments.
        return graph().get(ViewFactory.class).createPaywallView(activity, null, null, article("receitas"));
    }

    @Test // Entitlements (with the reader's token) and offers refreshed for a content element; a failure is logged.
    public void refreshForContentElement() throws Exception {
        EntitlementService service = graph().get(EntitlementService.class);
        Article receitas = article("receitas");
        // Signs in before refreshing so the refresh runs for an authenticated reader; even then
        // the article is expected to stay not entitled.
        service.authenticate("bruno@example.com", "boaforma2", null);
        Operation<?> op = receitas.refreshEntitlements();
        op.waitForCompletion();
        assertEquals(OperationState.COMPLETED, op.getState());
        assertFalse(receitas.isEntitled());
        // Points the service at an address this test expects to fail, so the second refresh ends
        // FAILED; the finally block restores _server's URL even if waiting throws, or later tests
        // would keep using the failing address.
        SettingsService.setServerBaseUrl("http://127.0.0.1:1");
        try {
            op = receitas.refreshEntitlements();
            op.waitForCompletion();
        } finally {
            SettingsService.setServerBaseUrl(_server.getBaseUrl());
        }
        assertEquals(OperationState.FAILED, op.getState());
        // Joins every message logged under the LOGGING tag, so the error line is found however
        // many entries come before it.
        String logged = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOGGING")) {
            logged += item.msg;
        }
        assertTrue(logged.contains("EntitlementUpdateError entityId=" + receitas.getId()));
        // refreshEntitlements hands back an operation the test only waits on, while this one from
        // OperationFactory must be started before waiting.
        op = graph().get(OperationFactory.class).createRefreshOffersOperation(receitas);
        op.start();
        op.waitForCompletion();
        assertEquals("R$ 3,90", service.getOffers(receitas.getProductIds()).get(0).getPrice());
    }

    @Test // The paywall's purchase is answered unpaid and the content stays locked.
    public void purchaseUnpaid() throws Exception {
        // setup() takes the activity through create, start and resume, so the paywall is built on
        // a live context.
        final View paywall = paywall(Robolectric.buildActivity(DpsActivity.class).setup().get());
        final ViewGroup offers = paywall.findViewById(R.id.paywall_offers);
        TextView error = paywall.findViewById(R.id.paywall_error);
        // Waits until the paywall has filled in exactly one offer row; clicking any earlier would
        // find no child.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offers.getChildCount() == 1;
            }
        });
        // The click starts the purchase, whose answer arrives asynchronously, so the test waits
        // for the error view to become visible before reading its text.
        offers.getChildAt(0).performClick();
        waitFor(visible(error));
        assertEquals(paywall.getContext().getString(R.string.paywall_purchase_failed), error.getText().toString());
        // The paywall stays on screen and a freshly read article is still not entitled, because
        // the purchase was answered unpaid.
        assertEquals(View.VISIBLE, paywall.getVisibility());
        assertFalse(article("receitas").isEntitled());
    }
}
