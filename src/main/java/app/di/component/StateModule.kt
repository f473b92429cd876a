/*
 * Dagger module supplying the application context, the process lifecycle and a TunnelState.
 */
package app.di.component

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import dagger.Module
import dagger.Provides

@Module
class StateModule(@JvmField val application: Application) {

    @Provides
    fun getApplicationContext(application: Application): Context = application.applicationContext

    @Provides
    fun getLifecycle(): Lifecycle = ProcessLifecycleOwner.get().lifecycle

    /**
     * Unscoped here, so each request creates a new TunnelState.
     */
    @Provides
    fun createState(): TunnelState = TunnelState()

}
