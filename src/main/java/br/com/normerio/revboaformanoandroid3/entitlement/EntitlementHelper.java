/*
 * Builds OkHttp GET requests for the delivery service and adds the edge-auth and sign-in token
 * headers in addTokens. execute then runs each request, wrapping the response with its URL or
 * turning an I/O failure into a DistributionException. Responses are returned whatever their
 * status.
 */
package br.com.normerio.revboaformanoandroid3.entitlement;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends GET requests to the delivery service with the tokens it wants: the entity's edge-auth
 * token (or its parent collection's) and the reader's sign-in token. The caller reads and closes
 * the response.
 */
@Singleton
public class EntitlementHelper {

    /**
     * Header that carries the chosen edge-auth token's value.
     */
    public static final String EDGE_AUTH_TOKEN_HEADER = "x-dps-edgeauth-token";

    /**
     * A response and the URL it answers.
     */
    public static class TokenResponse {
        public final Response response;
        public final String requestUrl;

        public TokenResponse(Response response, String requestUrl) {
            this.response = response;
            this.requestUrl = requestUrl;
        }
    }

    @Inject OkHttpClient _httpClient;
    @Inject EntitlementService _entitlementService;

    @Inject
    public EntitlementHelper() {
    }

    /**
     * GET of an entity's metadata, accepting the given media type (any, when the entity's type has
     * none).
     */
    public TokenResponse performMetadataHttpRequest(String url, Entity<?> entity, String mimeType) throws DistributionException {
        Request.Builder request = new Request.Builder().url(url).get();
        // A null type sends no Accept header.
        if (mimeType != null) {
            request.header("Accept", mimeType);
        }
        // No parent collection is given, so only the entity's own token can be sent.
        addTokens(request, entity, null);
        return execute(request, url);
    }

    /**
     * GET with the given extra headers, on behalf of an entity shown in the parent collection.
     */
    public TokenResponse performBasicHttpRequest(String url, Entity<?> entity, Collection parentCollection,
                                                 Map<String, String> headers) throws DistributionException {
        Request.Builder request = new Request.Builder().url(url).get();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces an earlier value of the same name. Tokens are added after these,
                // so the token headers win over any passed in.
                request.header(header.getKey(), header.getValue());
            }
        }
        addTokens(request, entity, parentCollection);
        return execute(request, url);
    }

    private void addTokens(Request.Builder request, Entity<?> entity, Collection parentCollection) {
        EdgeAuthToken token = entity != null ? entity.getEdgeAuthToken() : null;
        // The parent's token is used when the entity has none or its own has expired. It is itself
        // checked below, so an expired parent token sends nothing.
        if ((token == null || !token.isValid()) && parentCollection != null) {
            token = parentCollection.getEdgeAuthToken();
        }
        if (token != null && token.isValid()) {
            request.header(EDGE_AUTH_TOKEN_HEADER, token.getToken());
        }
        String authToken = _entitlementService.getAuthToken();
        // Without a sign-in token the request goes without that header.
        if (authToken != null) {
            request.header(EntitlementService.AUTH_TOKEN_HEADER, authToken);
        }
    }

    /**
     * An unreachable server is a temporary DistributionException without an HTTP status.
     */
    private TokenResponse execute(Request.Builder request, String url) throws DistributionException {
        try {
            // Any HTTP status, including errors, comes back as a response; only a failed call
            // throws.
            return new TokenResponse(_httpClient.newCall(request.build()).execute(), url);
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.DELIVERY, e, "Request failed: %s", url);
            // The status passed is 0 since no response came back.
            throw new DistributionException(ViewerExceptionCode.NETWORK_FAILURE, "Request failed: " + url, e, url, 0);
        }
    }
}
