/*
 * Schedules article downloads for one collection. requestArticleDownload records a request, and
 * startPendingDownloads starts the waiting ones nearest the focus index until the concurrency
 * limit is reached. Requests live in a static map shared by all managers, so two managers asking
 * for the same article hold the same ArticleRequest and operation. When an operation's removed
 * signal fires, requestDone drops the request from every holder and lets each holder start its
 * next download. Blockers stop new starts and can pause running ones, and purgeAndDestroy releases
 * everything this manager held.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionScrollPositionManager;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Downloads the articles of one collection, nearest the scroll focus first, a few at a time.
 * Managers asking for the same article share its operation.
 */
public class CollectionDownloadManager {

    /**
     * One article's download and the managers that asked for it.
     */
    private static final class ArticleRequest {
        final String _articleId;
        final Operation<OperationProgress> _operation;
        final Set<CollectionDownloadManager> _holders = new HashSet<CollectionDownloadManager>();
        /**
         * Set under the REQUESTS lock when a manager picks the request, so the request is started
         * once even with several holders.
         */
        boolean _started = false;

        /**
         * Added to the operation's removed signal when the request is created; this is how a
         * finished operation leaves every map.
         */
        final Signal.Handler<Operation<OperationProgress>> _removedHandler = new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> operation) {
                requestDone(ArticleRequest.this);
            }
        };

        ArticleRequest(String articleId, Operation<OperationProgress> operation) {
            _articleId = articleId;
            _operation = operation;
        }
    }

    /**
     * Every manager's unfinished requests by article id. It is also the lock of every manager's
     * state, so no two locks are ever nested.
     */
    private static final Map<String, ArticleRequest> REQUESTS = new HashMap<String, ArticleRequest>();

    /**
     * Filled by the application graph in the constructor, before any request uses it.
     */
    @Inject OperationFactory _operationFactory;

    private final Collection _collection;
    private final int _maxConcurrentDownloads;
    private final CollectionScrollPositionManager _scrollPositionManager;

    private final Map<String, ArticleRequest> _requests = new HashMap<String, ArticleRequest>();
    /**
     * The position each article was last requested at; startPendingDownloads measures its distance
     * from the focus index.
     */
    private final Map<String, Integer> _viewableIndexes = new HashMap<String, Integer>();
    /**
     * Held by identity: a key may be a list whose contents change while it blocks.
     */
    private final Set<Object> _downloadBlockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /**
     * Operations this manager paused through a blocker; they are resumed when the last blocker
     * goes.
     */
    private final List<Operation<OperationProgress>> _pausedOperations = new ArrayList<Operation<OperationProgress>>();
    /**
     * Once set, requests no longer join this manager and nothing new starts.
     */
    private boolean _destroyed = false;

    /**
     * A manager of the collection the reader sees runs one download at a time; a background one a few.
     */
    public CollectionDownloadManager(Collection collection, boolean isUserVisible,
            CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collection = collection;
        _maxConcurrentDownloads = isUserVisible ? 1 : 3;
        _scrollPositionManager = scrollPositionManager;
    }

    /**
     * Queues the download of an article, or joins the one already asked for; it starts on its turn.
     */
    public Operation<OperationProgress> requestArticleDownload(Collection collection, CollectionElement element,
            Article article, int viewableIndex, boolean silent) {
        String articleId = article.getId();
        ArticleRequest request;
        boolean cancel = false;
        synchronized (REQUESTS) {
            // Reuses the shared request of another manager, so the article has one operation
            // whatever the number of holders.
            request = REQUESTS.get(articleId);
            if (request == null) {
                request = new ArticleRequest(articleId, _operationFactory.createDynamicContentUpdateAndDownloadOperationList(
                        collection, element, article, silent));
                request._operation.getRemovedSignal().add(request._removedHandler);
                REQUESTS.put(articleId, request);
            }
            // A destroyed manager never joins. A request it alone just created is dropped again
            // and its operation cancelled, while a request other managers hold is returned
            // untouched.
            if (_destroyed) {
                if (request._holders.isEmpty()) {
                    REQUESTS.remove(articleId);
                    cancel = true;
                }
            } else {
                request._holders.add(this);
                _requests.put(articleId, request);
                // A later request for the same article overwrites the index, which moves its place
                // in the queue.
                _viewableIndexes.put(articleId, viewableIndex);
            }
        }
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Download of %s requested for %s at %d", DpsLog.getName(article),
                _collection.getId(), viewableIndex);
        // Cancel and start run after the lock is released, so no operation code runs while
        // REQUESTS is held.
        if (cancel) {
            request._operation.cancel();
        } else {
            startPendingDownloads();
        }
        return request._operation;
    }

    /**
     * No queued download starts while a blocker is set.
     *
     * @param pauseActive true to pause the running downloads as well
     */
    public void addDownloadBlocker(Object key, boolean pauseActive) {
        List<Operation<OperationProgress>> toPause = new ArrayList<Operation<OperationProgress>>();
        synchronized (REQUESTS) {
            if (_destroyed) {
                return;
            }
            _downloadBlockers.add(key);
            // Only started, unfinished operations that are not already paused are taken, so this
            // manager never pauses one operation twice.
            if (pauseActive) {
                for (ArticleRequest request : _requests.values()) {
                    if (request._started && !request._operation.isDone() && !_pausedOperations.contains(request._operation)) {
                        toPause.add(request._operation);
                    }
                }
                _pausedOperations.addAll(toPause);
            }
        }
        for (Operation<OperationProgress> operation : toPause) {
            operation.pause();
        }
    }

    public void removeDownloadBlocker(Object key) {
        List<Operation<OperationProgress>> toResume;
        synchronized (REQUESTS) {
            _downloadBlockers.remove(key);
            // Blockers stack: downloads resume only when the last one is removed.
            if (!_downloadBlockers.isEmpty()) {
                return;
            }
            toResume = new ArrayList<Operation<OperationProgress>>(_pausedOperations);
            _pausedOperations.clear();
        }
        for (Operation<OperationProgress> operation : toResume) {
            operation.resume();
        }
        // Queued requests that were held back during the block start now.
        startPendingDownloads();
    }

    /**
     * Drops every request of this manager; the downloads no other manager needs are cancelled.
     * Later requests are returned cancelled.
     */
    public void purgeAndDestroy() {
        List<Operation<OperationProgress>> toCancel = new ArrayList<Operation<OperationProgress>>();
        synchronized (REQUESTS) {
            _destroyed = true;
            for (ArticleRequest request : _requests.values()) {
                request._holders.remove(this);
                if (request._holders.isEmpty()) {
                    // The map may already hold a newer request for the same article; only this one
                    // is removed.
                    if (REQUESTS.get(request._articleId) == request) {
                        REQUESTS.remove(request._articleId);
                    }
                    // Only operations no other manager holds are cancelled; shared ones keep
                    // running for their other holders.
                    toCancel.add(request._operation);
                }
            }
            _requests.clear();
            _viewableIndexes.clear();
            _downloadBlockers.clear();
            _pausedOperations.clear();
        }
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Destroying the download manager of %s, cancelling %d downloads",
                _collection.getId(), toCancel.size());
        for (Operation<OperationProgress> operation : toCancel) {
            operation.cancel();
        }
    }

    private void startPendingDownloads() {
        // Without a scroll position manager the focus is index 0, so the lowest indexes go first.
        int focusIndex = _scrollPositionManager != null ? _scrollPositionManager.getScrollPosition().getFocusIndex() : 0;
        List<Operation<OperationProgress>> toStart = new ArrayList<Operation<OperationProgress>>();
        synchronized (REQUESTS) {
            if (_destroyed || !_downloadBlockers.isEmpty()) {
                return;
            }
            // A started request counts as running until its operation is done; a done one is
            // counted out even before requestDone removes it.
            int running = 0;
            List<ArticleRequest> waiting = new ArrayList<ArticleRequest>();
            for (ArticleRequest request : _requests.values()) {
                if (!request._started) {
                    waiting.add(request);
                } else if (!request._operation.isDone()) {
                    running++;
                }
            }
            // Each round picks the waiting request nearest the focus. For example, with focus 5,
            // limit 1 and waiting indexes 2, 6 and 9, the distances are 3, 1 and 4, so index 6
            // starts. On equal distance the first request in HashMap order wins, since only a
            // strictly smaller distance replaces the pick.
            while (running < _maxConcurrentDownloads && !waiting.isEmpty()) {
                ArticleRequest next = null;
                int nextDistance = Integer.MAX_VALUE;
                for (ArticleRequest request : waiting) {
                    int distance = Math.abs(_viewableIndexes.get(request._articleId) - focusIndex);
                    if (distance < nextDistance) {
                        next = request;
                        nextDistance = distance;
                    }
                }
                waiting.remove(next);
                // The request is marked started inside the lock so a concurrent call cannot pick
                // it as well.
                next._started = true;
                toStart.add(next._operation);
                running++;
            }
        }
        for (Operation<OperationProgress> operation : toStart) {
            try {
                operation.start();
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, e, "Download of %s was already started", _collection.getId());
            }
        }
    }

    /**
     * Called by the removed handler. It unhooks the request from the shared map and from each
     * holder, then lets every holder fill the freed slot.
     */
    private static void requestDone(ArticleRequest request) {
        List<CollectionDownloadManager> holders;
        synchronized (REQUESTS) {
            // Same identity check as in purgeAndDestroy: a newer request for this article stays.
            if (REQUESTS.get(request._articleId) == request) {
                REQUESTS.remove(request._articleId);
            }
            holders = new ArrayList<CollectionDownloadManager>(request._holders);
            // The holders are copied before clearing so they can still be rescheduled after the
            // lock is released.
            request._holders.clear();
            for (CollectionDownloadManager holder : holders) {
                if (holder._requests.get(request._articleId) == request) {
                    holder._requests.remove(request._articleId);
                    holder._viewableIndexes.remove(request._articleId);
                }
                // An operation that ended while paused must not be resumed later.
                holder._pausedOperations.remove(request._operation);
            }
        }
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Download of %s ended %s", request._articleId, request._operation.getState());
        // Rescheduling happens after the lock is released; each call takes the lock on its own.
        for (CollectionDownloadManager holder : holders) {
            holder.startPendingDownloads();
        }
    }
}
