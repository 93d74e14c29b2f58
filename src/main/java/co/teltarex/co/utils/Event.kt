/*
 * Keeps a list of handlers and calls each one in the order it was added, each time the event is
 * invoked with a value.
 */
package co.teltarex.co.utils

class Event<T> {
    private val handlers = ArrayList<Event<T>.(T) -> Unit>()

    operator fun plusAssign(handler: Event<T>.(T) -> Unit) {
        handlers.add(handler)
    }

    operator fun invoke(value: T) {
        for (handler in handlers)
            handler(this, value)
    }

    fun clear() {
        handlers.clear()
    }

}
