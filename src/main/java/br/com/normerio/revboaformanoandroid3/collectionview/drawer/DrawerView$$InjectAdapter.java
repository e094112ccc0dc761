package br.com.normerio.revboaformanoandroid3.collectionview.drawer;

import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object's fields. A field binding has
 * references to all of the types it injects and the object whose
 * fields it injects which must be supplied prior to the field being
 * set.
 * <p/>
 */
public final class DrawerView$$InjectAdapter extends Binding<DrawerView>
        implements MembersInjector<DrawerView> {
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SignalFactory> _signalFactory;
    private Binding<AuthenticationModel> _authModel;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<EntitlementHelper> _entitlementHelper;

    /**
     * Creates a new field binding.
     */
    public DrawerView$$InjectAdapter() {
        // There is no provide key, only a members key, and the binding is not a singleton. It only
        // fills fields on DrawerView instances that already exist, such as views created by layout
        // inflation.
        super(null,
                "members/br.com.normerio.revboaformanoandroid3.collectionview.drawer.DrawerView", false,
                DrawerView.class);
    }

    /**
     * Links the field's dependencies.
     *
     * @param linker the binding linker.
     */
    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names. Moving or renaming one of these types requires the
        // matching string to change too, or linking fails.
        _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", DrawerView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", DrawerView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", DrawerView.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.signal.SignalFactory", DrawerView.class, getClass().getClassLoader());
        _authModel = (Binding<AuthenticationModel>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel", DrawerView.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", DrawerView.class, getClass().getClassLoader());
        _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper", DrawerView.class, getClass().getClassLoader());
    }

    /**
     * Upon injection, this method will be invoked to collect all
     * subclass bindings.
     *
     * @param getBindings    the list of bindings to retrieve.
     * @param injectMembersBindings members whose members are also
     *                       injected in addition to this class.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // All seven are reported as members bindings because they are only read when injecting
        // fields, never to construct a DrawerView.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_authModel);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_entitlementHelper);
    }

    /**
     * Injects any member fields on the given object.
     *
     * @param object the object to inject.
     */
    @Override
    public void injectMembers(DrawerView object) {
        // Field names must match the package-visible @Inject fields in DrawerView. Each value is
        // whatever the linked binding provides at injection time.
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        object._signalFactory = _signalFactory.get();
        object._authModel = _authModel.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._entitlementHelper = _entitlementHelper.get();
    }

}
