/*
 * Returns the Lifecycle from StateModule.getLifecycle and rejects null. AppComponent caches it and
 * shares it with the connectivity monitor and Network factories.
 */
package app.di.component;

import androidx.lifecycle.Lifecycle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LifecycleProvider implements Factory<Lifecycle> {
   public final StateModule module;

   public LifecycleProvider(StateModule module) {
      this.module = module;
   }

   @Override
   public Lifecycle get() {
      Lifecycle lifecycle = this.module.getLifecycle();
      Preconditions.checkNotNull(lifecycle, "Cannot return null from a non-@Nullable @Provides method");
      return lifecycle;
   }
}
