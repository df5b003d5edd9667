// Stand-in for LottieAlertDialog by labters (com.labters.lottiealertdialoglibrary), which no registry here serves: only the members this app calls.
package com.labters.lottiealertdialoglibrary

/** What a [LottieAlertDialog] is about; it picks the dialog's sign and colour. */
enum class DialogTypes { TYPE_QUESTION, TYPE_WARNING, TYPE_SUCCESS }
