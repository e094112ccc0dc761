package br.com.normerio.revboaformanoandroid3.collectionview.model;

import br.com.normerio.revboaformanoandroid3.articlemodel.VideoOverlay;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

/**
 * Playback state of a video overlay: where it was and whether it played, so a recreated video
 * view continues from there. A video that never played starts by itself only when the overlay
 * asks for auto start.
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {
    private int _positionMillis = 0;
    private boolean _playing;

    public VideoOverlayViewModel(VideoOverlay overlay, DynamicContent dynamicContent, CollectionElement collectionElement) {
        super(overlay, dynamicContent, collectionElement);
        _playing = overlay.autoStart;
    }

    public synchronized int getPositionMillis() {
        return _positionMillis;
    }

    public synchronized boolean isPlaying() {
        return _playing;
    }

    /**
     * Records the playback state when the video view pauses or goes away.
     */
    public synchronized void setPlaybackState(int positionMillis, boolean playing) {
        _positionMillis = Math.max(0, positionMillis);
        _playing = playing;
    }
}
