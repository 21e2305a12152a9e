/*
 * Fetches the update package into target with blocking I/O in invoke and posts all UI work through
 * runOnUiThread. A file already at target whose SHA-256 matches is reused. Otherwise the body is
 * streamed into a .part sibling, renamed into place and hashed again. Progress goes to
 * LoadingTask, success hands off to DeferredTask, and each failure path posts an ID_TOAST
 * ActionTask that closes the dialog, then clears AppUtils.updateInProgress.
 */
package app.tv.ui

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class UpdateDownloader(private val target: File, private val expectedHash: String, private val downloadUrl: String, private val expectedSize: Long, private val progressBar: ProgressBar, private val progressText: TextView, private val activity: Activity, private val dialog: Dialog) : () -> Unit {

    override fun invoke() {
        try {
            // An empty expectedHash turns off both the reuse check and the final verification, so
            // the file is downloaded every time and never rejected for its content.
            val alreadyValid = target.exists() && expectedHash.isNotEmpty() &&
                 AppUtils.sha256OfFile(target).equals(expectedHash, ignoreCase = true)
            if (!alreadyValid) {
                target.delete()
                // Streaming into .part means target only ever holds a completely written file.
                val part = File(target.path + ".part")
                val conn = (URL(downloadUrl).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15000; readTimeout = 30000; instanceFollowRedirects = true
                }
                // The server's Content-Length wins; expectedSize is used when the header is
                // absent, which reports -1.
                val total = if (conn.contentLengthLong > 0) conn.contentLengthLong else expectedSize
                conn.inputStream.use { input ->
                    FileOutputStream(part).use { output ->
                        val buf = ByteArray(32 * 1024); var got = 0L; var lastPct = -1; var lastUiTs = 0L
                        while (true) {
                            val r = input.read(buf); if (r <= 0) break
                            output.write(buf, 0, r); got += r
                            // For example, 5 MiB received of 20 MiB gives 25. coerceIn caps the
                            // value at 100 if more bytes arrive than expected, and an unknown
                            // total shows 0 throughout.
                            val pct = if (total > 0) ((got * 100) / total).toInt().coerceIn(0, 100) else 0
                            val now = System.currentTimeMillis()
                            // Progress updates are throttled to changed percentages at most every
                            // 80 ms, so a fast stream does not flood the main thread.
                            if (pct != lastPct && now - lastUiTs > 80) {
                                lastPct = pct; lastUiTs = now
                                try { activity.runOnUiThread { LoadingTask(progressBar, pct, progressText).invoke() } } catch (ignored: Exception) {}
                            }
                        }
                    }
                }
                if (!part.renameTo(target)) {
                    try { activity.runOnUiThread(ActionTask(dialog, activity, "Не удалось сохранить обновление", ActionTask.ID_TOAST)) } catch (ignored: Exception) {}
                    AppUtils.updateInProgress = false; return
                }
                if (expectedHash.isNotEmpty() && !AppUtils.sha256OfFile(target).equals(expectedHash, ignoreCase = true)) {
                    target.delete()
                    try { activity.runOnUiThread(ActionTask(dialog, activity, "Файл обновления повреждён, попробуйте ещё раз", ActionTask.ID_TOAST)) } catch (ignored: Exception) {}
                    AppUtils.updateInProgress = false; return
                }
            }
            // Reached both after a fresh verified download and when the existing file was already
            // valid.
            try { activity.runOnUiThread { DeferredTask(progressText, progressBar, dialog, activity, target, 0).invoke() } } catch (ignored: Exception) {}
        } catch (e: Exception) {
            // The message falls back to the exception's class name when it has none.
            try { activity.runOnUiThread(ActionTask(dialog, activity, "Не удалось скачать обновление: " + (e.message ?: e.javaClass.simpleName), ActionTask.ID_TOAST)) } catch (ignored: Exception) {}
            AppUtils.updateInProgress = false
        }
    }
}
