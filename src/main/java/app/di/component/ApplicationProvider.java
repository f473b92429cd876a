/*
 * Hands out the Application stored on the StateModule and throws NullPointerException if that
 * field is null. AppComponent caches the result and feeds it to ContextProvider.
 */
package app.di.component;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationProvider implements Factory<Application> {
   public final StateModule module;

   public ApplicationProvider(StateModule module) {
      this.module = module;
   }

   @Override
   public Application get() {
      // The field is read at each get, not when the factory is built.
      Application application = this.module.application;
      Preconditions.checkNotNull(application, "Cannot return null from a non-@Nullable @Provides method");
      return application;
   }
}
