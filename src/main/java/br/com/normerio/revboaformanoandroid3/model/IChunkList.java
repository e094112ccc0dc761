package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.sql.SQLException;
import java.util.List;

/**
 * The loaded chunks of one collection, ordered by the index of their first element. Chunks never
 * overlap: when a load makes two of them meet, one absorbs the other.
 */
public interface IChunkList {

    /**
     * A snapshot of the chunks, first element first.
     */
    List<ISignalingPagedChunk> getChunks();

    /**
     * The chunk starting at the collection's first element. Before anything is loaded this is an
     * empty chunk whose next page is the collection's first page.
     */
    ISignalingPagedChunk getLeadingChunk();

    /**
     * Dispatched when a chunk is absorbed: the old value is the chunk that went away, the new value
     * the chunk now holding its elements.
     */
    Signal<PropertyChange<IChunkList>> getChunkMergedSignal();

    /**
     * Puts a loaded page next to updater.thisChunk (after it for NEXT, before it for PREVIOUS),
     * absorbs the chunks the grown chunk meets, saves, and signals. followingPageHref is the href
     * of the page after this one in the same direction (null when none); totalSize is the
     * collection's element count (negative when unknown).
     */
    PagedChunkUpdater addElements(PagedChunkUpdater updater, String followingPageHref, int totalSize) throws SQLException;
}
