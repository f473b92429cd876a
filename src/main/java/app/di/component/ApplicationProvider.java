package app.di.component;

import android.app.Application;

import e.b.k.t;

public final class ApplicationProvider implements f.b.b {
   public final StateModule module;

   public ApplicationProvider(StateModule module) {
      this.module = module;
   }

   @Override
   public Object get() {
      // Returns the Application field held by StateModule as it is, with no module method called.
      Application application = this.module.application;
      t.b((Object)application, "Cannot return null from a non-@Nullable @Provides method");
      return application;
   }
}
