/*
 * Resolves a font name to a Typeface by looking up a font resource of that name in the app
 * package. Each result is cached, failures included, in a map guarded by the method's
 * synchronization.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The fonts the chrome styles name. A font name is the name of a font resource of the app
 * (res/font); each is loaded once.
 */
@Singleton
public class FontUtils {

    private final Context _context;
    private final Map<String, Typeface> _typefaces = new HashMap<String, Typeface>();

    @Inject
    public FontUtils(Context context) {
        _context = context;
    }

    /**
     * The typeface of the named font, or null when the name is null or names no font of the app.
     */
    public synchronized Typeface getTypeface(String fontName) {
        if (fontName == null) {
            return null;
        }
        // containsKey is used rather than a null check on get, because a cached null records a
        // font that could not be loaded and must not be looked up again.
        if (_typefaces.containsKey(fontName)) {
            return _typefaces.get(fontName);
        }
        Typeface typeface = null;
        // getIdentifier returns 0 when no resource of that name and type exists.
        final int resId = _context.getResources().getIdentifier(fontName, "font", _context.getPackageName());
        if (resId == 0) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "No font named %s", fontName);
        } else {
            try {
                typeface = ResourcesCompat.getFont(_context, resId);
            } catch (RuntimeException e) {
                DpsLog.w(DpsLogCategory.ACTIVITY, e, "Font %s could not be loaded", fontName);
            }
        }
        _typefaces.put(fontName, typeface);
        return typeface;
    }
}
