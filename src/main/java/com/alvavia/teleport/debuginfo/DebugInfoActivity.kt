/*
 * Shows a debug screen with the stored pin, the router name and whether the tunnel is P2P or TURN.
 * On create it sets the toolbar as the action bar with an up arrow and subscribes to the network
 * component's tunnelInfo stream. Each emission rewrites the text, and the subscription is cleared
 * in onStop.
 */
package com.alvavia.teleport.debuginfo

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import app.network.di.mapping.TunnelInfo
import app.prefs.AppPrefs

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class DebugInfoActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_info)
        val toolbar = findViewById<Toolbar>(R.id.toolbar).also { setSupportActionBar(it) }
        toolbar.apply {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Held in the composite so that onStop can dispose it together with any other
        // subscriptions added there.
        disposables.add(App.getComponent().network
                .tunnelInfo
                .subscribe(Consumer<TunnelInfo> {
                    val debugText = findViewById<TextView>(R.id.debug_text)
                    debugText.text = """
Pin: ${AppPrefs.teleportPin}
Router: ${it.friendlyName}
Connection: ${if (it.isP2P) "P2P" else "TURN"}
""".trimIndent()
                }))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                // The toolbar's up arrow behaves like the back button.
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}
