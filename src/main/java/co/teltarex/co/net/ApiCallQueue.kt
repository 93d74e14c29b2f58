package co.teltarex.co.net

object ApiCallQueue {

    private val calls: MutableList<() -> Unit> = mutableListOf()

    @Synchronized
    fun add(call: () -> Unit) {
        calls.add(call)
    }

    /**
     * Runs queued calls in insertion order, then clears the whole queue. If a call throws, nothing
     * is cleared, including calls that already ran.
     */
    fun retry() {
        for (call in calls) {
            call()
        }
        calls.clear()
    }
}
