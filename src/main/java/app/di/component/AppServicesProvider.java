package app.di.component;

import e.b.k.t;

public final class AppServicesProvider implements f.b.b {
   public final StateModule module;

   public AppServicesProvider(StateModule module) {
      this.module = module;
   }

   @Override
   public Object get() {
      // createState runs on every get(); nothing is kept in this factory.
      TunnelState state = this.module.createState();
      t.b(state, "Cannot return null from a non-@Nullable @Provides method");
      return state;
   }
}
