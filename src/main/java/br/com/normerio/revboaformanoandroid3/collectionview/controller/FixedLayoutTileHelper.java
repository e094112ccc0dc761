/*
 * Pairs a fixed Tile with a mutable marker of how far its loading has got, starting at NONE.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.model.Tile;

public class FixedLayoutTileHelper  {
    /**
     * The tile whose load state is tracked.
     */
    public final Tile tile;

    public FixedLayoutTileHelper(Tile tile) {
        this.tile = tile;
    }

    /**
     * Stages a caller can record for the tile through setLoadState; nothing here changes them on
     * its own.
     */
    public enum TileLoadState {
        NONE,
        TILE_ASSETS_AND_OVERLAYS
    }

    /**
     * Plain field with no synchronization.
     */
    private TileLoadState _loadState = TileLoadState.NONE;

    public TileLoadState getLoadState() {
        return _loadState;
    }

    public void setLoadState(TileLoadState loadState) {
        _loadState = loadState;
    }
}
