/*
 * Base of the asset renderers: subclasses supply render, and requestRender wraps it in a
 * ListenableFutureTask queued on the shared prioritized scheduler. The task is returned so callers
 * can add listeners. The declared content size and the render scale are plain state that
 * subclasses read while rendering. The scale is volatile because it may be written on one thread
 * and read by render on the scheduler's thread.
 */
package br.com.normerio.revboaformanoandroid3.content;

import br.com.normerio.revboaformanoandroid3.articlemodel.Dimension;
import br.com.normerio.revboaformanoandroid3.image.RefCountedBitmap;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

/**
 * Makes the bitmap of one asset. Rendering runs on the scheduler, nearest content first.
 */
public abstract class AbstractRenderer {

    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _scheduler;

    private Dimension _contentDeclaredSize = null;

    /**
     * The scale the next render is made at; 1 is the asset's own size.
     */
    protected volatile float _renderScale = 1f;

    protected AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler) {
        _scheduler = scheduler;
    }

    /**
     * Renders on the calling thread; null when the asset cannot be rendered.
     */
    public abstract RefCountedBitmap render();

    public void setContentDeclaredSize(Dimension size) {
        _contentDeclaredSize = size;
    }

    public Dimension getContentDeclaredSize() {
        return _contentDeclaredSize;
    }

    public void setRenderScale(float scale) {
        _renderScale = scale;
    }

    /**
     * Queues a render; the returned task completes with the bitmap.
     */
    public ListenableFutureTask<RefCountedBitmap> requestRender(LoadPriority priority) {
        ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
            @Override
            public RefCountedBitmap call() {
                return render();
            }
        });
        // The task runs only when the scheduler executes it, and render reads _renderScale at that
        // moment, not when the task is queued. Callers attach listeners to the returned task
        // rather than waiting here.
        _scheduler.schedule(priority, task);
        return task;
    }
}
