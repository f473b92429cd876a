/*
 * Creates a TunnelState through StateModule.createState and throws on a null result. Because
 * AppComponent wraps this factory in DoubleCheck, createState runs only on the first get.
 */
package app.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TunnelStateProvider implements Factory<TunnelState> {
   public final StateModule module;

   public TunnelStateProvider(StateModule module) {
      this.module = module;
   }

   @Override
   public TunnelState get() {
      TunnelState state = this.module.createState();
      Preconditions.checkNotNull(state, "Cannot return null from a non-@Nullable @Provides method");
      return state;
   }
}
