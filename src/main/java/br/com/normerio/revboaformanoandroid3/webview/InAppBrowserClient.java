/*
 * WebViewClient for DPS web content that remaps shared resource URIs, blocks navigation to URIs
 * that cannot be resolved, and calls the page's window.onAppear once per load. For dynamic
 * content, both navigation checks and resource requests go through SharedResourceUtils, so a
 * shared resource reference can be served from a local file. The _canDispatchOnAppear flag links
 * the page lifecycle callbacks: onPageStarted arms it, and the first onPageFinished after that
 * consumes it.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils;
import br.com.normerio.revboaformanoandroid3.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

public class InAppBrowserClient extends WebViewClient {
    @Inject NetworkUtils _networkUtils;
    @Inject SharedResourceUtils _sharedResourceUtils;

    /**
     * True means onAppear has not yet been dispatched for the current load; it starts armed so the
     * first page gets it.
     */
    private final AtomicBoolean _canDispatchOnAppear = new AtomicBoolean( true );

    private final @Nonnull ContentElement _contentElement;
    /**
     * Map used to convert shared resource URIs; may be null.
     */
    private final @Nullable Map<String, SharedResource> _sharedResources;

    public InAppBrowserClient( @Nonnull ContentElement contentElement, @Nullable Map<String, SharedResource> sharedResources ) {
        MainApplication.getApplication().getApplicationGraph().inject( this );

        _contentElement = contentElement;
        _sharedResources = sharedResources;
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url ) {
        boolean result = false;

        Uri newUri = Uri.parse( url );
        // Other content elements check the URI exactly as given, while dynamic content checks the
        // converted one.
        if ( _contentElement instanceof DynamicContent ) {
            newUri = _sharedResourceUtils.convertSharedResourceUri( ( DynamicContent ) _contentElement, _sharedResources, Uri.parse( url ) );
        }

        // Returning true stops the WebView from loading a URI that cannot be resolved with the
        // current network utilities; resolvable URIs load normally.
        if ( !UriUtils.isResolvableUri( newUri, _networkUtils ) ) {
            DpsLog.d( DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url );
            // returning true means that the host should not try to load the content
            result = true;
        } else {
            DpsLog.d( DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url );
        }

        return result;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest( WebView view, String url ) {
        WebResourceResponse response = null;

        if ( _contentElement instanceof DynamicContent ) {
            Uri requestedUri = Uri.parse( url );
            Uri newUri = _sharedResourceUtils.convertSharedResourceUri( ( DynamicContent ) _contentElement, _sharedResources, requestedUri );
            // A request is served locally only when conversion returned a different Uri object
            // than the one passed in. Otherwise null is returned and the WebView fetches the URL
            // itself.
            if ( newUri != requestedUri ) {
                String mimeType = _sharedResourceUtils.getMimeType( newUri.toString() );
                try {
                    File imageFile = new File( newUri.getPath() );
                    InputStream is = new FileInputStream( imageFile );
                    if ( is != null ) {
                        response = new WebResourceResponse( mimeType, "UTF-8", is );
                    }
                }
                catch ( FileNotFoundException e ) {
                    // A missing local file leaves response null, so the WebView falls back to
                    // loading the original URL on its own.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
                }
            }
        }

        return response;
    }

    @Override
    public void onPageFinished( WebView view, String url ) {
        // compareAndSet lets only the first finish callback after a start run the script, even if
        // onPageFinished fires more than once for that load.
        if ( _canDispatchOnAppear.compareAndSet( true, false ) ) {
            view.evaluateJavascript( "(function() {\n" +
                    "    if (window.onAppear) { window.onAppear(); }\n" +
                    "})();", null );
        }
    }

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon ) {
        // web view will reload, reset state.
        _canDispatchOnAppear.set( true );
    }
}
