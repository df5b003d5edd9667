/*
 * Dialog button handler that opens a downloaded invoice in a PDF viewer: it rebuilds the file
 * path, turns it into a FileProvider content URI and starts an ACTION_VIEW intent with read
 * permission granted.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.fennotro.ecommerce.activity.OrderDetails
import com.fennotro.mykirana.R
import java.io.File

class PdfOpenClickListener(private val downloader: OrderDetails.DownloadTask.InvoiceDownloader) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        val targetPdf =
            Environment.getExternalStorageDirectory().absolutePath + "/" + downloader.owner.context.getResources()
                .getString(R.string.app_name) + "/" + downloader.owner.fileName
        // targetPdf is the external storage root, then the app_name string, then the owner's
        // fileName; for example, app_name Shop and fileName inv.pdf give <root>/Shop/inv.pdf.
        val file = File(targetPdf)
        val pdfUri = FileProvider.getUriForFile(
            downloader.owner.context, "com.fennotro.mykirana.fileprovider", file
        )
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(pdfUri, "application/pdf")
        // Assigning flags replaces any earlier ones, and the read grant added next lets the viewer
        // open the content URI.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            downloader.owner.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                downloader.owner.context,
                R.string.no_application_available_to_view_pdf,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
