package app.di.component;

import e.b.k.t;

public final class ViewModelStoreProvider implements f.b.b {
   public final StateModule module;

   public ViewModelStoreProvider(StateModule module) {
      this.module = module;
   }

   @Override
   public Object get() {
      // getLifecycle is called on every get(); the value is not kept here.
      e.o.g_2 lifecycle = this.module.getLifecycle();
      t.b(lifecycle, "Cannot return null from a non-@Nullable @Provides method");
      return lifecycle;
   }
}
