/*
 * Shows one PDF asset, or a cropped sub-page region of it, and makes its hyperlinks tappable. When
 * the first bitmap is posted, the asset's links are clipped to the sub-page region, moved into
 * region-relative coordinates and scaled by the current scaling factor; each later
 * setScalingFactor call rescales them. The gesture listener compares single taps with those scaled
 * rects and sends the matched link to the navigation controller. With the
 * EnablePdfHyperlinkOutliner preference on, each posted bitmap also gets the link rects drawn on
 * it.
 */
package br.com.normerio.revboaformanoandroid3.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import br.com.normerio.revboaformanoandroid3.articlemodel.PdfAsset;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnDoubleTapListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnGestureListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.OnGestureListener;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.image.RefCountedBitmap;
import br.com.normerio.revboaformanoandroid3.image.RefCountedPdfBitmap;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;

import javax.inject.Inject;

public class PdfAssetView extends AssetView implements HasOnDoubleTapListener, HasOnGestureListener {

    /**
     * Read once in the constructor for the outliner flag, so it must already be set when the
     * constructor body runs.
     */
    @Inject PreferencesService _preferencesService;
    
    /**
     * Copy of the renderer's crop rect in unscaled page coordinates; its left and top are the
     * origin that link rects are shifted to.
     */
    private final RectF _subPageRegion;
    private final PdfAsset _pdfAsset;

    /**
     * Makes the links get fetched once, on the first bitmap; only read and written inside the
     * synchronized postBitmap.
     */
    private boolean _firstPostBitmap = true;

    private final boolean _hyperlinkOutlinerEnabled;

    // Hyper link list corresponding to the current sub page region.
    // (The ScaledRects in the LinkInfo are corresponding to the current anchorScalingFactor.)
    private java.util.ArrayList<LinkInfo> _hyperLinksInSubPageRegion = null;

    /**
     * One object serves as both the gesture and the double-tap listener; onDown accepts every
     * touch-down, and only a confirmed single tap does anything.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean bEventHandled = false;
            // With no links clipped into the region, or before the first bitmap, the tap is left
            // unhandled.
            if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()) {
                int viewLocation[] = new int[2];
                getLocationOnScreen(viewLocation);

                // Turns the raw screen position into view-local coordinates, the same space as the
                // scaled rects: a tap at raw (300, 400) on a view placed at (50, 200) becomes
                // (250, 200).
                PointF pt = new PointF();
                pt.x = e.getRawX() - viewLocation[0];
                pt.y = e.getRawY() - viewLocation[1];
                // The loop does not stop at the first hit, so overlapping links are each acted on.
                for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
                    LinkInfo linkInfo = _hyperLinksInSubPageRegion.get(i);
                    RectF rect = linkInfo.scaledRect;
                    if (rect != null && rect.contains(pt.x, pt.y)) {
                        if (linkInfo instanceof com.adobe.mupdf.LinkInfoExternal) {
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "ExternalHyperlink: %s is tapped.", ((com.adobe.mupdf.LinkInfoExternal)linkInfo).url);
                            Uri externalHyperLink = Uri.parse(((com.adobe.mupdf.LinkInfoExternal)linkInfo).url);
                            // Launch the external/web URL by calling navigation controller with no originating uri.
                            _context.getNavigationController().handleUri(null, externalHyperLink, true);
                            bEventHandled = true;
                        }
                        else if (linkInfo instanceof com.adobe.mupdf.LinkInfoInternal) {
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "InternalHyperlink: %d is tapped.", ((com.adobe.mupdf.LinkInfoInternal)linkInfo).pageNumber);
                            String internalHyperlink = "navto://relative/current#" + Integer.toString(((com.adobe.mupdf.LinkInfoInternal)linkInfo).pageNumber);
                            _context.getNavigationController().handleNavToUri(Uri.parse(internalHyperlink));
                            bEventHandled = true;
                        }
                        else if (linkInfo instanceof com.adobe.mupdf.LinkInfoRemote) {
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "RemoteHyperlink: %s %d is tapped.", ((com.adobe.mupdf.LinkInfoRemote)linkInfo).fileSpec, ((com.adobe.mupdf.LinkInfoRemote)linkInfo).pageNumber);
                            // TODO -- Handle Remote Hyperlink.
                        }
                        else {
                            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Unknown Hyperlink is tapped: %s" + linkInfo.toString());
                        }
                    }
                }
            }
            // Only external and internal links mark the tap as handled; remote and unknown links
            // are logged and the tap stays unhandled.
            return bEventHandled;
        }
    };
    
    public PdfAssetView(
            CollectionContext context, 
            PdfAsset pdfAsset, 
            PdfAssetRenderer contentRenderer, 
            LoadPriority.ContentType contentType, 
            float anchorScale, 
            float scalingFactorAdjuster, 
            SignalFactory signalFactory) {
        
        super(context, pdfAsset, contentRenderer, contentType, anchorScale, scalingFactorAdjuster, signalFactory);
        
        _pdfAsset = pdfAsset;
        _subPageRegion = new RectF(contentRenderer.getSubPageRegion()); // crop the subregion of the pdfAsset to display.

        // Fixed for this view's lifetime; the outliner is off unless the preference is set.
        _hyperlinkOutlinerEnabled = _preferencesService.getBoolean("EnablePdfHyperlinkOutliner", false);
    }
    
    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    /**
     * Calls the superclass first, so updateHyperLinks sees whatever _scalingFactor it has just
     * set.
     */
    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect displayRect, boolean onScaleEnd) {
        super.setScalingFactor(anchorScalingFactor, currentScalingFactor, displayRect, onScaleEnd);

        // update scaled rect for current anchor scaling factor.
        updateHyperLinks();
    }

    /**
     * Synchronized, so the one-time link fetch can't run twice if bitmaps are posted from more
     * than one thread.
     */
    @Override
    protected synchronized void postBitmap(RefCountedBitmap bitmap) {
        if (_firstPostBitmap) {
            _firstPostBitmap = false;

            // Fetch and update the Hyper Links when the first bitmap is posted.
            fetchAndUpdateHyperLinks();
        }

        // The cast assumes this view's renderer posts RefCountedPdfBitmap objects; any other
        // bitmap type throws ClassCastException.
        RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap)bitmap;

        // Outlines are drawn into the bitmap before it is handed to the superclass, so the posted
        // bitmap already carries them.
        if (_hyperlinkOutlinerEnabled) {
            outlinePdfHyperlink(pdfBitmap);
        }

        super.postBitmap(pdfBitmap);
    }

    /**
     * If the asset or its link array is null, the list stays null and taps and outlines do
     * nothing.
     */
    private void fetchAndUpdateHyperLinks() {
        // Get all the hyper links for the current page and store only those that intersect with current Sub Page region.
        if (_pdfAsset != null && _pdfAsset.hyperLinks != null) {
            _hyperLinksInSubPageRegion = new java.util.ArrayList<com.adobe.mupdf.LinkInfo>();

            com.adobe.mupdf.LinkInfo[] linksInPage = _pdfAsset.hyperLinks;

            for (int i = 0; i < linksInPage.length; ++i) {
                final com.adobe.mupdf.LinkInfo linkInfo = linksInPage[i];

                // Clips each link to the region and shifts it: with region (0, 150, 500, 400),
                // link (100, 100, 300, 200) clips to (100, 150, 300, 200) and becomes (100, 0,
                // 300, 50). Links wholly outside make intersect return false and are dropped.
                RectF linkRectIntersection = new RectF(linkInfo.rect); // [linkInfo.rect] is the link rect in unscaled page coordinate.
                if (linkRectIntersection.intersect(_subPageRegion)) {
                    linkRectIntersection.offset(-_subPageRegion.left, -_subPageRegion.top); // Offset the link rect to be relative to the sub page region.

                    // New LinkInfo objects are stored so the asset's own links keep their page
                    // coordinates.
                    _hyperLinksInSubPageRegion.add(copyLinkInfoWithNewRect(linkInfo, linkRectIntersection));
                }
            }

            // set the link rect after adjusting to current anchor scaling factor.
            updateHyperLinks();
        }
    }

    /**
     * Recomputes scaledRect from the unscaled region-relative rect each time, so repeated calls
     * never compound the scaling.
     */
    private void updateHyperLinks() {
        if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()) {
            for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
                // Adjust the scaled rect to current anchor scaling factor.
                LinkInfo linkInfo = _hyperLinksInSubPageRegion.get(i);
                RectF linkRect = linkInfo.rect; // [linkInfo.rect] has been offset to be relative to the sub page region and is unscaled.
                // For example, rect (100, 0, 300, 50) with _scalingFactor 2 gives scaledRect (200,
                // 0, 600, 100).
                RectF scaledLinkRect = new RectF(
                        linkRect.left * _scalingFactor
                        , linkRect.top * _scalingFactor
                        , linkRect.right * _scalingFactor
                        , linkRect.bottom * _scalingFactor);

                linkInfo.scaledRect = scaledLinkRect;
            }
        }
    }

    /**
     * Draws directly on the posted bitmap, a 2-pixel blue stroke around each scaled link rect;
     * links with no scaledRect yet are skipped.
     */
    private void outlinePdfHyperlink(RefCountedPdfBitmap pdfBitmap) {
        if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty() && pdfBitmap != null) {
            Bitmap bitmap = pdfBitmap.getBitmap();
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
                // Draw a rectangle around each of the scaled links
                LinkInfo linkInfo = _hyperLinksInSubPageRegion.get(i);
                if (null != linkInfo.scaledRect) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);

                    canvas.drawRect(linkInfo.scaledRect.left, linkInfo.scaledRect.top, linkInfo.scaledRect.right, linkInfo.scaledRect.bottom, paint);
                }
            }
        }
    }
 
    /**
     * Rebuilds the link as the same subtype with the new rect, keeping its url, page number, file
     * spec and new-window flag; for any other subtype it logs and returns null.
     */
    private LinkInfo copyLinkInfoWithNewRect(LinkInfo linkInfo, RectF newRect) {
        LinkInfo newLinkInfo = null;

        if (linkInfo instanceof LinkInfoExternal) {
            newLinkInfo = new LinkInfoExternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoExternal)linkInfo).url);
        }
        else if (linkInfo instanceof LinkInfoInternal) {
            newLinkInfo = new LinkInfoInternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoInternal)linkInfo).pageNumber);
        }
        else if (linkInfo instanceof LinkInfoRemote) {
            newLinkInfo = new LinkInfoRemote(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoRemote)linkInfo).fileSpec, ((LinkInfoRemote)linkInfo).pageNumber, ((LinkInfoRemote)linkInfo).newWindow);
        }
        else {
            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK,"Invalid LinkInfo");
        }

        return newLinkInfo;
    }
}
