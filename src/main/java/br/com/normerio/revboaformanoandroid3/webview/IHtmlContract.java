/*
 * Contract an HTML view implements to report whether viewer navigation is enabled.
 */
package br.com.normerio.revboaformanoandroid3.webview;

/**
 * Defines the behaviour of valid HTML Views
 */
public interface IHtmlContract
{
    public boolean isViewerNavigationEnabled();
}
