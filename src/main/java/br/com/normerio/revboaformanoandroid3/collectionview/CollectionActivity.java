/*
 * Hosts one collection screen. onCreate reads the optional LoadAt from the intent, installs the
 * drawer layout as content, and creates the HUD controller before the collection fragment; the
 * fragment's onActivityCreated later reads both through getHudViewController and getLoadAt. Back
 * presses pass through the drawer, then the fragment's CollectionViewController, then the default
 * activity handling. The fragment is saved under a fixed tag so that a recreated activity gets the
 * same instance back.
 */
package br.com.normerio.revboaformanoandroid3.collectionview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewController;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.HudViewController;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.LoadAt;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory;
import br.com.normerio.revboaformanoandroid3.collectionview.drawer.DrawerView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.CollectionDrawerLayout;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Shows one collection, the top-level one or the one a LoadAt in the extra "load_at" names, as the
 * collection fragment inside a navigation drawer.
 */
public class CollectionActivity extends DpsActivity {

    private static final String COLLECTION_FRAGMENT_TAG = "collection_fragment";

    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject DeviceUtils _deviceUtils;

    private LoadAt _loadAt;
    private CollectionDrawerLayout _drawerLayout;
    private HudViewController _hudViewController;
    private CollectionFragment _collectionFragment;

    public CollectionActivity() {
        super();
        // Injection runs in the constructor, so the @Inject fields are set before onCreate uses
        // them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _deviceUtils.setOrientation(this);

        // Without an extra the activity opens the publication's top-level content.
        _loadAt = (LoadAt) getIntent().getSerializableExtra(LoadAt.EXTRA_NAME);
        DpsLog.d(DpsLogCategory.ACTIVITY, "CollectionActivity@%x opens %s", hashCode(), _loadAt);

        _drawerLayout = _viewFactory.createCollectionDrawerLayout(this);
        setContentView(_drawerLayout);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This must be set before the fragment's onActivityCreated runs, because that method reads
        // it through getHudViewController to build the CollectionViewController.
        _hudViewController = _controllerFactory.createHudViewController(this);
        // On a fresh start savedInstanceState is null; after recreation it holds the fragment
        // reference stored by onSaveInstanceState.
        _collectionFragment = _viewFactory.createCollectionFragment(this, savedInstanceState, COLLECTION_FRAGMENT_TAG);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer layout is synced after onCreate has finished and any saved state has been
        // restored.
        _drawerLayout.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the usage-tracking prompt appears again on each
        // return to the activity for as long as the tracker still requires it.
        if (_analyticsTracker.isOptInDialogRequired()) {
            _analyticsTracker.showEnableUsageTrackerPrompt(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ViewFactory.createCollectionFragment finds the fragment again under the tag.
        if (_collectionFragment != null && _collectionFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, COLLECTION_FRAGMENT_TAG, _collectionFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer layout gets the first chance at the item, such as the home/up button enabled
        // in onCreate; only items it does not handle reach the default handling.
        if (_drawerLayout.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer, then goes back inside the collection, then to the parent
     * collection's activity.
     */
    @Override
    public void onBackPressed() {
        if (_drawerLayout.isDrawerOpen()) {
            _drawerLayout.closeDrawer();
            return;
        }
        // The controller is null before the fragment's activity is created and after its view is
        // destroyed; in those cases back falls through to the default handling.
        final CollectionViewController controller = _collectionFragment != null ? _collectionFragment.getCollectionViewController() : null;
        if (controller != null && controller.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The intent that opens the LoadAt in a CollectionActivity.
     */
    public static Intent createIntent(Context context, LoadAt loadAt) {
        // The LoadAt travels as a Serializable extra under LoadAt.EXTRA_NAME, the key onCreate
        // reads back; a null LoadAt opens the top-level content.
        final Intent intent = new Intent(context, CollectionActivity.class);
        intent.putExtra(LoadAt.EXTRA_NAME, loadAt);
        return intent;
    }

    /**
     * What this activity opens; null for the publication's top-level content.
     */
    public LoadAt getLoadAt() {
        return _loadAt;
    }

    public HudViewController getHudViewController() {
        return _hudViewController;
    }

    public CollectionDrawerLayout getDrawerLayout() {
        return _drawerLayout;
    }

    public DrawerView getDrawerView() {
        return _drawerLayout.getDrawerView();
    }
}
