// Stand-in for LottieAlertDialog by labters (com.labters.lottiealertdialoglibrary), which no registry here serves: only the members this app calls.
package com.labters.lottiealertdialoglibrary

/** Called when a button of a [LottieAlertDialog] is tapped; the dialog stays open until dismissed. */
fun interface ClickListener {
    fun onClick(dialog: LottieAlertDialog)
}
