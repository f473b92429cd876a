/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package app.mvi.state

interface UiEffect
