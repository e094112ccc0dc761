/*
 * Hosts the drawer's vertical RecyclerView list and passes collection, scroll, layout and
 * saved-state requests on to its adapter and layout manager. The constructor fills the @Inject
 * fields from the application graph. init() must then run to find the list, attach a vertical
 * LinearLayoutManager and build the DrawerAdapter from those services. Until init() has run,
 * getDrawerAdapter() returns null, so setCollectionContext only logs and scrollToSelectedItem does
 * nothing. getDrawerState and setDrawerState need the layout manager that init() creates.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.drawer;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DrawerView extends LinearLayout {

    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    @Inject AuthenticationModel _authModel;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject EntitlementHelper _entitlementHelper;

    private Context _context;
    RecyclerView _list;
    LinearLayoutManager _layoutManager;
    private boolean _suppressLayout = false;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        // Injection runs inside the constructor, so the injected fields are already set by the
        // time init() passes them to the adapter.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public void init() {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x init", hashCode());
        // findViewById searches this view's children, so init() needs the layout to be inflated
        // first.
        _list = (RecyclerView) findViewById(R.id.drawer_list);
        _layoutManager = new LinearLayoutManager(getContext());
        _layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _list.setLayoutManager(_layoutManager);
        DrawerAdapter adapter = new DrawerAdapter(_context, _threadUtils, _signalFactory, _authModel, _settingsService, _executor,  _chromeCustomization, _entitlementHelper);
        _list.setAdapter(adapter);
    }

    public void setCollectionContext(CollectionContext context) {
        if (getDrawerAdapter()!=null) {
            getDrawerAdapter().setCollectionContext(context);
        } else {
            DpsLog.wtf(DpsLogCategory.DRAWER, "DrawerView.setCollectionContext called before drawerView was initialized.");
        }
    }

    /**
     * While _suppressLayout is true, the layout pass is skipped and children keep their previous
     * positions; measuring is not affected.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!_suppressLayout) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Scrolls only when the selected row is not fully visible, aiming the target about half a
     * screen past it. Example: first fully visible 10, last 16, selected 4 gives visibleElements 6
     * and target max(4-3,0)=1. Selected 20 with 25 items gives target min(20+3,24)=23.
     * scrollToPosition only brings the target into view, so the selected row lands near the
     * middle, not exactly there.
     */
    public void scrollToSelectedItem() {
        if (getDrawerAdapter()!=null) {
            final int selectedIndex = getDrawerAdapter().getSelectedIndex();

            // An index of -1 is treated as no selection, so nothing scrolls.
            if (selectedIndex != -1) {
                DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x >>> scrollToSelectedIndex %d", hashCode(), selectedIndex);

                // Both positions come from the current layout; RecyclerView reports NO_POSITION
                // (-1) when no item is fully visible.
                final int firstIndex = _layoutManager.findFirstCompletelyVisibleItemPosition();
                final int lastIndex = _layoutManager.findLastCompletelyVisibleItemPosition();

                if (selectedIndex < firstIndex) {
                    final int visibleElements = lastIndex - firstIndex;
                    final int centeredIndex = Math.max(selectedIndex - (visibleElements / 2), 0);

                    _layoutManager.scrollToPosition(centeredIndex);
                } else if (selectedIndex > lastIndex) {
                    final int visibleElements = lastIndex - firstIndex;
                    int centeredIndex = selectedIndex + (visibleElements / 2);
                    centeredIndex = Math.min(centeredIndex, getDrawerAdapter().getItemCount() - 1);

                    _layoutManager.scrollToPosition(centeredIndex);
                }
            }
        }
    }

    public DrawerAdapter getDrawerAdapter() {
        // _list is only set once init() has run
        return _list != null ? (DrawerAdapter) _list.getAdapter() : null;
    }

    /**
     * The flag only takes effect on the next layout pass; clearing it does not request a layout by
     * itself.
     */
    public void setSuppressLayout(boolean suppressLayout) {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x suppressLayout=%s", hashCode(), suppressLayout);
        _suppressLayout = suppressLayout;
    }

    /**
     * The saved state is the layout manager's scroll position, which setDrawerState restores.
     */
    public Parcelable getDrawerState() {
        return _layoutManager.onSaveInstanceState();
    }

    public void setDrawerState(Parcelable drawerState) {

        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x setDrawerState", hashCode());
        _layoutManager.onRestoreInstanceState(drawerState);
    }
}
