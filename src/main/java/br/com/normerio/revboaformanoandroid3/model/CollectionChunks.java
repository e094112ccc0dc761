/*
 * Holds the ordered PagedChunk list of one collection and merges newly fetched pages into it.
 * ensureLoaded reads all stored chunks and elements on first use and makes sure a chunk starts at
 * index 0. addElements places a page before or after a chunk, absorbs every chunk the grown range
 * touches, renumbers the elements, saves everything in one batch and then signals the merges and
 * additions. All list access is synchronized on this object, while signals go out after leaving
 * it.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * The chunks of one collection, read from the PagedChunk and CollectionElement tables on first use.
 * The first chunk always starts at the collection's first element: before any page is loaded it is
 * an empty chunk whose next page is the collection's first page. Loads add pages through
 * addElements, which also absorbs neighbours the grown chunk meets.
 */
public class CollectionChunks implements IChunkList {

    @Inject
    static SignalFactory _signalFactory;

    private final Collection _collection;

    /**
     * Ordered by start index; never overlapping.
     */
    private final List<PagedChunk> _chunks = new ArrayList<PagedChunk>();

    /**
     * Set true at the start of ensureLoaded, so a failed read is never retried; the list then
     * holds only the empty leading chunk.
     */
    private boolean _loaded = false;

    /**
     * Fires once for each absorbed chunk, with the absorbed chunk as the old value and the grown
     * chunk as the new one.
     */
    private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;

    public CollectionChunks(Collection collection) {
        _collection = collection;
        _chunkMergedSignal = _signalFactory.createSignal();
    }

    @Override
    public synchronized List<ISignalingPagedChunk> getChunks() {
        ensureLoaded();
        // Returns a copy, so callers can iterate over it while addElements changes the list.
        return new ArrayList<ISignalingPagedChunk>(_chunks);
    }

    @Override
    public synchronized ISignalingPagedChunk getLeadingChunk() {
        ensureLoaded();
        // Never empty after ensureLoaded, and its first chunk always starts at 0.
        return _chunks.get(0);
    }

    @Override
    public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
        return _chunkMergedSignal;
    }

    /**
     * Sets the indices of updater.elementsAdded; chunks and elements are saved before the signals
     * go out, and a failed save is thrown after them.
     */
    @Override
    public PagedChunkUpdater addElements(PagedChunkUpdater updater, String followingPageHref, int totalSize) throws SQLException {
        // The updater's chunk must be a PagedChunk of this list: the cast fails for other types,
        // and the contains check rejects chunks belonging to another list.
        final PagedChunk chunk = (PagedChunk) updater.thisChunk;
        // Any option other than PREVIOUS counts as loading the next page.
        final boolean next = updater.loadOption != ISignalingPagedChunk.LoadMoreOption.PREVIOUS;
        // A null page is treated as empty, which still lets the chunk absorb touching neighbours
        // and take the new href and total.
        final List<CollectionElement> page = updater.elementsAdded != null
                ? updater.elementsAdded : Collections.<CollectionElement>emptyList();

        final List<PagedChunk> absorbed = new ArrayList<PagedChunk>();
        final List<CollectionElement> added = new ArrayList<CollectionElement>();
        SQLException failure = null;

        synchronized (this) {
            ensureLoaded();
            if (!_chunks.contains(chunk)) {
                throw new IllegalArgumentException(chunk + " is not a chunk of " + _collection);
            }

            final int chunkStart = chunk.getStartIndex();
            final int chunkEnd = chunk.getEndIndex();
            // A next page starts at the chunk's end, and a previous page ends at the chunk's
            // start. Example: for chunk [20, 30) and 5 elements, a previous page covers [15, 20)
            // and a next page covers [30, 35).
            int pageStart = next ? chunkEnd : chunkStart - page.size();
            // A previous page longer than the indices before the chunk is moved to start at 0 and
            // then overlaps the chunk; for chunk [3, 10) and 5 elements the page covers [0, 5).
            if (pageStart < 0) {
                DpsLog.w(DpsLogCategory.MODEL, "Previous page of %s is longer than the elements before it", chunk);
                pageStart = 0;
            }
            final int pageEnd = pageStart + page.size();

            // Grow the range until it meets no other chunk; touching counts as meeting.
            int start = Math.min(chunkStart, pageStart);
            // Example: chunk [0, 10) with next page [10, 15) and a stored chunk [15, 20) gives [0,
            // 20). The loop repeats until a pass adds nothing, because each absorbed chunk can
            // reach a further one.
            int end = Math.max(chunkEnd, pageEnd);
            boolean grew = true;
            while (grew) {
                grew = false;
                for (PagedChunk other : _chunks) {
                    if (other != chunk && !absorbed.contains(other)
                            && other.getStartIndex() <= end && other.getEndIndex() >= start) {
                        absorbed.add(other);
                        start = Math.min(start, other.getStartIndex());
                        end = Math.max(end, other.getEndIndex());
                        grew = true;
                    }
                }
            }

            // Where two sources hold the same index, the new page wins over the chunk, and the
            // chunk over the neighbours it absorbs.
            TreeMap<Integer, CollectionElement> byIndex = new TreeMap<Integer, CollectionElement>();
            // Collects, by identity, every element held before the merge; any element not placed
            // again is deleted as dropped.
            Map<CollectionElement, Boolean> before = new IdentityHashMap<CollectionElement, Boolean>();
            for (PagedChunk other : absorbed) {
                putAll(byIndex, other.getStartIndex(), other.getElementsClone());
                for (CollectionElement element : other.getElementsClone()) {
                    before.put(element, Boolean.TRUE);
                }
            }
            // Marks the chunk's own elements, so that only the others are counted as added.
            Map<CollectionElement, Boolean> inChunk = new IdentityHashMap<CollectionElement, Boolean>();
            for (CollectionElement element : chunk.getElementsClone()) {
                inChunk.put(element, Boolean.TRUE);
                before.put(element, Boolean.TRUE);
            }
            // The put order sets that priority: absorbed chunks first, then the chunk, then the
            // page, each overwriting the same indices.
            putAll(byIndex, chunkStart, chunk.getElementsClone());
            putAll(byIndex, pageStart, page);

            String previousHref = null;
            String nextHref = null;
            // The count the service just reported wins; otherwise the largest count known.
            int total = chunk.getKnownTotalSize();
            // The href at each end comes from the source reaching that end, by the same priority.
            if (!next && pageStart == start) {
                // When the page was loaded backwards and reaches the new start, its following href
                // becomes the previous href.
                previousHref = followingPageHref;
            } else if (chunkStart == start) {
                previousHref = chunk.getPreviousPageHref();
            } else {
                for (PagedChunk other : absorbed) {
                    if (other.getStartIndex() == start) {
                        previousHref = other.getPreviousPageHref();
                    }
                }
            }
            if (next && pageEnd == end) {
                nextHref = followingPageHref;
            } else if (chunkEnd == end) {
                nextHref = chunk.getNextPageHref();
            } else {
                for (PagedChunk other : absorbed) {
                    if (other.getEndIndex() == end) {
                        nextHref = other.getNextPageHref();
                    }
                }
            }
            for (PagedChunk other : absorbed) {
                total = Math.max(total, other.getKnownTotalSize());
            }
            // A negative totalSize means the service reported none. Example: a chunk knowing 40
            // and an absorbed chunk knowing 45 give 45 when totalSize is -1, and 42 when the
            // service reports 42.
            if (totalSize >= 0) {
                total = totalSize;
            }

            final List<CollectionElement> elements = new ArrayList<CollectionElement>(byIndex.values());
            // Indices are renumbered from the start, closing the gap an element that moved leaves.
            final int newStart = start;
            // Example: with start 0 and entries at 0, 1 and 3, the elements are renumbered to 0, 1
            // and 2.
            for (int i = 0; i < elements.size(); ++i) {
                CollectionElement element = elements.get(i);
                element.setIndex(newStart + i);
                if (!inChunk.containsKey(element)) {
                    added.add(element);
                }
                before.remove(element);
            }
            // Elements overwritten at their index and not placed anywhere else end up here.
            final List<CollectionElement> dropped = new ArrayList<CollectionElement>(before.keySet());

            // The chunk is changed in memory before the save, so it keeps its new content even
            // when the save fails.
            chunk.setContent(newStart, elements, previousHref, nextHref, total);
            _chunks.removeAll(absorbed);

            // An absorbed chunk starting before the original chunk is reported as the previous
            // merge and any other as the next; with several on one side, the updater keeps the
            // last one seen.
            for (PagedChunk other : absorbed) {
                if (other.getStartIndex() < chunkStart) {
                    updater.prevChunkMerged = other;
                } else {
                    updater.nextChunkMerged = other;
                }
            }

            // The element lock is taken before the batch's transaction, in the same order as
            // CollectionElement.persist takes it before the database.
            try {
                synchronized (CollectionElement.DATABASE_LOCK) {
                    // All saves and deletions run as one batch task; exceptions other than
                    // SQLException are wrapped, so the caller only ever sees SQLException.
                    CollectionElement.getDao().callBatchTasks(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (CollectionElement element : elements) {
                                element.persist();
                            }
                            for (CollectionElement element : dropped) {
                                element.delete();
                            }
                            chunk.persist();
                            for (PagedChunk other : absorbed) {
                                other.delete();
                            }
                            return null;
                        }
                    });
                }
            } catch (SQLException e) {
                // The failure is held instead of thrown, so the signals below still go out for the
                // in-memory state.
                failure = e;
            } catch (Exception e) {
                failure = new SQLException("Failed to save the chunks of " + _collection, e);
            }
        }

        DpsLog.v(DpsLogCategory.MODEL, "%s grew by %d elements, absorbing %d chunks", chunk, added.size(), absorbed.size());

        // Dispatched outside the monitor, so listeners run without holding this list's lock.
        for (PagedChunk other : absorbed) {
            _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(this, "chunks", other, chunk, updater));
        }
        // The chunk's elements-added signal fires only when at least one element is new to it.
        if (!added.isEmpty()) {
            chunk.dispatchElementsAdded();
        }

        if (failure != null) {
            DpsLog.e(DpsLogCategory.DATABASE, failure, "Failed to save %s", chunk);
            throw failure;
        }
        return updater;
    }

    /**
     * Puts the elements at their indices. An element already held at another index moves: it can
     * only appear once in a chunk.
     */
    private static void putAll(TreeMap<Integer, CollectionElement> byIndex, int start, List<CollectionElement> elements) {
        // Example: if an element sits at index 3 and the incoming elements put it at 6, its entry
        // at 3 is removed before it is placed at 6, which leaves a gap that the renumbering in
        // addElements closes.
        Map<CollectionElement, Boolean> incoming = new IdentityHashMap<CollectionElement, Boolean>();
        for (CollectionElement element : elements) {
            incoming.put(element, Boolean.TRUE);
        }
        Iterator<Map.Entry<Integer, CollectionElement>> iterator = byIndex.entrySet().iterator();
        while (iterator.hasNext()) {
            if (incoming.containsKey(iterator.next().getValue())) {
                iterator.remove();
            }
        }
        for (int i = 0; i < elements.size(); ++i) {
            byIndex.put(start + i, elements.get(i));
        }
    }

    /**
     * Reads the collection's chunks and elements once, and puts the empty leading chunk first when
     * no stored chunk starts at index 0.
     */
    private void ensureLoaded() {
        // Has no lock of its own; every caller already holds this object's monitor.
        if (_loaded) {
            return;
        }
        _loaded = true;

        String collectionId = _collection.getId();
        try {
            // Both queries read the whole collection in index order; each chunk then takes the
            // elements in [start, start + stored count).
            List<PagedChunk> chunks = PagedChunk.getDao().queryBuilder()
                    .orderBy("startIndex", true)
                    .where().eq("collectionId", new SelectArg(collectionId))
                    .query();
            List<CollectionElement> elements = CollectionElement.getDao().queryBuilder()
                    .orderBy("elementIndex", true)
                    .where().eq("collectionId", new SelectArg(collectionId))
                    .query();

            for (PagedChunk chunk : chunks) {
                int start = chunk.getStartIndex();
                int end = start + chunk.getStoredElementCount();
                List<CollectionElement> chunkElements = new ArrayList<CollectionElement>();
                for (CollectionElement element : elements) {
                    // Example: a chunk stored at 10 with 5 elements takes the elements indexed 10
                    // to 14.
                    if (element.getIndex() >= start && element.getIndex() < end) {
                        chunkElements.add(element);
                    }
                }
                chunk.setLoaded(_collection, chunkElements);
                _chunks.add(chunk);
            }
            DpsLog.v(DpsLogCategory.MODEL, "Read %d chunks and %d elements of %s", chunks.size(), elements.size(), _collection);
        } catch (SQLException e) {
            // A failed read is logged and keeps whatever chunks were already added; the leading
            // chunk is still ensured below.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to read the chunks of %s", _collection);
        }

        // When no stored chunk starts at 0, an empty chunk built from the collection alone is put
        // first; it is not saved here.
        if (_chunks.isEmpty() || _chunks.get(0).getStartIndex() != 0) {
            PagedChunk leading = new PagedChunk(_collection);
            leading.postConstruct();
            _chunks.add(0, leading);
        }
    }
}
