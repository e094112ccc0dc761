/*
 * Frames the pager of the collection's element views, found by id once inflation finishes, and can
 * lay one splash screen over it. At most one splash screen is held: showing a new one removes the
 * current one first, and hiding with none shown does nothing.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.normerio.revboaformanoandroid3.R;

/**
 * The view of a collection fragment: the elements of the displayed collection side by side in a
 * pager (each page an EntityView), with a splash screen on top while the collection is being
 * found.
 */
public class CollectionView extends FrameLayout {

    private ViewPager _pager;
    private SplashScreenView _splashScreen;

    public CollectionView(Context context) {
        super(context);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _pager = (ViewPager) findViewById(R.id.collection_pager);
    }

    /**
     * The pager holding the views of the displayed collection's elements.
     */
    public ViewPager getPager() {
        return _pager;
    }

    /**
     * Covers the pager with the splash screen until hideSplashScreen.
     */
    public void showSplashScreen(SplashScreenView splashScreen) {
        hideSplashScreen();
        _splashScreen = splashScreen;
        // Added as the last child, so FrameLayout draws it above the pager.
        addView(splashScreen);
    }

    public void hideSplashScreen() {
        if (_splashScreen != null) {
            removeView(_splashScreen);
            _splashScreen = null;
        }
    }
}
