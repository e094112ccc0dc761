/*
 * Stand-in for the Adobe Mobile analytics SDK (com.adobe.mobile), which cannot be had here.
 * Not the vendor's code: it records and logs each call it is given, and sends nothing anywhere.
 */
package com.adobe.mobile;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls the stand-in was given, in order, as "method argument..." lines.
 */
public final class Recorder {

    private static final List<String> _calls = new ArrayList<String>();

    private Recorder() {
    }

    static synchronized void record(String call) {
        Log.i("AdobeMobileStandIn", call);
        _calls.add(call);
    }

    public static synchronized List<String> getCalls() {
        return new ArrayList<String>(_calls);
    }
}
