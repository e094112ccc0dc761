/*
 * Hosts the collection content and the start-edge navigation drawer. Once inflation finishes it
 * finds the DrawerView and initializes it. After setActivity, drawer events go through an
 * ActionBarDrawerToggle whose open callback scrolls the drawer list to its selected row. Until
 * setActivity runs there is no toggle, so syncState does nothing and onOptionsItemSelected returns
 * false. The closeDrawer and isDrawerOpen shortcuts always target GravityCompat.START.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.collectionview.drawer.DrawerView;

/**
 * The root of a collection activity: the collection container with the navigation drawer at the
 * start edge. The action bar's home button opens the drawer; an opened drawer scrolls to its
 * selected row.
 */
public class CollectionDrawerLayout extends DrawerLayout {

    private DrawerView _drawerView;
    private ActionBarDrawerToggle _drawerToggle;

    public CollectionDrawerLayout(Context context) {
        super(context);
    }

    public CollectionDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs a child with id drawer_view that is a DrawerView. If it is missing, the init call
        // below throws a NullPointerException; if it has another type, this cast throws a
        // ClassCastException.
        _drawerView = (DrawerView) findViewById(R.id.drawer_view);
        _drawerView.init();
    }

    /**
     * Ties the drawer to the activity's action bar.
     */
    public void setActivity(Activity activity) {
        // A second setActivity call removes the earlier toggle first, so two toggles never both
        // react to drawer events.
        if (_drawerToggle != null) {
            removeDrawerListener(_drawerToggle);
        }
        _drawerToggle = new ActionBarDrawerToggle(activity, this, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Runs on every open, so a selection changed while the drawer was closed is
                // brought into view.
                _drawerView.scrollToSelectedItem();
            }
        };
        addDrawerListener(_drawerToggle);
    }

    public DrawerView getDrawerView() {
        return _drawerView;
    }

    /**
     * Shows the drawer indicator state; call once the activity's state is restored.
     */
    public void syncState() {
        if (_drawerToggle != null) {
            _drawerToggle.syncState();
        }
    }

    /**
     * True when the item was the home button, which opens or closes the drawer.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return _drawerToggle != null && _drawerToggle.onOptionsItemSelected(item);
    }

    public void closeDrawer() {
        closeDrawer(GravityCompat.START);
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(GravityCompat.START);
    }
}
