package app.events

/** Premium screen UI events: close the screen, or show a loaded state; idle until the offers load. */
object CloseScreen

class ShowEvent(val value: Any?)

object IdleState
