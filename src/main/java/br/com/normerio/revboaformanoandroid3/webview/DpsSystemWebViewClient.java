/*
 * Decides, for every navigation in one of the app's own web views, whether it stays in the view or
 * leaves through the JavaScript bridge. File URIs under the root folder of the view's dynamic
 * content are passed to the in-app browser client's handling. Any other address is logged with the
 * view's id and handed to the bridge's openInNewWindow. After each page finishes, a script
 * replaces the page's window.open with the same bridge call, and then the owner's callback is
 * told.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.net.Uri;
import android.webkit.WebView;

import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.utils.UriUtils;

import java.io.File;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Client of the app's own web views: like the in-app browser client, but every link leaving the
 * shown content goes through the JavaScript bridge.
 */
public class DpsSystemWebViewClient extends InAppBrowserClient {

    /**
     * Routes window.open of the page script through the bridge.
     */
    private static final String WINDOW_OPEN_SCRIPT = "(function() {\n"
            + "    if (window." + DpsSystemWebView.JAVASCRIPT_INTERFACE_NAME + ") {\n"
            + "        window.open = function(url) { "
            + DpsSystemWebView.JAVASCRIPT_INTERFACE_NAME + ".openInNewWindow(String(url)); return null; };\n"
            + "    }\n"
            + "})();";

    /**
     * The setting gives the view id and content context, the callback is told of finished pages,
     * and the bridge opens every link that leaves the view.
     */
    private final IDpsWebViewSetting _setting;
    private final IDpsWebViewCallback _callback;
    private final DpsWebViewJavascriptInterface _javascriptInterface;

    public DpsSystemWebViewClient(IDpsWebViewSetting setting, @Nullable Map<String, SharedResource> sharedResources,
                                  IDpsWebViewCallback callback, DpsWebViewJavascriptInterface javascriptInterface) {
        // The parent takes the setting's content element and the shared resources, which may be
        // null when the view has no content context.
        super(setting.getContentElement(), sharedResources);
        _setting = setting;
        _callback = callback;
        _javascriptInterface = javascriptInterface;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Uri uri = Uri.parse(url);
        // Only a file URI inside the content root stays in the view; web, mail and other schemes,
        // and files outside the root, take the bridge path below.
        if (UriUtils.isFileUri(uri) && isContentFile(uri)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        DpsLog.d(DpsLogCategory.WEBVIEW, "Link of %s leaves the view: %s", _setting.getWebViewId(), url);
        _javascriptInterface.openInNewWindow(url);
        // Returning true stops the WebView from loading the address itself, so the bridge call is
        // the only thing that happens.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The script is injected again on every page, since a new page brings a fresh window
        // object; the result callback is null because nothing is read back. The script leaves
        // window.open alone when the bridge object is absent.
        view.evaluateJavascript(WINDOW_OPEN_SCRIPT, null);
        _callback.onPageFinished();
    }

    /**
     * True for a file of the content shown in the view.
     */
    private boolean isContentFile(Uri uri) {
        final DynamicContentContext contentContext = _setting.getContentContext();
        final String path = uri.getPath();
        if (contentContext == null || path == null) {
            return false;
        }
        final File root = contentContext.getDynamicContent().getRoot();
        // The trailing separator keeps sibling folders from matching: with root /data/c, the path
        // /data/c/page.html passes but /data/cx/page.html does not. A null root or a null context
        // counts as outside.
        return root != null && path.startsWith(root.getAbsolutePath() + File.separator);
    }
}
