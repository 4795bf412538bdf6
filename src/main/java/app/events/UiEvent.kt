package app.events

/** Premium screen UI events: close the screen, or show a loaded state. */
object CloseScreen

class ShowEvent(val value: Any?)
