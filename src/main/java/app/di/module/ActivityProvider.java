/*
 * Exposes the FragmentActivity stored in an ActivityHolder as an injectable dependency, reading
 * the holder's field afresh on each get().
 */
package app.di.module;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityProvider implements Factory<FragmentActivity> {
   public final ActivityHolder module;

   public ActivityProvider(ActivityHolder module) {
      this.module = module;
   }

   @Override
   public FragmentActivity get() {
      // Returns the activity field of ActivityHolder directly; no module method is called.
      FragmentActivity activity = this.module.activity;
      // If the holder's activity field is null, get() throws NullPointerException with this
      // message instead of returning it.
      Preconditions.checkNotNull(activity, "Cannot return null from a non-@Nullable @Provides method");
      return activity;
   }
}
