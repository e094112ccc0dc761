/*
 * Reads the delivery service's HTTP answers and builds the hrefs it is asked for.
 * isContentTypeValid splits both the response's Content-Type and the expected media type at ';',
 * then lets parseParameters turn the parameters into maps keyed by lower-cased names.
 * getMillisecondsFromDateHeader gives the server's clock, or the local clock when the header is
 * missing. createGetEntityHref joins the injected project id, the type name from getEntityTypeName
 * and names percent-encoded by encode. Only the non-publication branch of createGetEntityHref
 * reads _settingsService, so that field must be injected before that branch runs.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.model.enums.EntityType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Response;

/**
 * Helpers for the delivery service's HTTP answers and hrefs.
 */
@Singleton
public class HttpUtils {

    /**
     * Field-injected, so it stays null until the injector fills it; it is read only for the
     * project id of non-publication hrefs.
     */
    @Inject SettingsService _settingsService;

    @Inject
    public HttpUtils() {
    }

    /**
     * True when the response's Content-Type is the expected media type: same type and subtype, and
     * every parameter of the expected type but the charset (e.g. "version=2") present with the
     * same value.
     */
    public boolean isContentTypeValid(Response response, String mimeType) {
        String contentType = response.header("Content-Type");
        if (contentType == null || mimeType == null) {
            return false;
        }
        // split always returns at least one part, so [0] is the type/subtype; e.g.
        // "application/json; charset=utf-8" gives "application/json" and " charset=utf-8".
        String[] actual = contentType.split(";");
        String[] expected = mimeType.split(";");
        if (!actual[0].trim().equalsIgnoreCase(expected[0].trim())) {
            return false;
        }
        Map<String, String> actualParameters = parseParameters(actual);
        Map<String, String> expectedParameters = parseParameters(expected);
        // Only the expected parameters are checked: extra response parameters are accepted and
        // charset is skipped whatever its value. E.g. "application/json;version=2" accepts
        // "application/json; charset=utf-8; version=\"2\"", because quotes are stripped, but
        // rejects a response without version.
        for (Map.Entry<String, String> parameter : expectedParameters.entrySet()) {
            if (parameter.getKey().equals("charset")) {
                continue;
            }
            // Values are compared with case; a parameter missing from the response gives null here
            // and fails the check.
            if (!parameter.getValue().equals(actualParameters.get(parameter.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The server's Date header in milliseconds, or the local time when the answer carries none.
     */
    public long getMillisecondsFromDateHeader(Response response) {
        // OkHttp parses the header as an HTTP date and gives null when it is absent or cannot be
        // parsed.
        Date date = response.headers().getDate("Date");
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    /**
     * The href of the newest version of a named entity: "/publication/{name}" for the publication
     * itself, "/publication/{projectId}/{type}/{name}" for anything else, with "?segment={segment}"
     * when a segment is given.
     */
    public String createGetEntityHref(EntityType type, String entityName, String segmentName) {
        // E.g. COLLECTION, "My Issue", segment "a b" and project id "p1" give
        // "/publication/p1/collection/My%20Issue?segment=a%20b".
        StringBuilder href = new StringBuilder("/publication/");
        if (type == EntityType.PUBLICATION) {
            href.append(encode(entityName));
        } else {
            href.append(encode(_settingsService.getProjectId()))
                    .append('/').append(getEntityTypeName(type))
                    .append('/').append(encode(entityName));
        }
        // A null or empty segment leaves the query out.
        if (segmentName != null && !segmentName.isEmpty()) {
            href.append("?segment=").append(encode(segmentName));
        }
        return href.toString();
    }

    /**
     * The delivery service's name of the type: "collection", "dynamicBanner", "cardTemplate"...
     */
    private static String getEntityTypeName(EntityType type) {
        switch (type) {
            case DYNAMICBANNER:
                return "dynamicBanner";
            case CARDTEMPLATE:
                return "cardTemplate";
            case SHAREDRESOURCE:
                return "sharedResource";
            default:
                // Every other constant is sent as its enum name in lower case; Locale.US keeps the
                // lower-casing independent of the device language, such as the Turkish dotless i.
                return type.name().toLowerCase(Locale.US);
        }
    }

    /**
     * Drops parts without '=' or with an empty name, and a repeated name keeps its last value.
     */
    private static Map<String, String> parseParameters(String[] parts) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int equals = part.indexOf('=');
            if (equals > 0) {
                String value = part.substring(equals + 1).trim();
                // The length check keeps a lone '"' from giving substring(1, 0), which would
                // throw.
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                parameters.put(part.substring(0, equals).trim().toLowerCase(Locale.US), value);
            }
        }
        return parameters;
    }

    private static String encode(String value) {
        try {
            // URLEncoder encodes for HTML forms and turns spaces into '+'; '%20' suits a path
            // segment. A literal '+' has already become "%2B", so this replace leaves it alone.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
