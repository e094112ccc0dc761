/*
 * Mutable holder that pairs a paged chunk with its load-more option. It also has slots for the
 * chunks merged before and after it and the elements added. Those slots stay null until some code
 * that uses the holder fills them.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.util.List;

public class PagedChunkUpdater {

    public ISignalingPagedChunk.LoadMoreOption loadOption;
    public ISignalingPagedChunk           thisChunk;
    public ISignalingPagedChunk           prevChunkMerged;
    public ISignalingPagedChunk           nextChunkMerged;
    public List<CollectionElement>        elementsAdded;

    /**
     * Only the chunk and the option are set here; the merge results and added elements start as
     * null.
     */
    public PagedChunkUpdater(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) {
        loadOption      = option;
        thisChunk       = chunk;
        prevChunkMerged = null;
        nextChunkMerged = null;
        elementsAdded   = null;
    }
}
