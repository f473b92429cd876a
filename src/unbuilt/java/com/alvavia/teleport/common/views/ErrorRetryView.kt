/*
 * Shows an error message with a retry button and reports presses as events. Inflating the layout
 * in init finds both child views, and each button click calls postEvent with RetryEvent, which
 * pushes it into the subject held by eventHolder.relay. getEventSubject returns that same subject,
 * and getEvents returns eventHolder.events() for subscribers.
 */
package com.alvavia.teleport.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teleport.app.common.events.Event
import com.teleport.app.common.events.EventSource
import com.alvavia.teleport.R
import io.reactivex.Observable
import io.reactivex.subjects.Subject

class ErrorRetryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), EventSource {

    /**
     * A singleton object, so every retry click posts the same instance and subscribers can match
     * it by identity.
     */
    object RetryEvent : Event

    private val eventHolder = EventSource.Holder()

    private val messageView: TextView
    private val retryButton: Button

    init {
        // Must run before the findViewById calls, which look up children that this inflation adds.
        inflate(context, R.layout.view_error_retry, this)

        messageView = findViewById(R.id.message)
        retryButton = findViewById<Button>(R.id.retry).apply {
            setOnClickListener { postEvent(RetryEvent) }
        }
    }

    fun setMessage(message: String?) {
        messageView.text = message
    }

    override fun getEvents(): Observable<Event> {
        return eventHolder.events()
    }

    /**
     * Clicks and any outside caller feed the same subject, so subscribers cannot tell them apart.
     */
    override fun postEvent(event: Event) {
        eventHolder.relay.subject.onNext(event)
    }

    override fun getEventSubject(): Subject<Event> {
        return eventHolder.relay.subject
    }
}
