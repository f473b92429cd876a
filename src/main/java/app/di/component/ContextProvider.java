/*
 * Produces a Context by passing the Application from its provider to
 * StateModule.getApplicationContext, and throws if that returns null. AppComponent caches the
 * result for the ConnectivityManager and SSO initializer factories.
 */
package app.di.component;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextProvider implements Factory<Context> {
   public final Provider<Application> applicationProvider;
   public final StateModule module;

   public ContextProvider(StateModule module, Provider<Application> applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   @Override
   public Context get() {
      // The Application is resolved first, so a failure there surfaces before
      // getApplicationContext runs.
      Context context = this.module.getApplicationContext(this.applicationProvider.get());
      Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
      return context;
   }
}
