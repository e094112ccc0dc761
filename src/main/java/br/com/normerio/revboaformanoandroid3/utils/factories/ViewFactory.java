/*
 * Singleton that builds the app's views and its collection fragment, mostly by inflating XML
 * layouts and casting the root to the expected view class. Ten collaborators arrive by field
 * injection after construction, and several methods pass them on: the paywall receives most of
 * them in postConstruct, and the pin button gets the pin manager, thread helper, analytics and a
 * navigation-bar style. Methods that read these fields work only on an instance taken from the
 * injection graph.
 */
package br.com.normerio.revboaformanoandroid3.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.browseview.view.BrowseView;
import br.com.normerio.revboaformanoandroid3.browseview.view.HtmlCardView;
import br.com.normerio.revboaformanoandroid3.browseview.view.ImageCardView;
import br.com.normerio.revboaformanoandroid3.browseview.view.UpdatePill;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeStyleDescriptor;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment;
import br.com.normerio.revboaformanoandroid3.collectionview.paywall.PaywallView;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.ArticleView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.CollectionDrawerLayout;
import br.com.normerio.revboaformanoandroid3.collectionview.view.CollectionView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.EntityView;
import br.com.normerio.revboaformanoandroid3.collectionview.view.SplashScreenView;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.content.ScrollView2D;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {
	/**
	 * Package-private so the injection adapter can assign them directly; they are null on an
	 * instance built with new.
	 */
	@Inject EntitlementService _entitlementService;
	@Inject AuthenticationModel _authModel;
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;
	@Inject SettingsService _settingsService;
	@Inject PinManager _pinManager;
    @Inject CollectionEvents _collectionEvents;
    @Inject PurchasingService _purchasingService;
    @Inject DeviceUtils _deviceUtils;
	@Inject ChromeCustomization _chromeCustomization;

	@Inject
	public ViewFactory() {}
	
	public ScrollView2D createScrollView(Activity activity) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root applies no parent layout params and attaches nothing, so the
		// caller must add the view to a parent; a layout whose root is not a ScrollView2D fails
		// the cast with ClassCastException.
		return (ScrollView2D) li.inflate(R.layout.view_scrollview2d, null);
	}

	/**
	 * Infla um layout específico para o overlay do player de vídeo.
	 */
	public void inflateVideoOverlayView(Context context, ViewGroup playerContainer) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the container as root with no attach flag adds the inflated views into it, which
		// is why nothing is returned.
		li.inflate(R.layout.video_overlay, playerContainer);
	}

    public void inflateVideoControls(Context context, ViewGroup playerContainer) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.video_controls, playerContainer);
    }
	
	public ViewGroup createFullscreenVideoView(Activity activity) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return (ViewGroup) li.inflate(R.layout.activity_fullscreen_video, null);
	}
	
	public ArticleView createArticleView(Activity activity) {
		return new ArticleView(activity);
	}
	
	public EntityView createBrowseView(Activity activity) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return (EntityView) li.inflate(R.layout.view_browse_view_container, null);
	}
	
	public SplashScreenView createSplashScreenView(Activity activity, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot false, parent only supplies layout params; the splash screen is
		// returned unattached, after postConstruct has run on it.
		SplashScreenView splashScreen = (SplashScreenView) li.inflate(R.layout.view_splash_screen, parent, false);
		splashScreen.postConstruct();
		return splashScreen;
	}
	
	public PaywallView createPaywallView(Activity activity, ViewGroup parent, Collection collection, ContentElement element) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PaywallView paywallView = (PaywallView) li.inflate(R.layout.view_paywall, parent, false);
		// The paywall gets its collaborators here rather than by injection, so these fields must
		// already be set.
		paywallView.postConstruct(collection, element, 
				_entitlementService, _authModel, _threadUtils, _executor, 
				_settingsService, _purchasingService, _deviceUtils, _chromeCustomization);
		return paywallView;
	}

	public UpdatePill createUpdatePill(Activity activity, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		UpdatePill pill = (UpdatePill) li.inflate(R.layout.view_update_pill, parent, false);
		// Registers the pill with the chrome customization under UPDATE_PILL_STYLE before handing
		// it to the caller.
		_chromeCustomization.registerViews(ChromeViewType.UPDATE_PILL_STYLE, pill);
		return pill;
	}
	
	public PinView createPinView(Activity activity, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PinView pinView = (PinView) li.inflate(R.layout.view_pin_button, parent, false);

        // The pin button takes the navigation bar's style descriptor, not one of its own.
        ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
		pinView.postConstruct(_pinManager, _threadUtils, _collectionEvents, ccsd);

		return pinView;
	}

	public ImageCardView createImageCardView(ViewGroup parent) {

		// The inflater comes from the parent's context because no Activity is passed in.
		LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return (ImageCardView) li.inflate(R.layout.image_card_view, parent, false);
	}
	public HtmlCardView createHtmlCardView(BrowseView parent) {
		// Built in code rather than from a layout, with the browse view itself as constructor
		// argument.
		return new HtmlCardView(parent);
	} 

	public View createSpinningWheelCardView(ViewGroup parent) {
		// Inflated against parent for layout params but not attached to it.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.spinning_wheel, parent, false);
	}
	public CollectionView createCollectionFragmentLayout(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root, so the caller must attach the collection view.
        return (CollectionView)inflater.inflate(R.layout.fragment_collection, null);
	}

	public CollectionDrawerLayout createCollectionDrawerLayout(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CollectionDrawerLayout layout = (CollectionDrawerLayout)inflater.inflate(R.layout.activity_collection, null);
		// The layout receives the activity before it is returned.
		layout.setActivity(activity);
		return layout;
	}	
	/**
	 * On a fresh launch (savedInstanceState null) a new fragment is always added; after recreation
	 * the manager first looks up the fragment stored in the bundle under fragmentTag and reuses
	 * it.
	 */
	public CollectionFragment createCollectionFragment(FragmentActivity activity, Bundle savedInstanceState, String fragmentTag) {
		CollectionFragment collectionFragment;
		if (savedInstanceState == null) {
			collectionFragment = addFragment(activity, fragmentTag);
		} else {
			FragmentManager fm = activity.getSupportFragmentManager();
			collectionFragment = (CollectionFragment) fm.getFragment(savedInstanceState, fragmentTag);
			// When nothing is found for the key, a new fragment is added, so the method never
			// returns null.
			if(collectionFragment == null) {
				collectionFragment = addFragment(activity, fragmentTag);
			}
		}
		
		return collectionFragment;
	}
	
	private CollectionFragment addFragment(FragmentActivity activity, String fragmentTag) {
		// fragmentTag is both the tag given here and the bundle key read in
		// createCollectionFragment, so both uses rely on the same string.
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		CollectionFragment collectionFragment = new CollectionFragment();
		// The activity's current layout must contain R.id.collection_container, the view the
		// fragment is added into.
		transaction.add(R.id.collection_container, collectionFragment, fragmentTag);
        // commit is asynchronous, so the returned fragment is not yet attached or created when
        // this method returns.
        transaction.commit();
        return collectionFragment;
	}	
}
