/*
 * Serves settings values from a JSON file in the app's raw resources, parsed lazily on the first
 * lookup and cached for the life of the singleton. Every getter goes through getValue, which walks
 * the parsed tree key by key. The URL builders also use getServiceUrl, which can move a configured
 * service URL onto the process-wide server base, and joinUrl, which glues base and path with
 * exactly one slash. A settings file that cannot be read or parsed makes the first lookup throw
 * IllegalStateException.
 */
package br.com.normerio.revboaformanoandroid3.configuration;

import android.content.Context;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's settings, read once from the settings file that ships with the app (res/raw/settings.json).
 * Values are looked up by a path of keys separated by '/', e.g. "Analytics/ShowOptInDialog".
 * The service URLs of the file may be moved to another server base (scheme, host and port) with
 * {@link #setServerBaseUrl(String)} before they are used.
 */
@Singleton
public class SettingsService {

    private static final String DELIVERY_URL = "Services/DeliveryUrl";
    private static final String ENTITLEMENT_URL = "Services/EntitlementUrl";

    /**
     * When set, replaces the scheme, host and port of every service URL of the settings file.
     */
    private static volatile String _serverBaseUrl = null;

    private final Context _context;

    /**
     * Null until the first lookup; getSettings fills it under the instance lock and never clears
     * it.
     */
    private JSONObject _settings = null;

    @Inject
    public SettingsService(Context context) {
        _context = context;
    }

    /**
     * Points every service URL at the given base, e.g. "http://127.0.0.1:40123" (null restores the
     * file's own addresses). Takes effect for all URLs built afterwards.
     */
    public static void setServerBaseUrl(String serverBaseUrl) {
        _serverBaseUrl = serverBaseUrl;
    }

    public boolean isPreview() {
        Boolean preview = getBoolean("Preview");
        // A missing or non-boolean Preview value counts as false.
        return preview != null && preview;
    }

    public String getProjectId() {
        return getString("ProjectId");
    }

    /**
     * The segment the app asks the delivery service for; null when the file names none.
     */
    public String getSegmentName() {
        String segment = getString("SegmentName");
        // An empty string is treated the same as a missing key.
        return segment == null || segment.isEmpty() ? null : segment;
    }

    /**
     * The Boolean at the path, or null when the path is missing or not a boolean.
     */
    public Boolean getBoolean(String path) {
        Object value = getValue(path);
        // Only a JSON boolean qualifies; a string such as "true" gives null.
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /**
     * The String at the path, or null when the path is missing.
     */
    public String getString(String path) {
        Object value = getValue(path);
        // Any non-null node is turned into text, so numbers, objects and arrays come back as their
        // text form rather than null.
        return value == null ? null : value.toString();
    }

    /**
     * The full delivery-service URL of an href the delivery service handed out (a path such as
     * "/publication/x/collection/y;version=2"). Null when the href is null or the file names no
     * delivery service.
     */
    public String createDeliveryUrl(String href) {
        if (href == null) {
            return null;
        }
        // Absolute http or https hrefs are returned as they are, without being moved to the server
        // base.
        if (href.startsWith("http://") || href.startsWith("https://")) {
            return href;
        }
        String base = getServiceUrl(DELIVERY_URL);
        if (base == null) {
            return null;
        }
        return joinUrl(base, href);
    }

    /**
     * The URL of an entitlement-service call, e.g. "signin".
     */
    public String createEntitlementUrl(String call) {
        String base = getServiceUrl(ENTITLEMENT_URL);
        if (base == null) {
            return null;
        }
        return joinUrl(base, call);
    }

    /**
     * Drops one trailing slash from the base and adds one only when the path lacks a leading one.
     * For example, base "…/api/" with "signin" gives "…/api/signin", and base "…/api" with "/x"
     * gives "…/api/x". An empty path yields the base plus a trailing slash.
     */
    private static String joinUrl(String base, String path) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    private String getServiceUrl(String path) {
        String url = getString(path);
        String serverBaseUrl = _serverBaseUrl;
        // With no configured URL there is nothing to move, and with no server base the file's URL
        // is used unchanged.
        if (url == null || serverBaseUrl == null) {
            return url;
        }
        try {
            URI configured = new URI(url);
            // Only the raw path and query survive; the configured scheme, host, port and fragment
            // are dropped. For example, a configured URL with path /v2/api and query x=1 becomes
            // the server base followed by /v2/api?x=1.
            String rest = configured.getRawPath() == null ? "" : configured.getRawPath();
            if (configured.getRawQuery() != null) {
                rest += "?" + configured.getRawQuery();
            }
            return joinUrl(serverBaseUrl, rest);
        } catch (URISyntaxException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, e, "Bad service URL in settings: %s", url);
            // A URL that cannot be parsed falls back to the configured value, so the caller still
            // gets an address rather than null.
            return url;
        }
    }

    private Object getValue(String path) {
        Object node = getSettings();
        // Each key must lead into a JSON object. Reaching a leaf before the path ends, a missing
        // key or a JSON null ends the walk with null. For "Analytics/ShowOptInDialog", Analytics
        // is read from the root, then ShowOptInDialog from that object.
        for (String key : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            JSONObject object = (JSONObject) node;
            if (!object.has(key) || object.isNull(key)) {
                return null;
            }
            node = object.opt(key);
        }
        return node;
    }

    /**
     * Synchronized, so concurrent first lookups read and parse the file only once.
     */
    private synchronized JSONObject getSettings() {
        if (_settings == null) {
            // The whole resource is read into memory and decoded as UTF-8 before parsing, since
            // JSONObject is built from a string.
            InputStream in = _context.getResources().openRawResource(R.raw.settings);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                _settings = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                // A broken settings file is a packaging error; without it no service can be named.
                throw new IllegalStateException("Cannot read the settings file", e);
            } finally {
                try {
                    // Runs on success and failure alike. A close error is only logged, since by
                    // then the settings are already parsed or the read has already failed.
                    in.close();
                } catch (IOException e) {
                    DpsLog.w(DpsLogCategory.SETTINGS, e, "Closing the settings file failed");
                }
            }
        }
        return _settings;
    }
}
