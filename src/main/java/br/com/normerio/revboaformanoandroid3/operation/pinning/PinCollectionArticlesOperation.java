/*
 * Pins a collection by requesting a download of every article in its chunks and then waiting until
 * all those downloads are done. doWork queues the requests under a download blocker on the chunks,
 * marks each article as purge-blocked and records each download in a concurrent map. It then sizes
 * a latch to the map, subscribes a handler to each download's removed signal, lifts the blocker
 * and waits. The handler, which may run on other threads, logs state changes, marks this operation
 * FAILED when a download fails, and counts the latch down once per finished download. Cancel,
 * pause and resume defer to the superclass first, then purge, block or unblock the download
 * manager.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionScrollPositionManager;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.download.CollectionDownloadManager;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class PinCollectionArticlesOperation extends Operation<OperationProgress> {

	@SuppressWarnings("rawtypes")
	private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<Operation, Article>();
	@Inject ExceptionUtils _exceptionUtils;
	@Inject PinUtils _pinUtils;
	/**
	 * Volatile because handler threads read it; it is created before the handler is subscribed to
	 * any download.
	 */
	private volatile CountDownLatch _latch = null;
	private PinOperationProgress _pinProgress = null;
	private final CollectionDownloadManager _downloadManager;
	@Inject PurgeManager _purgeManager;
	private final FilteredCollection _collection;
	private final String _collectionId;
	/**
	 * Makes purgeAndDestroy run at most once across concurrent failures; it is also the lock for
	 * the failure block.
	 */
	private AtomicBoolean _aborted = new AtomicBoolean(false);
	
	@SuppressWarnings("rawtypes")
	private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
		@Override
		public void onDispatch(Operation<OperationProgress> operation) {
			final OperationState state = operation.getState();
			switch(state) {
			case FAILED:
				Throwable exception = operation.getThrowable();
				if (exception instanceof IOException) {
					// Converted so a wrapped distribution error can reach the recoverable check
					// below.
					exception = _exceptionUtils.convertIOException((IOException) exception);
				}
				synchronized (_aborted) {
					if((exception instanceof DistributionException) && 
					   PinCollectionArticlesOperation.this._pinUtils.isRecoverableException((DistributionException) exception)) {
						if(!_aborted.getAndSet(true)) { //purge everything
							_downloadManager.purgeAndDestroy();
						}
					} 
					// Only the first failure is recorded, so later failures keep the first
					// exception.
					if(PinCollectionArticlesOperation.this.getState() != OperationState.FAILED) {
						PinCollectionArticlesOperation.this.setState(OperationState.FAILED, exception);
					}
				}
				//case FAILED doesn't break statement. It will fall below
			case COMPLETED: //fall below intentionally
			case CANCELLED: //fall below intentionally
			case ACTIVE: //fall below intentionally
			case PAUSED: //fall below intentionally
				final Article article = _pendingDownloadOperations.get(operation);
				DpsLog.v(DpsLogCategory.PINNING, "Status of pin Operation changed to %s for Article %s", state, DpsLog.getName(article));
				break;
			}
			// Any done state counts the latch down, so a failed or cancelled download still lets
			// doWork finish. Only the first run for a download counts, as doWork also runs this by hand.
			if(operation.isDone() && _pendingDownloadOperations.remove(operation) != null) {
				_latch.countDown();
				if(operation.getState() == OperationState.COMPLETED) {
					// Max progress is the download count; with 5 downloads and 3 still pending,
					// progress becomes 5 - 3 = 2, and downloads that failed or were cancelled
					// earlier are included once a later one completes.
					_pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
					PinCollectionArticlesOperation.this.updateProgress(_pinProgress);
				}
			}
		}
	};

	public PinCollectionArticlesOperation(CollectionElement elementToFocusWhileDownloading, FilteredCollection collection, SignalFactory signalFactory) {
		super(false);
		_isCancelable = true;
		_isPausable = true;
		_collection = collection;
		_collectionId = _collection.getId();
		CollectionScrollPositionManager scrollPositionManager = null;
		// A scroll position manager is built only when a focus element is given; otherwise the
		// download manager gets null.
		if(elementToFocusWhileDownloading != null) {
			scrollPositionManager = new CollectionScrollPositionManager(elementToFocusWhileDownloading, collection, 
				CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING, signalFactory, false);
		}
		_downloadManager = new CollectionDownloadManager(_collection, false, scrollPositionManager, signalFactory);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doWork() throws Throwable {
		
		final List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
		
		_downloadManager.addDownloadBlocker(chunks, false);
		
		for(ISignalingPagedChunk chunk : chunks) {
			List<CollectionElement> elements = chunk.getElementsClone();
			// Counts viewable elements seen so far, starting at -1 so the first viewable one gets
			// 0; for elements [viewable, hidden article, viewable] the indexes are 0, 0, 1.
			int processableIndex = -1;
			for(CollectionElement element : elements) {
				checkForInterruption();
				if(element.isViewable()) {
					processableIndex++;
				}
				final ContentElement contentElement = element.getContentElement();
				if(contentElement instanceof Article) {
					final Article article = (Article) contentElement;
					_purgeManager.registerPurgeBlocker(article, _collection, true);
					Operation operation = _downloadManager.requestArticleDownload(_collection, element, article, processableIndex, true);
					_pendingDownloadOperations.put(operation, article);
				}
			}
		}
		
		checkForInterruption();
		
		// With no articles the latch count is zero and the await below returns at once.
		_latch = new CountDownLatch(_pendingDownloadOperations.size());
		
		_pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());
		
		updateProgress(_pinProgress);
		// Each download is dispatched by hand right after subscribing, so one that ended before
		// the subscription still counts down.
		for(Operation<OperationProgress> operation : _pendingDownloadOperations.keySet()) {
			operation.getRemovedSignal().add(_downloadOperationRemovedHandler);
			_downloadOperationRemovedHandler.onDispatch(operation);
		}
		
		// The chunk blocker is lifted only after every download is queued and subscribed.
		_downloadManager.removeDownloadBlocker(chunks);
		
		// Blocks until every queued download is done, whether it completed, failed or was
		// cancelled.
		_latch.await();
		
	}
	
	
	
	@Override
	public boolean cancel() {
		if (super.cancel()) {
			// Downloads are purged only once the superclass has accepted the cancel.
			_downloadManager.purgeAndDestroy();
			return true;
		}
		return false;
	}
	
	
	@Override
	public boolean pause() {
		if (super.pause()) {
			// Pause registers this operation itself as a blocker, and resume removes the same
			// blocker.
			_downloadManager.addDownloadBlocker(this, false);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean resume() {
		if (super.resume()) {
			_downloadManager.removeDownloadBlocker(this);
			return true;
		}
		return false;
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}	
	

}
