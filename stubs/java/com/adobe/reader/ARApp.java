package com.adobe.reader;

import android.content.Context;

import javax.inject.Inject;

/**
 * STAND-IN for Adobe Reader's ARApp (part of Adobe's PDF library, which cannot be had here). The
 * real class hands the library the application context; this one only does that, with the context
 * set by the app's Dagger graph (ApplicationModule lists it for static injection).
 */
public class ARApp {

    @Inject static Context _appContext;

    private ARApp() {
    }

    public static Context getAppContext() {
        return _appContext;
    }
}
