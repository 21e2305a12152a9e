package app.looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher as HandlerContext
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlerFactory {

  @Volatile
  private var _mainChoreographer: Choreographer? = null

  // Stays null when the main-thread handler could not be created.
  private val ORIGINAL_MAIN_HANDLER: HandlerContext? = runCatching {
    // runCatching keeps a handler creation failure from failing this object's initialization;
    // callers then see null.
    createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
  }.getOrNull()

  /**
   * Creates an asynchronous Handler for the given looper. On API 28+ Handler.createAsync is called
   * reflectively; on older releases the (Looper, Callback, boolean) constructor is used, and a plain
   * Handler is returned when that constructor is missing.
   */
  fun createMainHandler(looper: Looper): Handler {
    // Asynchronous handler messages are not held back by sync barriers. Any reflection failure on
    // this branch reaches the caller.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        .invoke(null, looper) as Handler
    }

    val constructor: Constructor<Handler> = try {
      Handler::class.java.getDeclaredConstructor(
        Looper::class.java,
        Handler.Callback::class.java,
        Boolean::class.javaPrimitiveType!!
      )
    } catch (e: NoSuchMethodException) {
      return Handler(looper)
    }
    // The null callback matches the plain constructor; true marks the handler asynchronous.
    return constructor.newInstance(looper, null, true)
  }
}
