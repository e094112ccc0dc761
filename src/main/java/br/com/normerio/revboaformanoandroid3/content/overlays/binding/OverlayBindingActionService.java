package br.com.normerio.revboaformanoandroid3.content.overlays.binding;

import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

/**
 * Runs the actions overlays bind to each other within one collection context (built by
 * ViewControllerFactory for the CollectionContext).
 */
public class OverlayBindingActionService {
    private final BackgroundExecutor _executor;
    private final CollectionFragment _fragment;
    private CollectionContext _collectionContext;

    public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment) {
        _executor = executor;
        _fragment = fragment;
    }

    /**
     * Called by the CollectionContext while it is being built.
     */
    public void postConstruct(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }
}
