/*
 * A paywall view inflated from XML: onFinishInflate finds its children and wires the sign-in
 * button, then postConstruct must supply the collection, element and services before anything else
 * runs. updateState recomputes the view's state: it hides the view when the element is entitled,
 * and otherwise picks the message and whether sign-in is offered. Authentication and entitlement
 * signals re-run it on the UI thread. Offers are loaded on the background executor and drawn as
 * buttons. A purchase is awaited off the UI thread and then either refreshes the state or shows an
 * error, and destroy removes the signal handlers.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.paywall;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;
import br.com.normerio.revboaformanoandroid3.auth.NativeAuthenticationFragment;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeStyleDescriptor;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.entitlement.Offer;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.PurchaseOperation;
import br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * Shown over content the reader is not entitled to (root of view_paywall): a sign-in button and one
 * purchase button per store offer; it hides once the reader is entitled.
 */
public class PaywallView extends LinearLayout {
    /**
     * Tag under which the sign-in dialog fragment is shown in the activity's fragment manager.
     */
    private static final String AUTH_FRAGMENT_TAG = "paywall_authentication";

    /**
     * Set in postConstruct; updateState compares these two by identity to tell a paywall on the
     * collection itself from one on a single content element.
     */
    private Collection _collection;
    private ContentElement<?> _element;
    private EntitlementService _entitlementService;
    private AuthenticationModel _authenticationModel;
    private ThreadUtils _threadUtils;
    private BackgroundExecutor _executor;
    private PurchasingService _purchasingService;

    /**
     * Children of the inflated layout, found in onFinishInflate; they exist only after inflation
     * finishes.
     */
    private TextView _message;
    private Button _signInButton;
    private ViewGroup _offers;
    private TextView _error;

    public PaywallView(Context context) {
        super(context);
    }

    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _message = (TextView) findViewById(R.id.paywall_message);
        _signInButton = (Button) findViewById(R.id.paywall_sign_in);
        _offers = (ViewGroup) findViewById(R.id.paywall_offers);
        _error = (TextView) findViewById(R.id.paywall_error);
        _signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignIn();
            }
        });
    }

    /**
     * Must run once after inflation, because the handlers, updateState and loadOffers all read the
     * fields it sets; settingsService is read only here, to skip loading offers in preview mode.
     */
    public void postConstruct(Collection collection, ContentElement element,
                              EntitlementService entitlementService, AuthenticationModel authenticationModel,
                              ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
                              PurchasingService purchasingService, DeviceUtils deviceUtils,
                              ChromeCustomization chromeCustomization) {
        _collection = collection;
        _element = element;
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _threadUtils = threadUtils;
        _executor = executor;
        _purchasingService = purchasingService;

        ChromeStyleDescriptor style = chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        // The background follows the navigation bar's chrome style when that style exists and has
        // a colour; otherwise the layout's own background stays.
        if (style != null && style.backgroundColor != null) {
            setBackgroundColor(style.backgroundColor);
        }

        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _entitlementService.getChangedSignal().add(_entitlementChangedHandler);
        // updateState runs once directly here because the signals only report later changes.
        updateState();
        if (!settingsService.isPreview()) {
            loadOffers();
        }
    }

    /**
     * Stops listening to the authentication and entitlement changes.
     */
    public void destroy() {
        // _authenticationModel is null when postConstruct never ran; both handlers were added
        // together there, so one check covers both removals.
        if (_authenticationModel != null) {
            _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
            _entitlementService.getChangedSignal().remove(_entitlementChangedHandler);
        }
    }

    private void updateState() {
        // Entitled content hides the whole paywall and returns early, so the message and sign-in
        // button keep their last values.
        if (_element.isEntitled()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        _message.setText(_element == _collection ? R.string.paywall_collection_message : R.string.paywall_content_message);
        // Sign-in is offered only when hasAuthentication is true and isSignedIn is false; a
        // signed-in reader who still lacks entitlement sees the message without the button.
        boolean canSignIn = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
        _signInButton.setVisibility(canSignIn ? View.VISIBLE : View.GONE);
    }

    private void showSignIn() {
        // The dialog needs a support fragment manager, which only a FragmentActivity context
        // provides; with any other context the tap is only logged.
        if (!(getContext() instanceof FragmentActivity)) {
            DpsLog.w(DpsLogCategory.AUTH_VIEW, "The paywall is not in a FragmentActivity; cannot sign in");
            return;
        }
        // The web view setting only produces a warning; the native dialog is shown either way.
        if (_authenticationModel.isAuthenticationUsingWebView()) {
            DpsLog.w(DpsLogCategory.AUTH_VIEW, "Web view sign-in is not available; using the native form");
        }
        new NativeAuthenticationFragment().show(((FragmentActivity) getContext()).getSupportFragmentManager(), AUTH_FRAGMENT_TAG);
    }

    /**
     * Fetches the store's offers for the element's products and shows one button per offer.
     */
    private void loadOffers() {
        final List<String> productIds = _element.getProductIds();
        // With no product ids, or with purchasing disabled, nothing is fetched and the offers area
        // stays as inflated.
        if (productIds == null || productIds.isEmpty() || !_purchasingService.isPurchasingEnabled()) {
            return;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed refresh is only logged; getOffers is still called afterwards, and
                    // whatever it returns is shown.
                    _entitlementService.refreshOffers(_element);
                } catch (ViewerException e) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Offers of %s could not be loaded", _element.getId());
                }
                final List<Offer> offers = _entitlementService.getOffers(productIds);
                // Views may only be changed on the UI thread, so the buttons are built there.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOffers(offers);
                    }
                });
            }
        });
    }

    private void showOffers(List<Offer> offers) {
        // Clearing first keeps buttons from an earlier load from doubling up; an empty offer list
        // leaves the area empty.
        _offers.removeAllViews();
        for (final Offer offer : offers) {
            Button button = new Button(getContext());
            // The button text is the paywall_buy format string filled with the offer's label, then
            // its price.
            button.setText(getResources().getString(R.string.paywall_buy, offer.getLabel(), offer.getPrice()));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchase(offer.getProductId());
                }
            });
            _offers.addView(button);
        }
    }

    private void purchase(final String productId) {
        // The purchase call needs a DpsActivity; with any other context the tap is only logged.
        if (!(getContext() instanceof DpsActivity)) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, "The paywall is not in a DpsActivity; cannot buy %s", productId);
            return;
        }
        _error.setVisibility(View.GONE);
        final PurchaseOperation operation = _purchasingService.purchase(productId, (DpsActivity) getContext());
        // A null operation shows paywall_purchase_busy and starts no waiting.
        if (operation == null) {
            showError(R.string.paywall_purchase_busy);
            return;
        }
        // The store can answer before a work-done handler would be added, so the end is awaited.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // waitForCompletion blocks, which is why it runs on the executor rather than
                    // on the UI thread; if waiting throws, the state is still read below.
                    operation.waitForCompletion();
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Purchase of %s not awaited", productId);
                }
                // Only COMPLETED counts as paid; any other state ends in the failure message.
                final boolean paid = operation.getState() == OperationState.COMPLETED;
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            // After payment the view relies on updateState, which hides it once
                            // the element reports itself entitled.
                            updateState();
                        } else {
                            showError(R.string.paywall_purchase_failed);
                        }
                    }
                });
            }
        });
    }

    private void showError(int text) {
        _error.setText(text);
        _error.setVisibility(View.VISIBLE);
    }

    /**
     * Signals may be dispatched off the UI thread, so the refresh is posted there.
     */
    private void onEntitlementMayHaveChanged() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateState();
            }
        });
    }

    /**
     * Any authentication change, whatever the property, re-runs updateState; the change list is
     * not inspected.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> changes) {
            onEntitlementMayHaveChanged();
        }
    };

    /**
     * Entitlement changes do the same; the payload is ignored.
     */
    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _entitlementChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
        @Override
        public void onDispatch(PropertyChange<AuthenticationProvider> change) {
            onEntitlementMayHaveChanged();
        }
    };
}
