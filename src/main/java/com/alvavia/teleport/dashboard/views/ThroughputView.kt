/*
 * Shows download and upload rates taken from the first ConnectionSpeed of an Observable, formatted
 * by its receive and transmit formatters, with a two-dash string when nothing is emitted.
 */
package com.alvavia.teleport.dashboard.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.network.connectivity.ConnectionSpeed

import com.alvavia.teleport.R

import io.reactivex.Observable

class ThroughputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val dashes: String get() = lazyDashes.value
    /**
     * The string resource is read on the first use of dashes and cached after that.
     */
    private val lazyDashes: Lazy<String> = lazy { context.getString(R.string.two_dashes) }

    private val download_rate get() = findViewById<TextView>(R.id.download_rate)
    private val upload_rate get() = findViewById<TextView>(R.id.upload_rate)

    init {
        View.inflate(context, R.layout.view_throughput, this)
        setBackgroundResource(R.color.grey_fa)
    }

    fun setRates(networkRates: Observable<ConnectionSpeed>) {
        // blockingFirst blocks the calling thread until the first item arrives, and returns dashes
        // if the source completes empty; each label subscribes separately, so a cold source runs
        // twice.
        download_rate.text = networkRates
            .map(ConnectionSpeed::formatReceiveRate)
            .blockingFirst(dashes)
        upload_rate.text = networkRates
            .map(ConnectionSpeed::formatTransmitRate)
            .blockingFirst(dashes)
    }

}
