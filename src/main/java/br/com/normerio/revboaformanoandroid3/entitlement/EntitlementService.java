/*
 * Keeps the reader's sign-in state and entitled product ids in step with the entitlement web
 * service. The stored token alone decides whether the reader is signed in. Entitled ids live in a
 * lazily loaded map mirrored to the Entitlement table, and they change only through putEntitlement
 * and removeEntitlements while _lock is held. Every request goes through executeForJson, which
 * turns transport and HTTP failures into ViewerExceptions. Public methods change state under _lock
 * and then announce it outside the lock, entitlements before sign-in state. Offers are cached
 * separately under their own monitor and are only added or replaced.
 */
package br.com.normerio.revboaformanoandroid3.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The reader's account with the entitlement service: sign-in and sign-out, entitled product ids
 * (kept in the {@link Entitlement} table) and the store's offers. The changed signal sends
 * "isAuthenticated" and "entitlements" (the entitled product ids).
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

    /**
     * The header that carries the sign-in token to the services.
     */
    public static final String AUTH_TOKEN_HEADER = "x-dps-auth-token";

    /**
     * The token is the only value kept in this preferences file, which the constructor opens in
     * private mode.
     */
    private static final String PREFERENCES_NAME = "entitlement";
    private static final String PREF_AUTH_TOKEN = "authToken";

    /**
     * Shared with the rest of the app; set by the graph's static injection.
     */
    @Inject
    static OkHttpClient _httpClient;

    private final SettingsService _settingsService;
    private final SharedPreferences _preferences;
    private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;

    /**
     * Serializes sign-in, sign-out and the writes to the entitled set.
     */
    private final Object _lock = new Object();

    /**
     * The Entitlement table's rows by product id; loaded on first use.
     */
    private Map<String, Entitlement> _entitlements = null;

    /**
     * Offers by product id, filled by refreshOffers and read by getOffers. This map is guarded by
     * its own monitor rather than _lock, so offer requests never wait on sign-in work.
     */
    private final Map<String, Offer> _offers = new HashMap<String, Offer>();

    @Inject
    public EntitlementService(Context context, SettingsService settingsService, SignalFactory signalFactory) {
        _settingsService = settingsService;
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        _changedSignal = signalFactory.createSignal();
    }

    @Override
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public boolean isAuthenticated() {
        // A stored token counts as signed in. Nothing here checks the token against the service.
        return getAuthToken() != null;
    }

    /**
     * Sign-in always uses the native form.
     */
    @Override
    public boolean isAuthenticationUsingWebView() {
        return false;
    }

    @Override
    public boolean isAuthenticationEnabled() {
        // A missing setting counts as disabled, so the null check must come before the unboxing.
        Boolean enabled = _settingsService.getBoolean("Authentication/Enabled");
        return enabled != null && enabled;
    }

    /**
     * The sign-in token, or null when signed out.
     */
    public String getAuthToken() {
        return _preferences.getString(PREF_AUTH_TOKEN, null);
    }

    /**
     * Signs in with the entitlement service, then loads the reader's entitlements. Wrong
     * credentials throw a ViewerException that is not temporary; an unreachable service or a
     * server error a temporary one. The cookie is for web-view sign-in and is not used here.
     */
    @Override
    public boolean authenticate(String authId, String password, String cookie) throws Exception {
        if (!isAuthenticationEnabled()) {
            throw new ViewerException(ViewerExceptionCode.AUTHENTICATION_FAILED, "Sign-in is not enabled", null, false);
        }
        String url = _settingsService.createEntitlementUrl("signin");
        // Null credentials are posted as empty form fields.
        Request request = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder()
                        .add("authId", authId == null ? "" : authId)
                        .add("password", password == null ? "" : password)
                        .build())
                .build();

        String token;
        boolean wasAuthenticated;
        synchronized (_lock) {
            // This is read before the token is written, so the signal carries the real old value.
            // Signing in again while signed in gives a change from true to true.
            wasAuthenticated = isAuthenticated();
            // A refused or failed request throws out of the lock before anything is stored, so the
            // previous token and entitlements stay as they were.
            JSONObject json = executeForJson(request, "Sign-in");
            try {
                token = json.getString("authToken");
            } catch (JSONException e) {
                throw new ViewerException(ViewerExceptionCode.BAD_RESPONSE, "Sign-in answer without a token", e, false);
            }
            // commit writes synchronously, so the token is readable before loadEntitlements reads
            // it back for its header. Swapping these two steps would send the old token or none.
            _preferences.edit().putString(PREF_AUTH_TOKEN, token).commit();
            DpsLog.i(DpsLogCategory.ENTITLEMENT, "Signed in as %s", authId);

            // The entitlements are loaded before the change is announced, so listeners see the
            // signed-in reader's content state. A failure here does not undo the sign-in.
            try {
                loadEntitlements(null);
            } catch (ViewerException e) {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Entitlements not loaded after sign-in");
            }
        }
        // Both announcements run after the lock is released, so listeners are never called while
        // _lock is held.
        dispatchEntitlementsChanged();
        _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", wasAuthenticated, true, null));
        // Always true on return; every failure throws instead.
        return true;
    }

    /**
     * Signs out: tells the service (a failure to reach it is only logged), forgets the token and
     * the entitlements the service granted.
     */
    @Override
    public void logout() {
        synchronized (_lock) {
            String token = getAuthToken();
            // Already signed out: nothing is sent and no signal fires.
            if (token == null) {
                return;
            }
            String url = _settingsService.createEntitlementUrl("signout");
            Request request = new Request.Builder()
                    .url(url)
                    .header(AUTH_TOKEN_HEADER, token)
                    .post(new FormBody.Builder().build())
                    .build();
            try {
                // The status of the answer is only logged, so a refusal from the service still
                // signs out locally.
                Response response = _httpClient.newCall(request).execute();
                DpsLog.d(DpsLogCategory.ENTITLEMENT, "Sign-out answered %d", response.code());
                response.close();
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Sign-out not sent to %s", url);
            }
            // The token is removed even when the service was unreachable.
            _preferences.edit().remove(PREF_AUTH_TOKEN).commit();
            // Only grants from the service are removed; store purchases stay, so the reader keeps
            // bought content after signing out.
            removeEntitlements(null, Entitlement.SOURCE_SERVICE, null);
            DpsLog.i(DpsLogCategory.ENTITLEMENT, "Signed out");
        }
        dispatchEntitlementsChanged();
        // The old value can be true because the early return above handled the signed-out case.
        _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", true, false, null));
    }

    /**
     * True when the reader is entitled to at least one of the product ids.
     */
    public boolean isEntitled(List<String> productIds) {
        // A null or empty list is never entitled, and the table is not loaded for it.
        if (productIds == null || productIds.isEmpty()) {
            return false;
        }
        synchronized (_lock) {
            // The first call loads the table. The source of a row does not matter here; a purchase
            // and a service grant count alike.
            Map<String, Entitlement> entitlements = getEntitlements();
            for (String productId : productIds) {
                if (entitlements.containsKey(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the service which of the product ids the signed-in reader is entitled to and records the
     * answer. Signed out, the service grants nothing, so only its earlier grants are dropped.
     */
    public void refreshEntitlements(List<String> productIds) throws ViewerException {
        if (productIds == null || productIds.isEmpty()) {
            return;
        }
        synchronized (_lock) {
            // Signed out: keep is null, so every service grant for these ids is dropped and
            // purchases remain.
            if (getAuthToken() == null) {
                removeEntitlements(productIds, Entitlement.SOURCE_SERVICE, null);
            } else {
                // A failed request throws out of here, so the dispatch below is skipped and
                // nothing is announced.
                loadEntitlements(productIds);
            }
        }
        dispatchEntitlementsChanged();
    }

    /**
     * Records a product bought through the store.
     */
    public void addPurchasedEntitlement(String productId) {
        synchronized (_lock) {
            // Rows are keyed by product id, so this replaces a service grant for the same id.
            // loadEntitlements never overwrites a purchase row later.
            putEntitlement(new Entitlement(productId, Entitlement.SOURCE_PURCHASE, System.currentTimeMillis()));
        }
        dispatchEntitlementsChanged();
    }

    /**
     * Fetches the store's offers for the element's product ids.
     */
    public void refreshOffers(ContentElement<?> contentElement) throws ViewerException {
        // No _lock is taken here, so offers can be fetched while a sign-in is running.
        List<String> productIds = contentElement.getProductIds();
        if (productIds == null || productIds.isEmpty()) {
            return;
        }
        // The ids go in one comma-joined parameter, e.g. [a,b] gives productIds=a,b.
        HttpUrl url = HttpUrl.parse(_settingsService.createEntitlementUrl("offers")).newBuilder()
                .addQueryParameter("productIds", join(productIds))
                .build();
        JSONObject json = executeForJson(new Request.Builder().url(url).get().build(), "Offers");
        try {
            JSONArray offers = json.getJSONArray("offers");
            // Offers parsed before a malformed entry stay cached when the JSONException ends the
            // loop.
            synchronized (_offers) {
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject offer = offers.getJSONObject(i);
                    String productId = offer.getString("productId");
                    // The label falls back to the product id. A missing productId or price raises
                    // a JSONException, which becomes BAD_RESPONSE.
                    _offers.put(productId, new Offer(productId, offer.optString("label", productId), offer.getString("price")));
                }
            }
        } catch (JSONException e) {
            throw new ViewerException(ViewerExceptionCode.BAD_RESPONSE, "Bad offers answer", e, false);
        }
    }

    /**
     * The offers known for the product ids, after refreshOffers.
     */
    public List<Offer> getOffers(List<String> productIds) {
        // The result follows the order of productIds and skips ids with no cached offer, so it can
        // be shorter than the input or empty. It is empty until refreshOffers has succeeded for
        // those ids.
        List<Offer> offers = new ArrayList<Offer>();
        synchronized (_offers) {
            for (String productId : productIds) {
                Offer offer = _offers.get(productId);
                if (offer != null) {
                    offers.add(offer);
                }
            }
        }
        return offers;
    }

    /**
     * GET entitlements (of the given product ids, or all when null) with the sign-in token, and
     * records the answer for those ids. Called holding _lock; the caller announces the change.
     */
    private void loadEntitlements(List<String> productIds) throws ViewerException {
        // A null list sends no productIds parameter, which asks for every entitlement.
        HttpUrl.Builder url = HttpUrl.parse(_settingsService.createEntitlementUrl("entitlements")).newBuilder();
        if (productIds != null) {
            url.addQueryParameter("productIds", join(productIds));
        }
        // The token is read again from the preferences, so the caller must already have stored it.
        Request request = new Request.Builder().url(url.build()).header(AUTH_TOKEN_HEADER, getAuthToken()).get().build();
        JSONObject json = executeForJson(request, "Entitlements");

        Set<String> entitled = new HashSet<String>();
        try {
            JSONArray array = json.getJSONArray("entitlements");
            for (int i = 0; i < array.length(); i++) {
                // Because this is a set, a duplicate id in the answer counts once.
                entitled.add(array.getString(i));
            }
        } catch (JSONException e) {
            throw new ViewerException(ViewerExceptionCode.BAD_RESPONSE, "Bad entitlements answer", e, false);
        }

        // The answer is complete for the ids asked about (all of them when none were named): the
        // service's earlier grants outside it are dropped.
        removeEntitlements(productIds, Entitlement.SOURCE_SERVICE, entitled);
        long now = System.currentTimeMillis();
        // Example: asked [a,b,c] with service rows a and b and a purchase row c, an answer of
        // [b,c] first deletes a. It then rewrites b with the new time and leaves c as the
        // purchase.
        for (String productId : entitled) {
            Entitlement existing = getEntitlements().get(productId);
            // A purchase row keeps its source and time, so a store purchase is never turned into a
            // service grant.
            if (existing == null || !Entitlement.SOURCE_PURCHASE.equals(existing.getSource())) {
                putEntitlement(new Entitlement(productId, Entitlement.SOURCE_SERVICE, now));
            }
        }
        DpsLog.d(DpsLogCategory.ENTITLEMENT, "Entitled to %s of %s", entitled, productIds == null ? "all" : productIds);
    }

    /**
     * Deletes the rows of the given source for the product ids (all when null), except the kept
     * ones.
     */
    private void removeEntitlements(List<String> productIds, String source, Set<String> keep) {
        Map<String, Entitlement> entitlements = getEntitlements();
        // The loop runs over a copy because entries are removed from the map inside it.
        for (Entitlement entitlement : new ArrayList<Entitlement>(entitlements.values())) {
            String productId = entitlement.getProductId();
            // A row is skipped when it comes from another source, lies outside the named ids, or
            // is in the kept set. A null productIds or keep disables that test.
            if (!source.equals(entitlement.getSource())
                    || (productIds != null && !productIds.contains(productId))
                    || (keep != null && keep.contains(productId))) {
                continue;
            }
            // The map entry goes first. If the delete fails it is only logged, so the row can
            // remain in the table while the map no longer holds it.
            entitlements.remove(productId);
            try {
                Entitlement.getDao().deleteById(productId);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Deleting entitlement %s failed", productId);
            }
        }
    }

    /**
     * Writes the map, then the table. createOrUpdate replaces an existing row with the same
     * product id. A failed save is only logged, and the map keeps the new entry.
     */
    private void putEntitlement(Entitlement entitlement) {
        getEntitlements().put(entitlement.getProductId(), entitlement);
        try {
            Entitlement.getDao().createOrUpdate(entitlement);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Saving %s failed", entitlement);
        }
    }

    /**
     * Every caller holds _lock, because the map is a plain HashMap.
     */
    private Map<String, Entitlement> getEntitlements() {
        // The table is loaded once per instance. If the query fails, whatever was read stays as
        // the map and no later call retries, since the field is no longer null.
        if (_entitlements == null) {
            _entitlements = new HashMap<String, Entitlement>();
            try {
                for (Entitlement entitlement : Entitlement.getDao().queryForAll()) {
                    _entitlements.put(entitlement.getProductId(), entitlement);
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Loading entitlements failed");
            }
        }
        return _entitlements;
    }

    /**
     * Sends the entitled product ids; called without holding _lock.
     */
    private void dispatchEntitlementsChanged() {
        Set<String> productIds;
        synchronized (_lock) {
            // The keys are copied under the lock, so listeners get a snapshot that later changes
            // cannot alter.
            productIds = new HashSet<String>(getEntitlements().keySet());
        }
        // The old value is always null; listeners get only the current set of entitled ids.
        _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "entitlements", null, productIds, null));
    }

    /**
     * Runs the call and returns its JSON body. Unreachable service or a 5xx: temporary
     * ViewerException; 401/403: AUTHENTICATION_FAILED, not temporary; other failures: BAD_RESPONSE.
     */
    private JSONObject executeForJson(Request request, String what) throws ViewerException {
        Response response;
        try {
            // An IOException here means no answer arrived, so the error is marked temporary and
            // the call may be retried.
            response = _httpClient.newCall(request).execute();
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "%s: %s unreachable", what, request.url());
            throw new ViewerException(ViewerExceptionCode.NETWORK_FAILURE, what + ": service unreachable", e, true);
        }
        try {
            int code = response.code();
            // This is checked before isSuccessful. For example, 401 gives AUTHENTICATION_FAILED,
            // not temporary; 404 gives BAD_RESPONSE, not temporary; 503 gives BAD_RESPONSE,
            // temporary.
            if (code == 401 || code == 403) {
                throw new ViewerException(ViewerExceptionCode.AUTHENTICATION_FAILED, what + ": not accepted (" + code + ")", null, false);
            }
            if (!response.isSuccessful()) {
                throw new ViewerException(ViewerExceptionCode.BAD_RESPONSE, what + ": HTTP " + code, null, code >= 500);
            }
            // The body is read in full before the finally block closes the response.
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            throw new ViewerException(ViewerExceptionCode.NETWORK_FAILURE, what + ": answer not read", e, true);
        } catch (JSONException e) {
            throw new ViewerException(ViewerExceptionCode.BAD_RESPONSE, what + ": answer is not JSON", e, false);
        } finally {
            // The response is closed on every path, including the successful return and each
            // thrown ViewerException.
            response.close();
        }
    }

    private static String join(List<String> values) {
        // Commas go only between values: [a,b,c] gives "a,b,c", [a] gives "a" and an empty list
        // gives an empty string.
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        return joined.toString();
    }
}
