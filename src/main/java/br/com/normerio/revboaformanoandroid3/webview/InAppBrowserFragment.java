/*
 * Hosts a WebView that shows one address, given as a URI plus an optional content id, and closes
 * its activity when the address is neither web nor file. The content id is looked up as an article
 * first, then as a dynamic banner. That content and a map of its shared resources configure the
 * web view client; with no match, the publication's top-level content is used and there is no map.
 * The fragment forwards resume and pause to the WebView and saves and restores its history across
 * recreation. It destroys the WebView when its view goes. A chrome client puts the page title and
 * the load progress in the bar.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.OverlayType;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.utils.ExternalIntentHandler;
import br.com.normerio.revboaformanoandroid3.utils.UriUtils;
import br.com.normerio.revboaformanoandroid3.web.WebViewUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows a web page inside the app below a bar with its title and a close button; addresses it
 * cannot show go to the application that handles them.
 */
public class InAppBrowserFragment extends Fragment {

    /**
     * Intent extra: the id of the dynamic content whose link is opened (optional).
     */
    public static final String EXTRA_CONTENT_ID = "content_id";

    /**
     * Argument keys of the fragment's bundle; newInstance writes them and onCreateView reads them.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_CONTENT_ID = "content_id";

    @Inject WebViewUtils _webViewUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject WebViewClientFactory _webViewClientFactory;
    @Inject ChromeCustomization _chromeCustomization;

    private WebView _webView;
    private TextView _title;
    private ProgressBar _progress;

    public InAppBrowserFragment() {
    }

    public static InAppBrowserFragment newInstance(Uri uri, String contentId) {
        final Bundle args = new Bundle();
        // A null URI is stored as a null string, and onCreateView then finds no address to load.
        args.putString(ARG_URL, uri != null ? uri.toString() : null);
        args.putString(ARG_CONTENT_ID, contentId);
        final InAppBrowserFragment fragment = new InAppBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens on attach, so the injected fields are set before onCreateView uses
        // them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_in_app_browser, container, false);
        final View toolbar = root.findViewById(R.id.in_app_browser_toolbar);
        _title = (TextView) root.findViewById(R.id.in_app_browser_title);
        _progress = (ProgressBar) root.findViewById(R.id.in_app_browser_progress);
        _webView = (WebView) root.findViewById(R.id.in_app_browser_web_view);
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, toolbar, _title);
        root.findViewById(R.id.in_app_browser_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        final Bundle args = getArguments();
        final String url = args != null ? args.getString(ARG_URL) : null;
        final Uri uri = url != null ? Uri.parse(url) : null;
        // The bar shows the raw address until the chrome client receives a non-empty page title.
        _title.setText(url);

        _webViewUtils.configureWebView(_webView, true);
        final DynamicContent dynamicContent = findDynamicContent(args != null ? args.getString(ARG_CONTENT_ID) : null);
        // A found content id gives that content and its resources; otherwise the client gets the
        // publication's top-level content and a null map.
        _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient(
                dynamicContent != null ? dynamicContent : getTopLevelContent(),
                dynamicContent != null ? getSharedResources(dynamicContent) : null));
        _webView.setWebChromeClient(_chromeClient);

        // restoreState returns null when the bundle holds no saved history, and the arguments are
        // then loaded as on a first start.
        if (savedInstanceState != null && _webView.restoreState(savedInstanceState) != null) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "In-app browser restored at %s", _webView.getUrl());
        } else if (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "In-app browser opens %s", uri);
            _webView.loadUrl(uri.toString());
        } else {
            if (!_externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION)) {
                DpsLog.w(DpsLogCategory.WEBVIEW, "Neither the in-app browser nor another application can open %s", uri);
            }
            close();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_webView != null) {
            // _webView is null once onDestroyView has run, so the lifecycle calls skip it then.
            _webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (_webView != null) {
            // The WebView is paused before the fragment's own pause.
            _webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_webView != null) {
            // The history saved here is what restoreState reads in onCreateView when the fragment
            // is recreated.
            _webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (_webView != null) {
            // Loading is stopped before destroy. The field is then cleared so that goBack, pause,
            // resume and save do nothing on a destroyed view.
            _webView.stopLoading();
            _webView.destroy();
            _webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Goes one page back in the browser's history.
     *
     * @return false when there is no page to go back to
     */
    public boolean goBack() {
        // The result comes only from the WebView's own history; a first page, or a destroyed view,
        // gives false.
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
            return true;
        }
        return false;
    }

    private void close() {
        // Finishes the whole hosting activity, not only this fragment; nothing happens while the
        // fragment is detached.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The same id is tried as an article and then as a banner, so an article wins when both exist.
     * A database error is logged and treated as not found, which sends the caller to the top-level
     * content.
     */
    private static DynamicContent findDynamicContent(String id) {
        if (id == null) {
            return null;
        }
        try {
            final Article article = Article.getDao().queryForId(id);
            if (article != null) {
                return article;
            }
            return DynamicBanner.getDao().queryForId(id);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Could not read the content %s of the in-app browser", id);
            return null;
        }
    }

    /**
     * Keyed by entity id; when two resources share an id, the later one in the list replaces the
     * earlier.
     */
    private static Map<String, SharedResource> getSharedResources(DynamicContent<?> dynamicContent) {
        final Map<String, SharedResource> sharedResources = new HashMap<String, SharedResource>();
        for (SharedResource sharedResource : dynamicContent.getSharedResources()) {
            sharedResources.put(sharedResource.getEntityId(), sharedResource);
        }
        return sharedResources;
    }

    /**
     * A link that came from no dynamic content is taken as the publication's own.
     */
    private static ContentElement<?> getTopLevelContent() {
        final UnversionedReference<Publication> publication = MainApplication.getPublication();
        // Null when the publication reference or its current version is missing.
        if (publication == null || publication.getCurrent() == null) {
            return null;
        }
        return publication.getCurrent().getTopLevelContent().getContentElement();
    }

    /**
     * Created along with the fragment and set on the WebView in onCreateView; the null checks
     * cover callbacks that arrive when the views are not set.
     */
    private final WebChromeClient _chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Null or empty titles are ignored, so the bar keeps the address or the last real
            // title.
            if (_title != null && title != null && title.length() > 0) {
                _title.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (_progress != null) {
                _progress.setProgress(newProgress);
                // For example, progress 40 shows the bar at 40, and 100 hides it until the next
                // load reports less than 100.
                _progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        }
    };
}
