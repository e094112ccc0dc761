/*
 * Chooses and builds the renderer for an article asset: PDF assets get a PdfAssetRenderer and
 * raster assets a RasterAssetRenderer. As a singleton it owns one scheduler for all PDF renderers
 * and one for all raster renderers, both backed by the injected background executor, so every
 * renderer of one kind shares a queue.
 */
package br.com.normerio.revboaformanoandroid3.content;

import android.graphics.Rect;

import br.com.normerio.revboaformanoandroid3.articlemodel.Asset;
import br.com.normerio.revboaformanoandroid3.articlemodel.PdfAsset;
import br.com.normerio.revboaformanoandroid3.articlemodel.RasterAsset;
import br.com.normerio.revboaformanoandroid3.image.BitmapFactory;
import br.com.normerio.revboaformanoandroid3.pdf.PdfManager;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.PrioritizedTaskScheduler;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.ListenableFutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {

    @Inject PdfManager _pdfManager;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;
    
    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        // Separate schedulers keep PDF and raster work in separate queues over the same executor.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
    }
    
    public AbstractRenderer rendererForAsset(Asset asset) {
        AbstractRenderer result = null;
        
        if (asset instanceof PdfAsset) {
            // Assets routed here get a non-scalable renderer with no sub-page region; only PDF
            // renderers get the declared size, raster ones do not.
            result = new PdfAssetRenderer((PdfAsset)asset, _pdfScheduler, _pdfManager, false, null, _threadUtils, _bitmapFactory, _fileUtils);
            result.setContentDeclaredSize(asset.size);
        } else if (asset  instanceof RasterAsset) {
            result = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler, _bitmapFactory);
        } else {
            // A null asset matches neither type and fails at getClass with a NullPointerException
            // instead.
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }
        return result;
    }

    /**
     * Lets the caller choose scalability and a crop region; otherwise builds the same renderer as
     * rendererForAsset.
     */
    public AbstractRenderer rendererForPdfAsset(PdfAsset pdfAsset, boolean scalable, Rect subPageRegion) {
        AbstractRenderer result = new PdfAssetRenderer(pdfAsset, _pdfScheduler, _pdfManager, scalable, subPageRegion, _threadUtils, _bitmapFactory, _fileUtils);
        result.setContentDeclaredSize(pdfAsset.size);
        return result;
    }

    public void logResourceInformation() {
        _pdfManager.getPdfLibrary().logResourceInformation();
    }
}
