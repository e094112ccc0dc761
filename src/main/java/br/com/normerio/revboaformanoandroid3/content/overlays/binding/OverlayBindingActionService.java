/*
 * Holds a background executor and the collection fragment from construction, and receives its
 * collection context afterwards through postConstruct.
 */
package br.com.normerio.revboaformanoandroid3.content.overlays.binding;

import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

/**
 * The overlay binding service of one collection context, built by ViewControllerFactory.
 */
public class OverlayBindingActionService {
    private final BackgroundExecutor _executor;
    private final CollectionFragment _fragment;
    /**
     * Not final because the context is built after this service; it stays null until postConstruct
     * runs.
     */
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
