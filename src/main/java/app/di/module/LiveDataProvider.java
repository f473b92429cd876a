package app.di.module;

import e.b.k.t;

public final class LiveDataProvider implements f.b.b {
   public final ActivityHolder module;

   public LiveDataProvider(ActivityHolder module) {
      this.module = module;
   }

   @Override
   public Object get() {
      // Returns the activity field of ActivityHolder directly; no module method is called.
      e.l.a.d_2 activity = this.module.activity;
      t.b((Object)activity, "Cannot return null from a non-@Nullable @Provides method");
      return activity;
   }
}
