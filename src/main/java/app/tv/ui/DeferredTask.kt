/*
 * Runs one of two deferred jobs, chosen by caseIndex, from untyped arguments whose meaning depends
 * on the case. Case 0 finishes an update. It updates the progress, closes the dialog, passes the
 * downloaded APK to the system installer through a content URI, and clears the update flag
 * whatever the outcome. Every other case downloads a JSON array and keeps only the requested keys
 * of each object. It then delivers an ok or error envelope to the page through a JavaScript
 * callback, keyed by the request id.
 */
package app.tv.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.milavan.tv.MainActivity
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/** Запуск установки скачанного APK (случай 0) и загрузка JSON с отбором полей для веб-страницы (прочие случаи). */
class DeferredTask(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val fourthArg: Any?,
    val fifthArg: Any?,
    val caseIndex: Int,
) : () -> Any {
    override fun invoke(): Any = when (caseIndex) {
        0 -> {
            // Case 0 takes its arguments in this order: progress text, progress bar, dialog,
            // activity, APK file. These are views, so this case must run on the thread that owns
            // them.
            val progressText = firstArg as TextView
            val progressBar = secondArg as ProgressBar
            val dialog = thirdArg as Dialog
            val ctx = fourthArg as Activity
            val apk = fifthArg as File
            progressText.text = "Запуск установки…"
            progressBar.progress = 100
            dialog.dismiss()
            // content-URI файла по самому длинному подходящему корню провайдера
            val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", apk)
            val install = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI. NEW_TASK allows the
                // start from this context.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                ctx.startActivity(install)
            } catch (e: Exception) {
                Toast.makeText(
                    ctx,
                    "Не удалось запустить установку",
                    Toast.LENGTH_SHORT
                ).show()
            }
            // The flag is reset after the launch attempt, whether or not the installer started.
            AppUtils.updateInProgress = false
            Unit
        }
        else -> {
            // In the other case the arguments are, in order: URL, JSON array of key names,
            // activity, request id, user agent.
            val url = firstArg as String
            val keysJson = secondArg as String
            val activity = thirdArg as MainActivity
            val id = fourthArg as String
            val userAgent = fifthArg as String
            val res = runCatching {
                val c = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000; readTimeout = 120_000; instanceFollowRedirects = true
                    // An empty user agent falls back to a fixed default string.
                    setRequestProperty("User-Agent", userAgent.ifEmpty { "KalishaTV/0.1" })
                }
                // Disconnects even if reading fails. Any exception here or in parsing ends up in
                // getOrElse.
                val text = try { c.inputStream.bufferedReader().use { it.readText() } } finally { c.disconnect() }
                val fields = JSONArray(keysJson).let { a -> (0 until a.length()).map { a.getString(it) } }
                val outArr = JSONArray(text)
                val arr = JSONArray()
                for (i in 0 until outArr.length()) {
                    // Entries that are not objects are skipped, and missing keys are left out. For
                    // example, keys [id,name] applied to {id:1,extra:2} give {id:1}.
                    val o = outArr.optJSONObject(i) ?: continue
                    val m = JSONObject()
                    fields.forEach { if (o.has(it)) m.put(it, o.get(it)) }
                    arr.put(m)
                }
                JSONObject().put("ok", true).put("data", arr)
            }.getOrElse { JSONObject().put("ok", false).put("error", "${it.javaClass.simpleName}: ${it.message ?: ""}") }
            // The id is quoted as a JS string literal and the result is embedded as an object
            // literal. Nothing happens if the page defines no onNativeFetch.
            activity.runWebScript("window.onNativeFetch&&onNativeFetch(${JSONObject.quote(id)}, $res)")
            Unit
        }
    }
}
