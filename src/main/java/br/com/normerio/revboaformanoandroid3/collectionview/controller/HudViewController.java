/*
 * Runs the action bar of a collection activity: a title plus a search field and button, inflated
 * from one layout and set as the bar's custom view. A search starts from the button or the
 * keyboard and runs on the background executor, which creates and refreshes a search collection.
 * It then returns to the UI thread in onSearchDone, which lists the leading chunk's viewable
 * elements in a panel laid over the content. The list is rebuilt whenever that chunk signals added
 * elements, and scrolling near its end asks for the next page. _query ties these steps together:
 * closing the search or starting a new one makes late answers be dropped. setCollectionContext
 * must come first, because until then the button stays hidden and runSearch does nothing.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.analytics.SearchEvents;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeStyleDescriptor;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeTextView;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.ChunkElementsAddedData;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.ModelObjectException;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.FontUtils;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The heads-up display of a CollectionActivity in its action bar: the collection's title and the
 * search, whose results open through the NavigationController.
 */
public class HudViewController {
    /**
     * How close to the end of the list, in items, scrolling starts loading the next page of
     * results.
     */
    private static final int LOAD_AHEAD = 3;

    private final CollectionActivity _activity;
    private final ThreadUtils _threadUtils;
    private final ReferralMetrics _referralMetrics;
    private final BackgroundExecutor _executor;
    private final NetworkUtils _networkUtils;
    private final SearchEvents _searchEvents;

    private final ChromeTextView _title;
    private final EditText _searchField;
    private final View _searchButton;

    private CollectionContext _collectionContext;

    private View _resultsPanel;
    private ListView _resultsList;
    private TextView _resultsMessage;
    private ArrayAdapter<String> _resultsAdapter;
    /**
     * Kept in step with the adapter's titles, so one list position indexes both.
     */
    private final List<CollectionElement> _results = new ArrayList<CollectionElement>();

    /**
     * The query whose results are wanted; onSearchDone drops any answer for another query, and
     * null makes it drop them all.
     */
    private String _query;
    private Collection _searchCollection;
    private ISignalingPagedChunk _resultsChunk;

    public HudViewController(CollectionActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics,
                             BackgroundExecutor executor, NetworkUtils networkUtils, EntitlementService entitlementService,
                             AuthenticationModel authenticationModel, ViewFactory viewFactory,
                             PreferencesService preferencesService, DeviceUtils deviceUtils, SearchEvents searchEvents,
                             FontUtils fontUtils, ChromeCustomization chromeCustomization) {
        _activity = activity;
        _threadUtils = threadUtils;
        _referralMetrics = referralMetrics;
        _executor = executor;
        _networkUtils = networkUtils;
        _searchEvents = searchEvents;

        // The bar is inflated without a parent because the action bar takes it as its custom view
        // below.
        final View bar = LayoutInflater.from(activity).inflate(R.layout.view_hud, null);
        _title = (ChromeTextView) bar.findViewById(R.id.hud_title);
        _searchField = (EditText) bar.findViewById(R.id.hud_search_field);
        _searchButton = bar.findViewById(R.id.hud_search_button);
        _title.setCustomStyle(chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE), fontUtils);
        // Hidden until setCollectionContext, because a search needs the context to open its
        // results.
        _searchButton.setVisibility(View.GONE);

        _searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with text in the open field searches; otherwise, including when the field
                // is open but empty, it opens or refocuses the field.
                if (_searchField.getVisibility() == View.VISIBLE && _searchField.length() > 0) {
                    runSearch(_searchField.getText().toString().trim());
                } else {
                    openSearchField();
                }
            }
        });
        _searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter, taking Enter
                // only on key-down so that one press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    runSearch(_searchField.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            ChromeStyleDescriptor style = chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
            if (style != null && style.primaryColor != null) {
                _searchField.setTextColor(style.primaryColor);
            }
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(bar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Without an action bar nothing is shown, but the views still exist, so the other
            // methods keep working.
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "The collection activity has no action bar; no HUD");
        }
    }

    /**
     * Shows the collection of the context and enables the search, which opens its results there.
     */
    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
        final Collection collection = collectionContext.getCollection();
        final String title = collection.getTitle();
        // The title falls back to the collection's name when it has none.
        _title.setText(title != null ? title : collection.getName());
        _searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the search when it is open. False when there was nothing to close.
     */
    public boolean onBackPressed() {
        // Back first closes an open field or results list; the caller handles back itself only
        // when this returns false.
        if (_searchField.getVisibility() == View.VISIBLE || (_resultsPanel != null && _resultsPanel.getVisibility() == View.VISIBLE)) {
            closeSearch();
            return true;
        }
        return false;
    }

    private void openSearchField() {
        _title.setVisibility(View.GONE);
        _searchField.setVisibility(View.VISIBLE);
        _searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(_searchField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void closeSearch() {
        hideKeyboard();
        _searchField.setText("");
        _searchField.setVisibility(View.GONE);
        _title.setVisibility(View.VISIBLE);
        if (_resultsPanel != null) {
            _resultsPanel.setVisibility(View.GONE);
        }
        // Detaches the handler from the results chunk so later additions no longer refresh the
        // hidden list; clearing _query also makes a search that is still running be ignored when
        // it ends.
        setResultsChunk(null);
        _query = null;
        _searchCollection = null;
        _searchEvents.resetCachedContentElement();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(_searchField.getWindowToken(), 0);
        }
    }

    /**
     * The results list lies over the activity's content; it is added on the first search, once the
     * activity has its content view.
     */
    private void ensureResultsPanel() {
        if (_resultsPanel != null) {
            return;
        }
        // Built once and reused for every later search.
        _resultsPanel = LayoutInflater.from(_activity).inflate(R.layout.view_hud_search_results, null);
        _resultsList = (ListView) _resultsPanel.findViewById(R.id.hud_results_list);
        _resultsMessage = (TextView) _resultsPanel.findViewById(R.id.hud_results_message);
        _resultsAdapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        _resultsList.setAdapter(_resultsAdapter);
        _resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult(position);
            }
        });
        _resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 20 results, the first visible at 10 and 8 on screen, 18
                // reaches 20 minus 3, so the next page is requested; the count check skips an
                // empty list.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - LOAD_AHEAD) {
                    loadMoreResults();
                }
            }
        });
        // addContentView lays the panel over the activity's existing content instead of replacing
        // it.
        _activity.addContentView(_resultsPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void runSearch(final String query) {
        // Empty queries and searches made before a collection context exists are ignored.
        if (query.length() == 0 || _collectionContext == null) {
            return;
        }
        hideKeyboard();
        ensureResultsPanel();
        _resultsPanel.setVisibility(View.VISIBLE);
        // The previous results are cleared and their chunk detached before anything else, so an
        // offline or failed search shows no old rows.
        setResultsChunk(null);
        showResults();
        if (!_networkUtils.isOnline()) {
            showMessage(_activity.getString(R.string.hud_search_offline));
            return;
        }
        // _query is set only after the offline check; until the background work ends, it marks
        // which answer onSearchDone accepts.
        _query = query;
        _searchEvents.setSearchTerm(query);
        showMessage(_activity.getString(R.string.hud_searching, query));
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Searching for %s", query);

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                Collection search = null;
                Operation<?> refresh = null;
                try {
                    search = createSearchCollection(query);
                    refresh = search.refresh();
                    // The refresh is waited on in the worker thread, so the UI thread never blocks
                    // on it.
                    refresh.waitForCompletion();
                } catch (Exception e) {
                    // Any failure is logged, and whatever was built so far, possibly null, is
                    // still passed on to onSearchDone, which turns it into a message.
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Search for %s failed", query);
                }
                final Collection searchCollection = search;
                final Operation<?> operation = refresh;
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSearchDone(query, searchCollection, operation);
                    }
                });
            }
        });
    }

    /**
     * The search collection of the keyword: one entity per keyword, whose self href is the
     * delivery service's search of it.
     */
    private Collection createSearchCollection(String query) {
        final ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        final String projectId = graph.get(SettingsService.class).getProjectId();
        final CollectionDescriptor desc = new CollectionDescriptor();
        desc.entityName = "search";
        // Every search shares this entity id; the version carries the keyword, so each keyword
        // gives its own version.
        desc.entityId = "urn:" + projectId + ":collection:search";
        desc.version = "search:" + query;
        // The keyword is URI-encoded into the query string; for example, red shoes becomes
        // q=red%20shoes.
        desc.selfHref = "/publication/" + projectId + "/search?q=" + Uri.encode(query);
        desc.title = query;
        desc.isSearch = true;
        desc.searchKeyword = query;
        desc.shell = true;
        return (Collection) graph.get(EntityFactory.class).getOrCreateEntity(desc);
    }

    private void onSearchDone(String query, Collection search, Operation<?> refresh) {
        // A result for a query that is no longer current, because a new search began or the search
        // was closed, is thrown away.
        if (!query.equals(_query)) {
            return;
        }
        if (search == null || refresh == null || refresh.getState() != OperationState.COMPLETED) {
            Throwable throwable = refresh != null ? refresh.getThrowable() : null;
            // Only a ModelObjectException with the no-results code is told apart; every other
            // failure, including a null search or operation, shows the general failure message.
            if (throwable instanceof ModelObjectException
                    && ((ModelObjectException) throwable).code == ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS) {
                showMessage(_activity.getString(R.string.hud_search_no_results, query));
            } else {
                showMessage(_activity.getString(R.string.hud_search_failed));
            }
            return;
        }
        _searchCollection = search;
        _searchEvents.trackSearchExecution(_collectionContext.getCollectionElement());
        setResultsChunk(search.getLeadingChunk());
        showResults();
        // The leading chunk may hold no elements yet, so the next page is requested straight away.
        loadMoreResults();
    }

    private void setResultsChunk(ISignalingPagedChunk chunk) {
        if (_resultsChunk != null) {
            // The handler is removed from the old chunk before it is added to the new one, so at
            // most one chunk refreshes the list.
            _resultsChunk.getElementsAddedSignal().remove(_resultsAddedHandler);
        }
        _resultsChunk = chunk;
        if (chunk != null) {
            chunk.getElementsAddedSignal().add(_resultsAddedHandler);
        }
    }

    private void loadMoreResults() {
        // The fields are read once, so the checks and the load use the same chunk and collection.
        final ISignalingPagedChunk chunk = _resultsChunk;
        final Collection search = _searchCollection;
        if (chunk == null || search == null || !chunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT)) {
            return;
        }
        try {
            // Load errors are logged and not rethrown; the list keeps what it already shows.
            search.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        } catch (RuntimeException e) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Could not load more results of %s", _query);
        }
    }

    private void showResults() {
        if (_resultsAdapter == null) {
            return;
        }
        // The list is rebuilt from the chunk on every call rather than appended to, so repeated
        // signals never duplicate rows.
        _results.clear();
        _resultsAdapter.clear();
        final ISignalingPagedChunk chunk = _resultsChunk;
        if (chunk == null) {
            return;
        }
        for (CollectionElement element : chunk.getViewableElements()) {
            final ContentElement<?> content = element.getContentElement();
            final String title = content.getTitle();
            _results.add(element);
            _resultsAdapter.add(title != null ? title : content.getName());
        }
        if (_results.isEmpty()) {
            // An empty chunk that can still load more keeps its current message, such as the
            // searching one; only an empty chunk with nothing more to load says there are no
            // results.
            if (!chunk.canLoadMore(ISignalingPagedChunk.LoadMoreOption.NEXT)) {
                showMessage(_activity.getString(R.string.hud_search_no_results, _query));
            }
        } else {
            _resultsMessage.setVisibility(View.GONE);
            // Each non-empty rebuild reports the first result and the chunk's total size.
            _searchEvents.trackSearchViewResults(_results.get(0), chunk.totalSize());
        }
    }

    private void showMessage(String message) {
        // Needs the panel from ensureResultsPanel; every caller runs after runSearch has built it.
        _resultsMessage.setText(message);
        _resultsMessage.setVisibility(View.VISIBLE);
    }

    private void openResult(int position) {
        if (position < 0 || position >= _results.size() || _collectionContext == null) {
            return;
        }
        final CollectionElement element = _results.get(position);
        // The element is read and the referral recorded before closeSearch resets the search
        // state.
        _referralMetrics.setMetrics(element, ReferralMetrics.GestureType.CLICK);
        closeSearch();
        _collectionContext.getNavigationController().openElement(null, element);
    }

    private final Signal.Handler<ChunkElementsAddedData> _resultsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            // The rebuild is posted to the UI thread, where the list and its adapter must be
            // changed, whatever thread the signal dispatched on.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResults();
                }
            });
        }
    };
}
