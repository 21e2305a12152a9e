/*
 * Keeps the activity's info view 22 dp above the observed view's bottom margin after each layout
 * change, then lets the activity update its own bottom margin.
 */
package app.tv.ui

import android.view.View
import android.widget.FrameLayout
import com.milavan.tv.MainActivity

internal class BottomMarginAdjuster(private val activity: MainActivity, private val density: Float) :
    View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        activity.infoView?.let { text ->
            val lp = text.layoutParams as FrameLayout.LayoutParams
            // With density 2.0 and a 40 px margin on v, the target is 40 + 44 = 84 px; both views
            // need FrameLayout params or the casts throw.
            val targetMargin = (v.layoutParams as FrameLayout.LayoutParams).bottomMargin + (22 * density).toInt()
            if (lp.bottomMargin != targetMargin) {
                lp.bottomMargin = targetMargin
                text.layoutParams = lp
            }
        }
        activity.updateBottomMargin()
    }
}
