/*
 * Injectable singleton whose one method returns a new OverScroller tied to the given Context on
 * every call.
 */
package br.com.normerio.revboaformanoandroid3.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {
    @Inject
	public ScrollerFactory() {}

	public OverScroller createOverScroller(Context context) {
		return new OverScroller(context);
	}
}
