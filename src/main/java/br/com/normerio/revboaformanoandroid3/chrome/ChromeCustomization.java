/*
 * Reads the chrome styling for each ChromeViewType from the settings on first request and caches
 * it per type. It then applies the style by tinting drawables with one of its colours, or by
 * giving views its background colour and text views its text colour. A ChromeTextView gets the
 * whole style, fonts included. A type whose settings give no colour and no font has a null style,
 * and every method then leaves things as they are.
 */
package br.com.normerio.revboaformanoandroid3.chrome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.FontUtils;

import java.util.EnumMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The publisher's styling of the app's chrome, read from the "Chrome" section of the settings file:
 * per ChromeViewType a "BackgroundColor", "PrimaryColor" and "Font".
 */
@Singleton
public class ChromeCustomization {

    private final Context _context;
    private final SettingsService _settingsService;
    private final FontUtils _fontUtils;

    /**
     * Holds null for types already read that have no style, so the settings are read only once per
     * type.
     */
    private final Map<ChromeViewType, ChromeStyleDescriptor> _styles = new EnumMap<ChromeViewType, ChromeStyleDescriptor>(ChromeViewType.class);

    @Inject
    public ChromeCustomization(Context context, SettingsService settingsService, FontUtils fontUtils) {
        _context = context;
        _settingsService = settingsService;
        _fontUtils = fontUtils;
    }

    /**
     * The style of the part, or null when the settings give it none.
     */
    public synchronized ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType type) {
        // Uses containsKey rather than a null check, so cached nulls are not read again;
        // synchronized so concurrent first requests fill the map once.
        if (!_styles.containsKey(type)) {
            _styles.put(type, readStyle(type));
        }
        return _styles.get(type);
    }

    /**
     * The drawable tinted with the part's primary colour (background colour when onBackground), or
     * null when the part has no such colour.
     */
    public Drawable getCustomDrawable(ChromeViewType type, int drawableRes, boolean onBackground) {
        final ChromeStyleDescriptor style = getStyleDescriptorFor(type);
        if (style == null) {
            return null;
        }
        final Integer color = onBackground ? style.backgroundColor : style.primaryColor;
        if (color == null) {
            return null;
        }
        final Drawable drawable = ContextCompat.getDrawable(_context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // Mutated so the colour filter does not reach other drawables loaded from the same
        // resource.
        final Drawable tinted = drawable.mutate();
        // SRC_IN paints the colour over the drawable's opaque pixels and keeps its shape and
        // alpha.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * Applies the part's style to the views: the background colour, and for text views the text
     * colour and font.
     */
    public void registerViews(ChromeViewType type, View... views) {
        final ChromeStyleDescriptor style = getStyleDescriptorFor(type);
        if (style == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (style.backgroundColor != null) {
                // Each call installs a fresh drawable, replacing any background the view had.
                view.setBackground(new ColorDrawable(style.backgroundColor));
            }
            // A ChromeTextView takes the whole style with its font; other text views only get the
            // primary colour.
            if (view instanceof ChromeTextView) {
                ((ChromeTextView) view).setCustomStyle(style, _fontUtils);
            } else if (view instanceof TextView && style.primaryColor != null) {
                ((TextView) view).setTextColor(style.primaryColor);
            }
        }
    }

    private ChromeStyleDescriptor readStyle(ChromeViewType type) {
        // For a type with settings key K the keys are "Chrome/K/BackgroundColor",
        // "Chrome/K/PrimaryColor" and "Chrome/K/Font".
        final String section = "Chrome/" + type.getSettingsKey() + "/";
        final ChromeStyleDescriptor style = new ChromeStyleDescriptor();
        style.backgroundColor = readColor(section + "BackgroundColor");
        style.primaryColor = readColor(section + "PrimaryColor");
        style.fontName = _settingsService.getString(section + "Font");
        if (style.backgroundColor == null && style.primaryColor == null && style.fontName == null) {
            // Nothing set means no style at all, so callers skip the type.
            return null;
        }
        DpsLog.d(DpsLogCategory.SETTINGS, "Chrome style %s: %s", type, style);
        return style;
    }

    private Integer readColor(String path) {
        final String value = _settingsService.getString(path);
        if (value == null) {
            return null;
        }
        try {
            // Accepts forms such as "#RRGGBB" and "#AARRGGBB"; anything it rejects is logged and
            // treated as absent.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            DpsLog.w(DpsLogCategory.SETTINGS, "Bad colour %s at %s", value, path);
            return null;
        }
    }
}
