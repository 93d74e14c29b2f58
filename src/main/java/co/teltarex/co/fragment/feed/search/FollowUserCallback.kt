package co.teltarex.co.fragment.feed.search

/**
 * The callback to call when a user follow request has completed.
 */
private class FollowUserCallback(val onDone: () -> Unit) : (Boolean) -> Unit {
    /**
     * Ignores the success flag: onDone runs after success and failure alike.
     */
    override fun invoke(p1: Boolean) = onDone()
}
