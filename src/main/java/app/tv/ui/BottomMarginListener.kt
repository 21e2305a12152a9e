/*
 * Keeps the TV title view just above a view whose layout changed. On TV devices the title's bottom
 * margin follows that view's height, and the overlays are laid out again on every layout change.
 */
package app.tv.ui

import android.view.View
import android.widget.FrameLayout
import com.milavan.tv.MainActivity

/** Подгоняет нижний отступ titleView под высоту изменившегося view и обновляет раскладку оверлеев. */
class BottomMarginListener(
    val activity: MainActivity,
    val base: FrameLayout.LayoutParams,
    val density: Float,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        if (activity.isTvDevice()) activity.titleView?.let { sub ->
            val lp = sub.layoutParams as FrameLayout.LayoutParams
            // The margin is the view's height plus the base margin plus a 4 dp gap. For example,
            // height 48 with base 16 and density 2 gives 48+16+8=72.
            val m = bottom - top + base.bottomMargin + (4 * density).toInt()
            // The layout params are reassigned only when the margin actually differs, so equal
            // values request no relayout.
            if (lp.bottomMargin != m) {
                lp.bottomMargin = m; sub.layoutParams = lp
            }
        }
        activity.relayoutOverlays()
    }
}
