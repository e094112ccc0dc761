/*
 * Immutable payload naming the chunk that grew; its one final field is set in the constructor and
 * says nothing more about what was added.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

/**
 * Sent by a chunk's elements-added signal after a load added elements to it.
 */
public class ChunkElementsAddedData {

    public final ISignalingPagedChunk chunk;

    public ChunkElementsAddedData(ISignalingPagedChunk chunk) {
        this.chunk = chunk;
    }
}
