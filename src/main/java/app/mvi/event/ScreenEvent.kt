/*
 * Marker type for events sent through EventSource; it declares no members.
 */
package app.mvi.event

interface ScreenEvent {
}
