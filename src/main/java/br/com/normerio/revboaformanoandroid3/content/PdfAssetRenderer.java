/*
 * Renders a PdfAsset's page through the PdfLibrary taken from the PdfManager. Before each render,
 * the page's links are read into the asset while it still has none. The optional sub-page region
 * is passed straight to the library, while getSubPageRegion separately reports the shown area. A
 * renderer built as not scalable keeps its scale once render has run, so later setRenderScale
 * calls are ignored.
 */
package br.com.normerio.revboaformanoandroid3.content;

import android.graphics.PointF;
import android.graphics.Rect;

import br.com.normerio.revboaformanoandroid3.articlemodel.PdfAsset;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.image.BitmapFactory;
import br.com.normerio.revboaformanoandroid3.image.RefCountedBitmap;
import br.com.normerio.revboaformanoandroid3.pdf.PdfLibrary;
import br.com.normerio.revboaformanoandroid3.pdf.PdfManager;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.PrioritizedTaskScheduler;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.IOException;

/**
 * Renders one PDF page, or a sub region of it, through the PDF library. The page's links are
 * read into the asset on the first render.
 */
public class PdfAssetRenderer extends AbstractRenderer {

    private final PdfAsset _asset;
    private final PdfLibrary _pdfLibrary;
    private final boolean _scalable;
    private final Rect _subPageRegion;
    private volatile boolean _rendered = false;

    public PdfAssetRenderer(PdfAsset asset,
            PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler,
            PdfManager pdfManager,
            boolean scalable,
            Rect subPageRegion,
            ThreadUtils threadUtils,
            BitmapFactory bitmapFactory,
            FileUtils fileUtils) {
        super(scheduler);
        _asset = asset;
        _pdfLibrary = pdfManager.getPdfLibrary();
        _scalable = scalable;
        _subPageRegion = subPageRegion;
    }

    /**
     * The region shown, in page points: the whole page when none was given.
     */
    public Rect getSubPageRegion() {
        if (_subPageRegion != null) {
            return _subPageRegion;
        }
        // A declared width of zero or less counts as unknown, and the page size is read from the
        // file instead.
        if (getContentDeclaredSize() != null && getContentDeclaredSize().width > 0) {
            return new Rect(0, 0, getContentDeclaredSize().width, getContentDeclaredSize().height);
        }
        try {
            PointF size = _pdfLibrary.getPageSize(_asset.uri.getPath(), _asset.pageIndex);
            // Points are rounded to whole units, so a 612.5 x 792 page gives a 613 x 792 rect.
            return new Rect(0, 0, Math.round(size.x), Math.round(size.y));
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Cannot read the page size of %s", _asset.uri);
            // An unreadable page reports an empty rect rather than throwing.
            return new Rect();
        }
    }

    /**
     * A renderer that is not scalable keeps the scale of its first render.
     */
    @Override
    public void setRenderScale(float scale) {
        // For example, a non-scalable renderer first rendered at 0.5 stays at 0.5 even after a
        // pinch asks for 2.
        if (_scalable || !_rendered) {
            super.setRenderScale(scale);
        }
    }

    @Override
    public RefCountedBitmap render() {
        String path = _asset.uri.getPath();
        try {
            // Links are fetched only while the asset has none, so later renders reuse them; the
            // result is written into the asset object itself.
            if (_asset.hyperLinks == null) {
                _asset.hyperLinks = _pdfLibrary.getPageLinks(path, _asset.pageIndex);
            }
            // Set before the page is rendered, so a render that throws also fixes the scale of a
            // non-scalable renderer.
            _rendered = true;
            return _pdfLibrary.renderPage(path, _asset.pageIndex, _subPageRegion, _renderScale);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Cannot render %s", path);
            // A failure yields null, which AssetView treats as nothing new to show.
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri + ", page:" + _asset.pageIndex;
    }
}
