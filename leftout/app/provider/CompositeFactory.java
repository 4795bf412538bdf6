/*
 * Builds a CompositeService each time get is called, using four injected providers. The providers
 * are asked in a fixed order: app instance, local storage, task scope, then repository. Each
 * result is cast to the type the constructor expects, so a provider that returns the wrong type
 * fails with a ClassCastException at that call.
 */
package app.provider;

import app.async.TaskScope;
import app.data.LocalStorage;
import app.executors.AppInstance;
import app.inject.BindingFactory;
import app.inject.BindingProvider;

public final class CompositeFactory implements BindingFactory {
        public final BindingProvider appInstanceProvider;
        public final BindingProvider localStorageProvider;
        public final BindingProvider taskScopeProvider;
        public final BindingProvider espRepositoryProvider;

        public CompositeFactory(BindingProvider appInstanceProvider, BindingProvider localStorageProvider, BindingProvider taskScopeProvider, BindingProvider espRepositoryProvider) {
            this.appInstanceProvider = appInstanceProvider;
            this.localStorageProvider = localStorageProvider;
            this.taskScopeProvider = taskScopeProvider;
            this.espRepositoryProvider = espRepositoryProvider;
        }

        @Override
        public final Object get() {
            // The providers are queried on every call and nothing is cached here, so whether
            // instances are shared depends on each provider.
            AppInstance element1 = (AppInstance) appInstanceProvider.get();
            LocalStorage element2 = (LocalStorage) localStorageProvider.get();
            TaskScope element3 = (TaskScope) taskScopeProvider.get();
            EspRepository element4 = (EspRepository) espRepositoryProvider.get();
            return new CompositeService(element1, element2, element3, element4);
        }
    }
