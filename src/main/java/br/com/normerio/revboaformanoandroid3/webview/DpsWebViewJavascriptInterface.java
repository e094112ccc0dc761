/*
 * Exposes methods that JavaScript in a web view calls to reach native code: opening links, asking
 * whether the page can scroll, and reporting JS events. The constructor injects the instance from
 * the application graph. The instance then keeps the collection and content contexts, the event
 * handler and the overlay id for its whole life. Link requests are routed by URI scheme to the
 * collection's NavigationController or to the ExternalIntentHandler. Scroll queries and events are
 * forwarded unchanged to the JavascriptEventHandler. The WebView invokes methods marked
 * @JavascriptInterface on its own bridge thread, not on the UI thread.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.OverlayType;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.NavigationController;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.ExternalIntentHandler;
import br.com.normerio.revboaformanoandroid3.utils.UriUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import com.google.common.base.Strings;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * This class handles communication from javascript to DPS objects.
 *
 * The actual JS to Java communication happens via {@link android.webkit.WebView#addJavascriptInterface(Object, String)}
 *
 */
public class DpsWebViewJavascriptInterface
{
    /**
     * Fallback for schemes that are neither navto, goto, file nor http; it also records analytics
     * against this overlay.
     */
    @Inject ExternalIntentHandler _externalIntentHandler;
    /**
     * Used to move navto and goto navigation onto the UI thread.
     */
    @Inject ThreadUtils _threadUtils;

    private final @Nullable CollectionContext _collectionContext;
    private final @Nullable DynamicContentContext _contentContext;

    private JavascriptEventHandler _handler;
    /**
     * Passed to the external handler so analytics are attributed to this overlay; may be null.
     */
    private String _webOverlayId;

    /**
     * Constructor. Requires a {@link CollectionContext} for handling events and uris.
     *
     * @param handler handler receiving communication from javascript.
     */
    public DpsWebViewJavascriptInterface( @Nullable CollectionContext collectionContext,
                                          @Nullable DynamicContentContext contentContext,
                                          @Nullable JavascriptEventHandler handler,
                                          @Nullable String webOverlayId )
    {
        // Injection runs before the null check, so the injected fields are filled even when the
        // constructor then throws.
        MainApplication.getApplication()
                       .getApplicationGraph()
                       .inject( this );
        // The parameter is annotated nullable, but a null handler is rejected here, so
        // api15CanScroll and jsEvent can call _handler without checks.
        if ( handler == null )
        {
            throw new IllegalArgumentException( "Handler cannot be null." );
        }

        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    /**
     * This is called from JS to require a new window be opened for the given internal/external URI.
     *
     * @param href the String representation of the href value to follow for a in-tag click
     */
    @JavascriptInterface
    public void openInNewWindow( final @Nullable String href )
    {
        // Null or empty hrefs are ignored without logging.
        if ( !Strings.isNullOrEmpty( href ) )
        {
            DpsLog.d( DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href );
            Uri uri = Uri.parse( href );
            final NavigationController navController = _collectionContext.getNavigationController();
            // Scheme comparisons ignore case, so NAVTO: and navto: both take this branch. A URI
            // without a scheme yields null, which matches neither string and falls through to the
            // later checks.
            if ( "navto".equalsIgnoreCase( uri.getScheme() ) )
            {
                // The navigation controller is looked up on the bridge thread, but the navigation
                // itself is posted to the UI thread.
                _threadUtils.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        navController.handleNavToUri( uri );
                    }
                } );
            }
            else if ( "goto".equalsIgnoreCase( uri.getScheme() ) )
            {
                _threadUtils.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        navController.handleGoToUri( uri );
                    }
                } );
            }
            else if ( UriUtils.isFileUri( uri ) || UriUtils.isHttpUri( uri ) )
            {
                //Handles internal links (local files) or external links (http links)
                navController.handleUri( _contentContext, uri, true );
            }
            else if ( !_externalIntentHandler.handleUriWithAnalytics( uri, _webOverlayId, OverlayType.WEBVIEW ) )
            {
                // Reached only when the external handler reports it could not handle the URI; the
                // failure is just logged.
                DpsLog.e( DpsLogCategory.WEBVIEW, "No available activity for %s", href );
            }
        }
    }

    /**
     * Workaround method that implements javascript touch consumption information.
     *
     * This is a straightforward call, all the heavy work is done on the javascript side.
     *
     * @param scrollX current WebView x scroll position
     * @param scrollY current WebView y scroll position
     * @param deltaX  the total x drag movement since the first event
     * @param deltaY  the total y drag movement since the first event
     * @return true if the WebView can scroll offset [dx,dy] pixels from the current scroll position,
     * false otherwise.
     */
    @JavascriptInterface
    public boolean api15CanScroll( int scrollX, int scrollY, int deltaX, int deltaY )
    {
        // Answers synchronously, so the handler's boolean becomes the return value seen by the
        // JavaScript caller.
        return _handler.canScroll( scrollX, scrollY, deltaX, deltaY );
    }

    /**
     * This method informs the Java side about javascript events.
     * <p/>
     * This is a straightforward event consumed by its {@link JavascriptEventHandler}
     *
     * @param eventType    the event type, taken from the Event.type field javascript side
     * @param scrollX      current WebView x scroll position
     * @param scrollY      current WebView y scroll position
     * @param deltaX       the total x drag movement since the first event
     * @param deltaY       the total y drag movement since the first event
     * @param eventHandled true if the event was handled by some javascript code, false otherwise
     */
    @JavascriptInterface
    public void jsEvent( final String eventType, final int scrollX, final int scrollY, final int deltaX, final int deltaY, final boolean eventHandled )
    {
        DpsLog.d( DpsLogCategory.JS_BRIDGE, "Received %s event with scrollX,Y: %d,%d deltaX,Y: %d,%d consumed: %s", eventType, scrollX, scrollY, deltaX, deltaY, eventHandled );
        // Forwards every argument unchanged after logging.
        _handler.onJSEvent( eventType, scrollX, scrollY, deltaX, deltaY, eventHandled );
    }

}
