/*
 * Constructs the singleton AuthenticationModel and fills in its remaining dependencies. attach
 * asks the linker for seven bindings, and getDependencies splits them into the two constructor
 * arguments, SignalFactory and AuthenticationProvider, and the five field-injected services. get
 * first calls the constructor with the resolved signal factory and provider. injectMembers then
 * assigns the operation factory, background executor, pin manager, database utilities and settings
 * service, so those fields are still null while the constructor runs.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationModel$$InjectAdapter extends Binding<AuthenticationModel> implements MembersInjector<AuthenticationModel>, Provider<AuthenticationModel> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<PinManager> _pinManager;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<SignalFactory> _signalFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;

  public AuthenticationModel$$InjectAdapter() {
    // Both keys are given because the graph can construct the model as well as inject its members;
    // true makes the graph keep one shared instance.
    super("br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel", "members/br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel", true, AuthenticationModel.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.signal.SignalFactory", AuthenticationModel.class, getClass().getClassLoader());
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider", AuthenticationModel.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.OperationFactory", AuthenticationModel.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", AuthenticationModel.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager", AuthenticationModel.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils", AuthenticationModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", AuthenticationModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings, and everything assigned after construction goes
    // into injectMembersBindings.
    getBindings.add(_signalFactory);
    getBindings.add(_authenticationProvider);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public AuthenticationModel get() {
    // The constructor registers a handler on the provider's changed signal here, but that handler
    // reads _settingsService, _pinManager and _databaseUtils, which are only assigned in the next
    // step.
    AuthenticationModel result = new AuthenticationModel(_signalFactory.get(), _authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationModel object) {
    // Assigns the package-private @Inject fields directly; their order does not matter because
    // none of these assignments reads another field.
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._pinManager = _pinManager.get();
    object._databaseUtils = _databaseUtils.get();
    object._settingsService = _settingsService.get();
  }

}
