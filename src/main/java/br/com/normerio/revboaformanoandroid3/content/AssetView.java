/*
 * Displays an asset's rendered bitmap, with the rendering itself done by an AbstractRenderer. The
 * view sets the renderer's scale and asks for a render at distance 0. A task listener, handed to
 * _threadUtils.runOnUiThread, swaps in the result. The scaling factor is the anchor scale times a
 * fixed adjuster, and only a scale gesture that ends at a different factor triggers a new render.
 * The view holds one reference to the shown bitmap and releases the previous bitmap when a new one
 * arrives.
 */
package br.com.normerio.revboaformanoandroid3.content;

import android.graphics.Rect;
import android.widget.ImageView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.articlemodel.Asset;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.image.RefCountedBitmap;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Shows the bitmap of one asset. A render is requested when the view is attached and whenever a
 * scale gesture ends at a new scale; the bitmap is posted on the UI thread.
 */
public class AssetView extends ImageView {

    @Inject ThreadUtils _threadUtils;

    protected final CollectionContext _context;

    /**
     * Scale of the posted bitmap relative to the asset's own size.
     */
    protected float _scalingFactor;

    private final Asset _asset;
    private final AbstractRenderer _renderer;
    private final LoadPriority.ContentType _contentType;
    private final float _scalingFactorAdjuster;
    private RefCountedBitmap _bitmap = null;

    /**
     * Routes the render listener through _threadUtils.runOnUiThread, since postBitmap changes the
     * view by calling setImageBitmap.
     */
    private final Executor _uiExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            _threadUtils.runOnUiThread(command);
        }
    };

    public AssetView(CollectionContext context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType,
            float anchorScale, float scalingFactorAdjuster, SignalFactory signalFactory) {
        super(context.getActivity());
        // Injected before the subclass constructor runs, so its injected members can be used there.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        _scalingFactorAdjuster = scalingFactorAdjuster;
        // For example, anchorScale 0.5 with adjuster 2 gives factor 1, the asset's own size.
        _scalingFactor = anchorScale * scalingFactorAdjuster;
        _renderer.setRenderScale(_scalingFactor);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect displayRect, boolean onScaleEnd) {
        float scalingFactor = anchorScalingFactor * _scalingFactorAdjuster;
        // Updates during a gesture are ignored. An unchanged factor, such as a pinch that ends
        // where it began, renders nothing.
        if (onScaleEnd && scalingFactor != _scalingFactor) {
            _scalingFactor = scalingFactor;
            _renderer.setRenderScale(_scalingFactor);
            requestRender();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view that already shows a bitmap keeps it instead of rendering again.
        if (_bitmap == null) {
            requestRender();
        }
    }

    private void requestRender() {
        // Distance 0 ranks this render with the nearest content in LoadPriority's order.
        final ListenableFutureTask<RefCountedBitmap> task = _renderer.requestRender(new LoadPriority(_contentType, 0));
        task.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener runs after the task completes, so get returns at once. An
                    // exception thrown by render arrives here wrapped and is only logged.
                    RefCountedBitmap bitmap = task.get();
                    // A null result, which renderers return for an asset they cannot render,
                    // leaves the current image in place.
                    if (bitmap != null) {
                        postBitmap(bitmap);
                    }
                } catch (Exception e) {
                    DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Rendering failed for %s", _asset);
                }
            }
        }, _uiExecutor);
    }

    /**
     * Shows the bitmap and releases the one shown before.
     */
    protected void postBitmap(RefCountedBitmap bitmap) {
        RefCountedBitmap old = _bitmap;
        _bitmap = bitmap;
        // The new bitmap is displayed before the old one is released, so the view never shows a
        // bitmap whose reference it has given up.
        setImageBitmap(bitmap.getBitmap());
        if (old != null) {
            old.release();
        }
    }
}
