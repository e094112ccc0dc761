/*
 * Shows an HTML card. bind puts the element's title in a centred text view and looks for the
 * installed index file of dynamic content. When the file is found, the web view loads it and the
 * title is hidden; otherwise only the title shows. The loaded URL is remembered so that rebinding
 * the same content does not reload it, and the web view client uses it to tell the card's own page
 * from links it follows, which go to the OnLinkListener. onMeasure derives the height from the
 * width and the aspect ratio.
 */
package br.com.normerio.revboaformanoandroid3.browseview.view;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;

import java.io.File;

/**
 * A card showing HTML content (a dynamic banner) in a web view once its files are installed;
 * until then it shows the element's title. Links the page follows go to the link listener.
 */
public class HtmlCardView extends FrameLayout {

    public interface OnLinkListener {
        void onLink(CollectionElement element, Uri uri);
    }

    private final WebView _webView;
    private final TextView _title;
    private float _aspectRatio = 4f / 3f;
    private CollectionElement _element;
    /**
     * Null whenever no index is shown, so the first bind after the files install always loads the
     * page.
     */
    private String _loadedUrl;
    private OnLinkListener _linkListener;

    public HtmlCardView(BrowseView browseView) {
        super(browseView.getContext());

        _webView = new WebView(getContext());
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // The card's own index loads in the web view; any other URL goes to the listener
                // and is kept out of the web view.
                if (url.equals(_loadedUrl)) {
                    return false;
                }
                DpsLog.d(DpsLogCategory.WEBVIEW, "HTML card link %s", url);
                // Links followed before the first bind, or with no listener set, are dropped.
                if (_linkListener != null && _element != null) {
                    _linkListener.onLink(_element, uri);
                }
                return true;
            }
        });
        addView(_webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _title = new TextView(getContext());
        _title.setGravity(Gravity.CENTER);
        // Added after the web view so it lies on top; bind keeps exactly one of the two visible.
        addView(_title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnLinkListener(OnLinkListener listener) {
        _linkListener = listener;
    }

    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio > 0 && aspectRatio != _aspectRatio) {
            _aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void bind(CollectionElement element) {
        _element = element;
        ContentElement<?> content = element.getContentElement();
        String title = content.getTitle();
        _title.setText(title != null ? title : content.getName());

        File index = findIndexFile(content);
        if (index != null) {
            String url = Uri.fromFile(index).toString();
            // Skips the reload when a recycled card is bound to the same content again.
            if (!url.equals(_loadedUrl)) {
                _loadedUrl = url;
                _webView.loadUrl(url);
            }
            _webView.setVisibility(View.VISIBLE);
            _title.setVisibility(View.GONE);
        } else {
            _loadedUrl = null;
            _webView.setVisibility(View.GONE);
            _title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The installed HTML index of the content, or null while it is not downloaded.
     */
    private static File findIndexFile(ContentElement<?> content) {
        if (!(content instanceof DynamicContent)) {
            return null;
        }
        DynamicContent dynamicContent = (DynamicContent) content;
        DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
        String folderHref = dynamicContent.getManifestHref();
        // The index href must start with the folder href for the substring below to give a path
        // inside the root.
        if (manifest == null || manifest.indexHref == null || folderHref == null || dynamicContent.getRoot() == null
                || !manifest.indexHref.startsWith(folderHref)) {
            return null;
        }
        // Hrefs are absolute and start with the content folder href, which ends with "/".
        File index = new File(dynamicContent.getRoot(), manifest.indexHref.substring(folderHref.length() - 1));
        // With folder href "/x/" and index href "/x/index.html", the substring from 2 keeps
        // "/index.html", giving root/index.html; only an existing regular file counts.
        return index.isFile() ? index : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            // A width of 600 px at 4:3 gives an exact height of 450 px; an unspecified width
            // leaves the parent's height spec alone.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / _aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
