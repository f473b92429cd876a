/*
 * Returns the lifecycle field of a LifecycleHolder and throws NullPointerException if it is null.
 * The field is read at each get call, not when this factory is constructed.
 */
package app.di.module;

import androidx.lifecycle.Lifecycle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LifecycleProvider implements Factory<Lifecycle> {
   public final LifecycleHolder module;

   public LifecycleProvider(LifecycleHolder module) {
      this.module = module;
   }

   @Override
   public Lifecycle get() {
      Lifecycle lifecycle = this.module.lifecycle;
      Preconditions.checkNotNull(lifecycle, "Cannot return null from a non-@Nullable @Provides method");
      return lifecycle;
   }
}
