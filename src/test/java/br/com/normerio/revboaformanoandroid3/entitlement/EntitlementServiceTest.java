package br.com.normerio.revboaformanoandroid3.entitlement;

import br.com.normerio.revboaformanoandroid3.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.enums.EntityType;
import br.com.normerio.revboaformanoandroid3.model.vo.ArticleDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.PurchaseOperation;
import br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes;
import br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dagger.ObjectGraph;
import stubs.store.StoreStandIn;

/**
 * The settings, HTTP helpers, sign-in, entitlements and purchasing against the server stand-in.
 */
public class EntitlementServiceTest extends AppTestCase {

    private static final String TREINO = "br.com.normerio.revista.treino";
    private static final String RECEITAS = "br.com.normerio.revista.receitas";





    private static ObjectGraph graph() {
        return MainApplication.getApplication().getApplicationGraph();
    }

    @Test
    public void settingsAreReadFromTheShippedFileAndPointAtTheServer() {
        SettingsService settings = graph().get(SettingsService.class);
        assertEquals(Boolean.TRUE, settings.getBoolean("Analytics/ShowOptInDialog"));
        assertNull(settings.getBoolean("Analytics/Missing"));
        assertFalse(settings.isPreview());
        assertEquals("revista", settings.getProjectId());
        assertNull(settings.getSegmentName());
        assertNull(settings.createDeliveryUrl(null));

        HttpUtils httpUtils = graph().get(HttpUtils.class);
        String href = httpUtils.createGetEntityHref(EntityType.COLLECTION, "top", null);
        assertEquals("/publication/revista/collection/top", href);
        assertEquals("/publication/revista/cardTemplate/basic?segment=vip",
                httpUtils.createGetEntityHref(EntityType.CARDTEMPLATE, "basic", "vip"));
        assertEquals(_server.getBaseUrl() + "/eds/publication/revista/collection/top", settings.createDeliveryUrl(href));
    }

    @Test
    public void metadataRequestIsCheckedByContentTypeAndDate() throws Exception {
        SettingsService settings = graph().get(SettingsService.class);
        HttpUtils httpUtils = graph().get(HttpUtils.class);
        EntitlementHelper helper = graph().get(EntitlementHelper.class);

        String url = settings.createDeliveryUrl("/publication/revista/collection/top");
        EntitlementHelper.TokenResponse response = helper.performMetadataHttpRequest(url, null, VersionedEntityMimeTypes.VIEW);
        try {
            assertEquals(url, response.requestUrl);
            assertTrue(response.response.isSuccessful());
            assertTrue(httpUtils.isContentTypeValid(response.response, VersionedEntityMimeTypes.VIEW));
            assertFalse(httpUtils.isContentTypeValid(response.response, VersionedEntityMimeTypes.SEARCH));
            assertFalse(httpUtils.isContentTypeValid(response.response, "application/vnd.adobe.view+json; version=1"));
            long date = httpUtils.getMillisecondsFromDateHeader(response.response);
            assertTrue(Math.abs(System.currentTimeMillis() - date) < 60000);
        } finally {
            response.response.close();
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("If-Modified-Since", "Mon, 01 Jan 2024 10:00:00 GMT");
        EntitlementHelper.TokenResponse conditional = helper.performBasicHttpRequest(
                settings.createDeliveryUrl("/publication/revista/sharedResource/style"), null, null, headers);
        assertEquals(304, conditional.response.code());
        conditional.response.close();
    }

    @Test
    public void signInLoadsTheReadersEntitlementsAndSignOutDropsThem() throws Exception {
        EntitlementService service = graph().get(EntitlementService.class);
        final List<String> changes = new ArrayList<String>();
        service.getChangedSignal().add(new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
            @Override
            public void onDispatch(PropertyChange<AuthenticationProvider> change) {
                changes.add(change.getPropertyName() + "=" + change.getNewValue());
            }
        });
        assertTrue(service.isAuthenticationEnabled());
        assertFalse(service.isAuthenticated());
        assertFalse(service.isEntitled(Arrays.asList(TREINO)));

        assertTrue(service.authenticate("bruno@example.com", "boaforma2", null));
        assertTrue(service.isAuthenticated());
        assertTrue(service.isEntitled(Arrays.asList(TREINO)));
        assertTrue(service.isEntitled(Arrays.asList(RECEITAS, TREINO)));
        assertFalse(service.isEntitled(Arrays.asList(RECEITAS)));
        assertEquals("isAuthenticated=true", changes.get(changes.size() - 1));

        service.refreshEntitlements(Arrays.asList(RECEITAS));
        assertFalse(service.isEntitled(Arrays.asList(RECEITAS)));
        assertTrue(service.isEntitled(Arrays.asList(TREINO)));

        service.logout();
        assertFalse(service.isAuthenticated());
        assertFalse(service.isEntitled(Arrays.asList(TREINO)));
        assertEquals("isAuthenticated=false", changes.get(changes.size() - 1));
    }

    @Test
    public void wrongPasswordIsNotTemporaryAndUnreachableServerIs() throws Exception {
        EntitlementService service = graph().get(EntitlementService.class);
        try {
            service.authenticate("ana@example.com", "wrong", null);
            fail("signed in with a wrong password");
        } catch (ViewerException e) {
            assertFalse(e.temporary);
            assertEquals(ViewerExceptionCode.AUTHENTICATION_FAILED, e.code);
        }
        assertFalse(service.isAuthenticated());

        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        SettingsService.setServerBaseUrl("http://127.0.0.1:" + closedPort);
        try {
            service.authenticate("ana@example.com", "boaforma1", null);
            fail("signed in without a server");
        } catch (ViewerException e) {
            assertTrue(e.temporary);
        } finally {
            SettingsService.setServerBaseUrl(_server.getBaseUrl());
        }
        assertFalse(service.isAuthenticated());
    }

    @Test
    public void purchaseThroughTheStoreStandInIsUnpaidUnlessATestSaysOtherwise() throws Exception {
        EntitlementService service = graph().get(EntitlementService.class);
        PurchasingService purchasing = graph().get(PurchasingService.class);

        PurchaseOperation unpaid = purchasing.purchase(RECEITAS, null);
        unpaid.waitForCompletion();
        assertEquals(OperationState.FAILED, unpaid.getState());
        assertEquals(ViewerExceptionCode.PURCHASE_FAILED, ((ViewerException) unpaid.getThrowable()).code);
        assertFalse(service.isEntitled(Arrays.asList(RECEITAS)));

        StoreStandIn.setAnswer(StoreStandIn.Answer.PAID);
        try {
            PurchaseOperation paid = purchasing.purchase(RECEITAS, null);
            paid.waitForCompletion();
            assertEquals(OperationState.COMPLETED, paid.getState());
            assertTrue(service.isEntitled(Arrays.asList(RECEITAS)));
        } finally {
            StoreStandIn.setAnswer(StoreStandIn.Answer.UNPAID);
        }
    }

    @Test
    public void offersAreFetchedForTheProducts() throws Exception {
        EntitlementService service = graph().get(EntitlementService.class);
        assertTrue(service.getOffers(Arrays.asList(TREINO)).isEmpty());
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.entityName = "treino";
        descriptor.entityId = "urn:revista:article:treino";
        descriptor.productIds = Arrays.asList(TREINO);
        service.refreshOffers(new Article(descriptor));
        List<Offer> offers = service.getOffers(Arrays.asList(TREINO, RECEITAS));
        assertEquals(1, offers.size());
        assertEquals("R$ 4,90", offers.get(0).getPrice());
    }
}
