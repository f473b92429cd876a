package app.di.module;

import e.b.k.t;

public final class ViewModelStoreProvider implements f.b.b {
   public final LifecycleHolder module;

   public ViewModelStoreProvider(LifecycleHolder module) {
      this.module = module;
   }

   @Override
   public Object get() {
      // Reads the lifecycle field from LifecycleHolder directly; no module method is called.
      e.o.g_2 lifecycle = this.module.lifecycle;
      t.b(lifecycle, "Cannot return null from a non-@Nullable @Provides method");
      return lifecycle;
   }
}
