/*
 * Shows one element as an image card. bind sets the title, the colours from the optional template,
 * the collection marker, the lock for unentitled content and then the thumbnail. A thumbnail comes
 * from a process-wide memory cache when present. Otherwise a placeholder icon shows while a
 * background task decodes the pinned file or downloads from the delivery URL, caches the bitmap
 * and posts it to the UI thread. The card remembers the href it last asked for, so a recycled card
 * drops a result meant for an earlier element. Child views are found in onFinishInflate, so bind
 * needs an inflated card.
 */
package br.com.normerio.revboaformanoandroid3.browseview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.inject.Inject;

/**
 * A card of the browse page (root of image_card_view): thumbnail, title, a marker for child
 * collections and a lock on content the reader is not entitled to.
 */
public class ImageCardView extends FrameLayout {
    /**
     * Thumbnails by href, shared by all cards.
     */
    private static final LruCache<String, Bitmap> THUMBNAILS = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        // Sizes entries by bitmap byte count, so the cache holds up to 4 MiB of pixels rather than
        // a number of entries.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Filled from the application graph in both constructors, before any bind.
     */
    @Inject SettingsService _settingsService;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;

    private float _aspectRatio = 4f / 3f;
    private ImageView _image;
    private TextView _title;
    private TextView _kind;
    private View _lock;
    /**
     * The href of the most recent showThumbnail call, read on the UI thread to ignore stale
     * results.
     */
    private String _thumbnailHref;

    public ImageCardView(Context context) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind uses these children without null checks, so it must come after inflation.
        _image = (ImageView) findViewById(R.id.card_image);
        _title = (TextView) findViewById(R.id.card_title);
        _kind = (TextView) findViewById(R.id.card_kind);
        _lock = findViewById(R.id.card_lock);
    }

    /**
     * Card width divided by card height; non-positive values are ignored.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio > 0 && aspectRatio != _aspectRatio) {
            _aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Shows the element; template may be null (default look).
     */
    public void bind(CollectionElement element, CardTemplate template) {
        final ContentElement<?> content = element.getContentElement();
        final String title = content.getTitle();
        _title.setText(title != null ? title : content.getName());
        // Describes the card by its title for accessibility services.
        setContentDescription(_title.getText());

        // A template colour of 0 counts as unset and falls back to the app's card colours.
        if (template != null && template.getBackgroundColor() != 0) {
            setBackgroundColor(template.getBackgroundColor());
        } else {
            setBackgroundResource(R.color.browse_card_background);
        }
        if (template != null && template.getTitleColor() != 0) {
            _title.setTextColor(template.getTitleColor());
        } else {
            _title.setTextColor(getResources().getColor(R.color.browse_card_text));
        }
        // The title shows by default when no template is given.
        _title.setVisibility(template == null || template.showTitle() ? View.VISIBLE : View.GONE);

        final boolean isCollection = content instanceof Collection;
        _kind.setVisibility(isCollection ? View.VISIBLE : View.GONE);
        // The lock shows for any element the reader is not entitled to, collections included.
        _lock.setVisibility(content.isEntitled() ? View.GONE : View.VISIBLE);
        showThumbnail(content.getThumbnailHref(), findPinnedThumbnail(element, content.getThumbnailHref()), isCollection);
    }

    /**
     * The thumbnail file a pin stored in the parent collection's folder (root + "thumbnails" +
     * href without its query), or null when the collection is not pinned or has no such file.
     */
    private static File findPinnedThumbnail(CollectionElement element, String href) {
        final Collection parent = element.getCollection();
        if (href == null || !(parent instanceof FilteredCollection)) {
            return null;
        }
        final FilteredCollection collection = (FilteredCollection) parent;
        if (!collection.isPinStateSet(FilteredCollection.PinState.PINNED) || collection.getRoot() == null) {
            return null;
        }
        // For href "/a/b.jpg?v=3" the file is root/thumbnails/a/b.jpg.
        final int query = href.indexOf('?');
        final File file = new File(collection.getRoot(), "thumbnails" + (query >= 0 ? href.substring(0, query) : href));
        return file.isFile() ? file : null;
    }

    /**
     * Shows the thumbnail from the memory cache, or a placeholder while it is read in the
     * background from the pinned file or else fetched from the delivery service.
     */
    private void showThumbnail(final String href, final File pinnedFile, boolean isCollection) {
        // Set before any early return, so a pending fetch for an earlier href will not overwrite
        // this card.
        _thumbnailHref = href;
        final Bitmap cached = href != null ? THUMBNAILS.get(href) : null;
        if (cached != null) {
            _image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            _image.setImageBitmap(cached);
            return;
        }
        // The placeholder is centred unscaled, while real thumbnails are cropped to fill the card.
        _image.setScaleType(ImageView.ScaleType.CENTER);
        _image.setImageResource(isCollection ? android.R.drawable.ic_menu_agenda : android.R.drawable.ic_menu_gallery);
        final String url = href != null ? _settingsService.createDeliveryUrl(href) : null;
        // With neither a delivery URL nor a pinned file there is nothing to load, and the
        // placeholder stays.
        if (url == null && pinnedFile == null) {
            return;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // The pinned copy is tried first, and the network only when that copy is absent or
                // does not decode.
                Bitmap fetched = pinnedFile != null ? android.graphics.BitmapFactory.decodeFile(pinnedFile.getPath()) : null;
                if (fetched == null && url != null) {
                    fetched = fetch(url);
                }
                final Bitmap bitmap = fetched;
                if (bitmap == null) {
                    return;
                }
                // Cached even if the card has moved on, so the next bind of that element finds it
                // at once. Here href is never null, since a null href gives neither a URL nor a
                // pinned file.
                THUMBNAILS.put(href, bitmap);
                // Views may only be touched on the UI thread, so the bitmap is posted there.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (href.equals(_thumbnailHref)) {
                            _image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            _image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            // decodeStream gives null for data it cannot decode, which the caller treats like a
            // failed fetch.
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A malformed URL is an IOException too, so every fetch failure ends here with a
            // warning and null.
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Thumbnail %s could not be fetched: %s", url, e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DpsLog.v(DpsLogCategory.VIEW_CONTROLLER, "Closing %s failed", url);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            // A width of 300 px at 4:3 gives a height of 225 px.
            int height = Math.round(width / _aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
