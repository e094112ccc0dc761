/*
 * Renders a raster asset by decoding the image file at its URI's path through the injected
 * BitmapFactory; the scheduler it receives goes straight to AbstractRenderer.
 */
package br.com.normerio.revboaformanoandroid3.content;

import br.com.normerio.revboaformanoandroid3.articlemodel.RasterAsset;
import br.com.normerio.revboaformanoandroid3.image.BitmapFactory;
import br.com.normerio.revboaformanoandroid3.image.RefCountedBitmap;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFutureTask;

public class RasterAssetRenderer extends AbstractRenderer {

    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;
    
    public RasterAssetRenderer(
            RasterAsset asset, 
            PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler,
            BitmapFactory bitmapFactory) {
        super(scheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Uses only the path part of the URI, so any scheme or query is ignored; whatever
        // decodeFile returns is passed back unchanged.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
