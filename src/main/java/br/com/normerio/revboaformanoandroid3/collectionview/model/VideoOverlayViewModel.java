/*
 * Binds the base view model's content type to VideoOverlay and adds nothing else; the base
 * constructor stores the overlay, its DynamicContent and its CollectionElement as given.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.model;

import br.com.normerio.revboaformanoandroid3.articlemodel.VideoOverlay;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * The view model CollectionContext keeps for a video overlay.
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {
    public VideoOverlayViewModel(VideoOverlay overlay, DynamicContent dynamicContent, CollectionElement collectionElement) {
        super(overlay, dynamicContent, collectionElement);
    }
}
