package app.di.component;

import android.app.Application;
import android.content.Context;

import e.b.k.t;

public final class ContextProvider implements f.b.b {
   public final j.a.a<Application> applicationProvider;
   public final StateModule module;

   public ContextProvider(StateModule module, j.a.a<Application> applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   @Override
   public Object get() {
      // The Application comes through the injected provider rather than straight from the module,
      // so the Context follows whatever that provider returns.
      Context context = this.module.getApplicationContext(this.applicationProvider.get());
      t.b((Object)context, "Cannot return null from a non-@Nullable @Provides method");
      return context;
   }
}
