package co.teltarex.co.net

object ApiCallQueue {

    private val calls: MutableList<() -> Unit> = mutableListOf()

    @Synchronized
    fun add(call: () -> Unit) {
        calls.add(call)
    }

    /**
     * Runs the calls queued at the start in insertion order, then removes them from the queue.
     * Calls added while running stay queued. If a call throws, nothing
     * is cleared, including calls that already ran.
     */
    fun retry() {
        val snapshot = synchronized(this) { calls.toList() }
        for (call in snapshot) {
            call()
        }
        synchronized(this) { snapshot.forEach { calls.remove(it) } }
    }
}
