// Stand-in for the circular timer view of the "ticker" library (ticker.views.com.ticker.widgets.circular.timer), which no registry here serves: only the members this app calls.
package ticker.views.com.ticker.widgets.circular.timer.callbacks

/** Told when a CircularView's countdown reaches zero or is stopped early. */
interface CircularViewCallback {
    fun onTimerFinish()

    fun onTimerCancelled()
}
