/*
 * Wires the dashboard's view model by hand. Builder collects a ComponentApi and an ActivityHolder,
 * and build() checks that both were given. The constructor then chains them into one provider. The
 * factory provider draws its network and PinAuth providers from the ComponentApi, and the activity
 * provider draws from the ActivityHolder. The view model provider combines the two through one
 * DashboardModule instance.
 */
package com.alvavia.teleport.dashboard.di;

import androidx.fragment.app.FragmentActivity;

import app.dashboard.DashboardViewModel;
import app.dashboard.DashboardViewModel.DashboardViewModelFactory;
import app.di.component.ComponentApi;
import app.di.module.ActivityHolder;
import app.di.module.ActivityProvider;
import app.di.network.DashboardViewModelProvider;
import app.di.network.DashboardViewModelFactoryProvider;
import app.di.network.PinAuthProvider;
import app.di.network.DashboardModule;
import app.di.network.NetworkProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The dashboard's graph: the view model from the activity, the app's Network and its PinAuth.
 */
public final class DaggerDashboardComponent {
   /**
    * Built once in the constructor. Each viewModel() call goes through its get(), so whether
    * callers share an instance is up to that provider.
    */
   private final Provider<DashboardViewModel> viewModelProvider;

   private DaggerDashboardComponent(Builder builder) {
      // One module instance is passed to both providers that take it.
      DashboardModule module = new DashboardModule();
      Provider<DashboardViewModelFactory> factoryProvider = new DashboardViewModelFactoryProvider(module,
            new NetworkProvider(builder.componentApi), new PinAuthProvider(builder.componentApi));
      Provider<FragmentActivity> activityProvider = new ActivityProvider(builder.activityHolder);
      this.viewModelProvider = new DashboardViewModelProvider(module, activityProvider, factoryProvider);
   }

   public static Builder builder() {
      return new Builder();
   }

   public DashboardViewModel viewModel() {
      return viewModelProvider.get();
   }

   public static final class Builder {
      private ComponentApi componentApi;
      private ActivityHolder activityHolder;

      public Builder componentApi(ComponentApi componentApi) {
         this.componentApi = Preconditions.checkNotNull(componentApi);
         return this;
      }

      public Builder activityHolder(ActivityHolder activityHolder) {
         this.activityHolder = Preconditions.checkNotNull(activityHolder);
         return this;
      }

      /**
       * Each requirement check throws if the matching setter was never called, so the constructor
       * never sees an unset dependency.
       */
      public DaggerDashboardComponent build() {
         Preconditions.checkBuilderRequirement(componentApi, ComponentApi.class);
         Preconditions.checkBuilderRequirement(activityHolder, ActivityHolder.class);
         return new DaggerDashboardComponent(this);
      }
   }
}
