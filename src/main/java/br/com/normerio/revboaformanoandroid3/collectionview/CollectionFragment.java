/*
 * Builds the collection view in onCreateView, then in onActivityCreated creates and starts its
 * CollectionViewController with the host activity's HUD controller and LoadAt. onDestroyView
 * destroys the controller and drops both references, so the controller and view live only as long
 * as the fragment's view.
 */
package br.com.normerio.revboaformanoandroid3.collectionview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewController;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewUtils;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.collectionview.view.CollectionView;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * The collection shown by a CollectionActivity, run by a CollectionViewController; it injects
 * itself since it is built with new.
 */
public class CollectionFragment extends Fragment {

    @Inject ViewControllerFactory _controllerFactory;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewFactory _viewFactory;
    @Inject PinManager _pinManager;

    private CollectionView _collectionView;
    private CollectionViewController _collectionViewController;

    /**
     * Fragments need a public no-argument constructor, and injecting here also covers instances
     * the system recreates after a configuration change.
     */
    public CollectionFragment() {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _collectionView = _viewFactory.createCollectionFragmentLayout(getActivity());
        return _collectionView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a CollectionActivity; any other host throws
        // ClassCastException. Its HUD controller must already be set, which
        // CollectionActivity.onCreate does before creating this fragment.
        final CollectionActivity activity = (CollectionActivity) getActivity();
        _collectionViewController = _controllerFactory.createCollectionViewController(activity,
                activity.getHudViewController(), this, _collectionView, activity.getLoadAt());
        // start runs only once the controller has both the view from onCreateView and the
        // activity, since onActivityCreated comes after onCreateView.
        _collectionViewController.start();
    }

    @Override
    public void onDestroyView() {
        if (_collectionViewController != null) {
            // The controller is destroyed and cleared before the view is dropped, so
            // CollectionActivity.onBackPressed, which reads getCollectionViewController, sees null
            // instead of a destroyed controller.
            _collectionViewController.onDestroy();
            _collectionViewController = null;
        }
        _collectionView = null;
        super.onDestroyView();
    }

    /**
     * The controller of the shown collection; null while the fragment has no view.
     */
    public CollectionViewController getCollectionViewController() {
        return _collectionViewController;
    }
}
