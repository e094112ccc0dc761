package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ChunkElementsAddedData;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.IChunkList;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the scroll position of one collection element and re-anchors it on its focus element when
 * chunks merge or gain elements. In PINNING mode it only mirrors positions set on the element, and
 * the public setters throw.
 */
public class CollectionScrollPositionManager {
	public enum ScrollPositionManagerMode {
		COLLECTION_FRAGMENT,
		PINNING
	}
	
	/**
	 * Static flag read once per construction. When set, a reset reading position keeps the stored
	 * scroll positions, and the constructor clears the flag so only the next construction is
	 * affected.
	 */
	public static boolean IS_ROTATING = false;

	private final CollectionElement _collectionElement;
	private final ScrollPositionManagerMode _managerMode;
	private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;

	private CollectionScrollPosition _scrollPosition = null;

	public CollectionScrollPositionManager(CollectionElement collectionElement,
			Collection contentElement,
			ScrollPositionManagerMode managerMode,
			SignalFactory signalFactory,
			boolean isDirectOpenTo) {
		_collectionElement = collectionElement;
		_managerMode = managerMode;
		
		_scrollChangedSignal = signalFactory.createSignal();
		
		IChunkList chunkList = contentElement.getChunks();
		chunkList.getChunkMergedSignal().add(_chunkMergedHandler);
		ISignalingPagedChunk viewableChunk = null;		
		ArrayList<CollectionElement> viewableElements = null;
		int viewablePosition = 0;
		
		String entityName = null;
		// The focus entity name from the stored position, if any, is the element the view tries to
		// reopen at.
		if(_collectionElement.getScrollPosition() instanceof CollectionScrollPosition) {
			final CollectionScrollPosition scrollPosition = _collectionElement.getScrollPosition();
			entityName = scrollPosition.getFocusEntityName();
		}
		
		// Only fragment managers reset stored positions, and only when the reading position is
		// RESET or the element has no collection.
		if(_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT 
				&& (Collection.ReadingPosition.RESET.equals(contentElement.getReadingPosition()) || _collectionElement.getCollection() == null)) {
			// The reading position is reset, so previous scroll positions are cleared unless the screen is rotating.
			if (!IS_ROTATING) {
				for(ISignalingPagedChunk chunk : chunkList.getChunks()) {
					for(CollectionElement ce : chunk.getElementsClone()) {
						ce.resetScrollPosition();
					}
				}
			} else {
				// Consumes the rotation flag, so the next construction resets again.
				IS_ROTATING = false;
			}
			
			// A sub-collection that opens to CONTENT_VIEW, when not opened directly, drops the
			// focus name so the view starts at the beginning.
			if(!collectionElement.isTopLevelCollection() 
					&& contentElement != null
					&& contentElement.getOpenTo() == Collection.OpenTo.CONTENT_VIEW
					&& !isDirectOpenTo) {
				// If we are loading into a sub-content view, we need to respect the openTo setting.
				entityName = null;
			}
		}
		
		if(entityName != null) {
			// Determine if the previous scroll position element is part of the chunks we are viewing.
			// If we have an entity name, then we will attempt to open to that element.
			for(ISignalingPagedChunk chunk : chunkList.getChunks()) {
				// This snapshot is kept by the position. setScrollPosition compares
				// viewable-element lists by identity to detect positions built against an older
				// list.
				final ArrayList<CollectionElement> elements = new ArrayList<CollectionElement>(chunk.getViewableElements());
				
				for(int i = 0; i < elements.size(); ++i) {
					if(entityName.equals(elements.get(i).getContentElement().getName())) {
						viewablePosition = i;
						viewableChunk = chunk;
						viewableElements = elements;
						break;
					}
				}
				
				// Stops at the first chunk that holds the name. Breaking the inner loop alone
				// would keep scanning later chunks.
				if(viewableChunk != null) {
					break;
				}
			}
		}
		
		// Falls back to index 0 of the leading chunk, focused on its first element. If that chunk
		// is empty, entityName keeps its earlier value.
		if(viewableChunk == null) {
			// The previous scroll position was not found, set the scroll position to the beginning.
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s", entityName, contentElement.getId());
			
			viewableChunk = contentElement.getLeadingChunk();
			viewableElements = new ArrayList<CollectionElement>(viewableChunk.getViewableElements());
			if(viewableChunk.currentViewableSize() > 0) {
				entityName = viewableChunk.getViewableElement(0).getContentElement().getName();
			}
			viewablePosition = 0;
		}
		
		// Only the chunk that holds the position is watched for additions. The merge handler moves
		// this subscription when that chunk is replaced.
		viewableChunk.getElementsAddedSignal().add(_elementsAddedHandler);
		
		_scrollPosition = new CollectionScrollPosition(viewablePosition,
				viewablePosition,
				viewablePosition,
				entityName,
				viewableChunk,
				viewableElements);
		
		// Elements may be added between the snapshot and the subscription above. If the chunk
		// grew, the position is re-anchored by focus name against a fresh snapshot, so those
		// additions are not missed.
		if(viewableChunk.getViewableElements().size() > viewableElements.size()) {
			// More content was loaded after the viewable content was retrieved. Redo the math.
			_scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition,
					viewableChunk, 
					new ArrayList<CollectionElement>(viewableChunk.getViewableElements()));
		}
		
		// Pinning managers follow positions set on the element. Fragment managers write their own
		// position into the element and persist it.
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			// Listen on the scroll position for position changes.
			_collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
		} else {
			_collectionElement.setScrollPosition(_scrollPosition, new NavigationController.ScrollDescriptor(this, false),false);
			_collectionElement.backgroundPersist(); // This collection element needs to be persisted.
		}
	}
	
	/**
	 * Sets the scroll position.
	 * @param position - The new scroll position
	 * @param dispatchChangedSignal - True if the position changed signal should be dispatched, false otherwise.
	 */
	public void setScrollPosition(CollectionScrollPosition position, NavigationController.ScrollDescriptor scrollDescriptor, boolean dispatchChangedSignal, boolean forceSetToNewScrollPosition) {
		// Valid only in COLLECTION_FRAGMENT mode. A current position must already exist, which the
		// constructor guarantees.
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		final CollectionScrollPosition previousPosition;
		
		boolean changeHintRelevant = false;
		
		synchronized(CollectionScrollPositionManager.this) {
			previousPosition = _scrollPosition;
			
			// A position built on a different list is re-anchored by focus name onto the current
			// chunk and list, unless the caller forces it.
			if(!forceSetToNewScrollPosition && previousPosition.getViewableElements() != position.getViewableElements()) {
				// Attempted to save the scroll position using a set of viewable elements outside the current view.
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
				// Set the scroll position in the current view using the position provided by the scroll listener.
				position = getUpdatedScrollPositionWithFocusEntityName(position, previousPosition.getChunk(), previousPosition.getViewableElements());
			}
			
			// A move that stays inside the same index window replaces the stored position without
			// signaling, unless dispatchChangedSignal or forceSetToNewScrollPosition is set.
			if (!previousPosition.equals(position) || forceSetToNewScrollPosition) {
				//decides scroll changed signal will be fired or not, based on two conditions:
				// 1 - scroll only changed a little and the range is the same
				// 2 - the scroll position has not changed
				changeHintRelevant = !previousPosition.equalsIntervalIndexWindow(position);
				
				_scrollPosition = position;
			}
		}
		
		if (changeHintRelevant || dispatchChangedSignal || forceSetToNewScrollPosition) {
			_collectionElement.setScrollPosition(position, null, dispatchChangedSignal);
			// When the position was equal and not forced, the old and new values in this event are
			// the same object.
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", previousPosition, _scrollPosition, scrollDescriptor));
		}
	}

	/**
	 * Gets the scroll position.
	 * 
	 * @return A CollectionScrollPosition object representing the scroll position. May return null.
	 */
	public synchronized CollectionScrollPosition getScrollPosition() {
		return _scrollPosition;
	}
	
	/**
	 * Sets the scroll position using the given entity name 
	 * @param entityName - The entity name to set the scroll position to.
	 */
	void setScrollPosition(String entityName, NavigationController.ScrollDescriptor scrollDescriptor) {
		// Valid only in COLLECTION_FRAGMENT mode. An unknown name logs a warning and leaves the
		// position and signals untouched.
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		final CollectionScrollPosition previousPosition;
		final CollectionScrollPosition currentPosition;
		
		synchronized(CollectionScrollPositionManager.this) {
			previousPosition = _scrollPosition;
			int viewablePosition = previousPosition.getViewablePosition(entityName);
			if(viewablePosition == -1) {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", entityName);
				return; // Element not found.
			}
			
			_scrollPosition = new CollectionScrollPosition(viewablePosition,
					viewablePosition, 
					viewablePosition, 
					entityName, 
					previousPosition.getChunk(), 
					previousPosition.getViewableElements());
			currentPosition = _scrollPosition;
		}
		
		if(previousPosition != currentPosition) {
			_collectionElement.setScrollPosition(currentPosition, null, false);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", previousPosition, currentPosition, scrollDescriptor));
		}
	}
	
	/**
	 * Sets the scroll position to the given element, by its name or else by its index.
	 * @param element - The CollectionElement to set as the scroll position.
	 */
	public void setScrollPosition(CollectionElement element, NavigationController.ScrollDescriptor scrollDescriptor, boolean dispatchChangedSignal) {
		// Elements with a content name go through the name lookup. Unnamed elements use their own
		// index in the current viewable list.
		if(_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		final String entityName = element.getContentElement().getName();
		if(entityName == null) {
			final CollectionScrollPosition scrollPosition;
			
			synchronized(CollectionScrollPositionManager.this) {
				final int viewablePosition = element.getIndex();
				final CollectionScrollPosition previousPosition = _scrollPosition;
				scrollPosition = new CollectionScrollPosition(viewablePosition, 
						viewablePosition, 
						viewablePosition,
						null,
						previousPosition.getChunk(),
						previousPosition.getViewableElements());
			}
			
			setScrollPosition(scrollPosition, scrollDescriptor, dispatchChangedSignal, false);
		} else {
			setScrollPosition(entityName, scrollDescriptor);			
		}
	}
	
	/**
	 * @return The signal dispatched when the scroll position changes.
	 */
	public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal() {
		return _scrollChangedSignal;
	}
	
	/**
	 * A merge replaces a chunk object. If the replaced chunk held the position, the elements-added
	 * subscription moves to the new chunk, while the stored position keeps its old chunk
	 * reference.
	 */
	private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
		public void onDispatch(PropertyChange<IChunkList> event) {
			final ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)event.getOldValue();
			final ISignalingPagedChunk newChunk = (ISignalingPagedChunk)event.getNewValue();

			synchronized(CollectionScrollPositionManager.this) {
				final CollectionScrollPosition scrollPosition = _scrollPosition;
				
				if(scrollPosition.getChunk() == oldChunk) {
					// The new chunk is where we want to be looking now.
					scrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
					newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
				}
			}
		}
	};
	
	/**
	 * Re-anchors on the focus name so the same element stays in view after additions. It always
	 * dispatches, even when nothing moved.
	 */
	private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>(){
		public void onDispatch(ChunkElementsAddedData event) {
			CollectionScrollPosition previousPosition;
			synchronized(CollectionScrollPositionManager.this) {
				previousPosition = CollectionScrollPositionManager.this._scrollPosition;
				_scrollPosition = getUpdatedScrollPositionWithFocusEntityName(previousPosition,
						event.chunk,
						new ArrayList<CollectionElement>(event.chunk.getViewableElements()));
			}
			
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.", previousPosition, _scrollPosition);
			
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition", previousPosition, _scrollPosition, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
		}
	};
	
	/**
	 * Pinning mode only. Copies each scrollPosition change from the element. A change without
	 * viewable elements stops the rest of the batch.
	 */
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
		public void onDispatch(List<PropertyChange<CollectionElement>> events) {
			for(PropertyChange<CollectionElement> e : events) {
				if("scrollPosition".equals(e.getPropertyName())) {
					final CollectionScrollPosition position = (CollectionScrollPosition)e.getNewValue(); 
					if(position.getViewableElements() != null) {
						CollectionScrollPosition previousPosition;
						synchronized(CollectionScrollPositionManager.this) {
							previousPosition = _scrollPosition;
							_scrollPosition = position;
						}
						_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition", previousPosition, position, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
					} else {
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Keeps the window's distances around the focus. For example, left 3, focus 5, right 8 with
	 * focus now at 10 gives 8, 10, 13. Results are not clamped, so focus 1 gives left -1. A null
	 * or missing name resets to 0, 0, 0 with no name.
	 */
	protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(CollectionScrollPosition previousPosition, ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
		// Keep the focus element and shift the left and right indices around its new position.
		CollectionScrollPosition updatedPosition;
		final String contentElementName = previousPosition.getFocusEntityName();
		
		if(contentElementName == null) {
			DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. " +
					"Resetting scroll position.");
			updatedPosition = new CollectionScrollPosition(0, 0, 0, null, chunk, viewableElements);
		} else {
			// Attempt to scroll to the same element in the new chunk.
			final int viewablePosition = getViewablePosition(contentElementName, viewableElements);
			
			if(viewablePosition < 0 || viewablePosition >= viewableElements.size()) {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
				updatedPosition = new CollectionScrollPosition(0, 0, 0, null, chunk, viewableElements);
			} else {
				final int leftDistance = (previousPosition.getFocusIndex() - previousPosition.getLeftIndex());
				final int rightDistance = (previousPosition.getRightIndex() - previousPosition.getFocusIndex());
				updatedPosition = new CollectionScrollPosition(viewablePosition - leftDistance,
						viewablePosition + rightDistance,
						viewablePosition,
						previousPosition.getFocusEntityName(),
						chunk,
						viewableElements);
			}
		}
		
		return updatedPosition;
	}
	
	/**
	 * Returns the index of the first element whose content name equals the given one, or -1. The
	 * given name must be non-null.
	 */
	protected int getViewablePosition(String contentElementName, List<CollectionElement> viewableElements) {
		int viewablePosition = 0;
		
		for(CollectionElement e : viewableElements) {
			if(contentElementName.equals(e.getContentElement().getName())) {
				return viewablePosition;
			}
			
			++viewablePosition;
		}
		
		return -1;
	}

	/**
	 * Call when the CollectionScrollPositionManager is about to die so it removes listeners from shared signals
	 */
	public synchronized void onDestroy() {
		((Collection)_collectionElement.getContentElement()).getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
		// Must be called before discarding the manager, because the shared signals hold its
		// handlers.
		_scrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
		// After a merge the subscription is on the absorbing chunk, which the position does not
		// name.
		for(ISignalingPagedChunk chunk : ((Collection)_collectionElement.getContentElement()).getChunks().getChunks()) {
			chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
		}
	}
}
