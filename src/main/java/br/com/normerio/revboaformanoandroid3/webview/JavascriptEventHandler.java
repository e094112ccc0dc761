package br.com.normerio.revboaformanoandroid3.webview;

/**
 * Receives scroll queries and events coming from the javascript bridge.
 */
public interface JavascriptEventHandler
{

    /**
     *
     * @param scrollX current WebView x scroll position
     * @param scrollY current WebView y scroll position
     * @param deltaX the total x drag movement since the first event
     * @param deltaY the total y drag movement since the first event
     * @return true if the WebView can scroll offset [dx,dy] pixels from the current scroll position, false otherwise.
     */
    public boolean canScroll(final int scrollX, final int scrollY, final int deltaX, final int deltaY );

    /**
     * Receives an Event from javascript handling 
     * @param eventType the event type, taken from the Event.type field javascript side
     * @param scrollX current WebView x scroll position
     * @param scrollY current WebView y scroll position
     * @param deltaX the total x drag movement since the first event
     * @param deltaY the total y drag movement since the first event
     * @param eventHandled true if the event was handled by some javascript code, false otherwise
     */
    public void onJSEvent( final String eventType, final int scrollX, final int scrollY, final int deltaX, final int deltaY, final boolean eventHandled );
}
