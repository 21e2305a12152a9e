/*
 * Builds a rounded, card-styled dialog in code, with an optional reaction picture or emoji on top,
 * then a title, a caption, rows of buttons and any other views, all stacked in one vertical
 * container. Callers append views in the order they should appear, then call showDialog once.
 * showDialog turns off clipping through the tree, wraps the container in a scroll view with a
 * drawn scroll indicator, and sizes the window. On TV devices buttons get a focus highlight,
 * close/cancel buttons are left out of rows, and focus is moved into the content after showing.
 * The extension functions read density and dp from the same instance.
 */
package app.tv.ui

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.milavan.tv.R
import androidx.core.content.res.ResourcesCompat
import kotlin.jvm.internal.Ref

/**
 * Each instance owns one Dialog and one container, and showDialog puts that container into a new
 * scroll view, so an instance is shown only once.
 */
class EmojiDialog(ctx: Context) {

    val context: Context = ctx
    @JvmField
    val dialog: Dialog = Dialog(ctx)
    /**
     * Pixels per dp. For example, at 2.0, dp(18) gives 36 px.
     */
    val density: Float = ctx.resources.displayMetrics.density

    @JvmField
    val container: LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        val metrics = ctx.resources.displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        
        // This check reads only the UI mode type, not the leanback feature that isTelevision also
        // checks. A wide phone screen gets tighter padding (18/12 dp instead of 22/22 dp) to save
        // height.
        if (screenWidth > screenHeight && (ctx.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION) {
            setPadding(dp(18), dp(12), dp(18), dp(10))
        } else {
            setPadding(dp(22), dp(22), dp(22), dp(18))
        }
        
        background = GradientDrawable().apply {
            setColor(AppUtils.cardColor)
            // The corner radius is a float in px, so it is scaled without the Int truncation done
            // by dp().
            cornerRadius = 22 * density
            setStroke(dp(1), AppUtils.lineColor)
        }
    }

    init {
        // Must run before any content is set, so it is placed in init.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Truncates toward zero. At density 1.5, dp(13) = 19.5, which becomes 19.
     */
    fun dp(value: Int): Int = (value * density).toInt()

    /**
     * True if the current UI mode is television or the device has the leanback feature. Any
     * exception while asking the system counts as not a TV.
     */
    val isTelevision: Boolean = try {
        val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
        ctx.packageManager.hasSystemFeature("android.software.leanback")
    } catch (_: Exception) { false }

    var focusTarget: View? = null

    fun dismissDialog() {
        // Exceptions from dismiss are swallowed, so calling this on a dialog that is not showing
        // has no visible effect.
        try { dialog.dismiss() } catch (_: Exception) {}
    }

    // Альбомная ориентация не на ТВ
    fun isLandscapeMode(): Boolean {
        // Read again on every call, so the result follows the current display metrics, not the
        // ones from construction time.
        val metrics = context.resources.displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        return screenWidth > screenHeight && !isTelevision
    }

    // ─── Программное создание UI элементов ───

    fun createLabel(text: String): TextView {
        // Only returns the view. The caller decides where to add it.
        return TextView(context).apply {
            this.text = text
            textSize = 14f
            setTextColor(AppUtils.textColor)
            gravity = Gravity.CENTER
        }
    }

    /**
     * Returns the button without adding it. It is meant to be passed to addButtonRow, which wraps
     * it and gives it a size.
     */
    fun createButton(text: String, isPrimary: Boolean, onClick: () -> Unit): TextView {
        return TextView(context).apply {
            this.text = text
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(if (isPrimary) AppUtils.onAccentColor else AppUtils.textColor)

            // The font is loaded once and cached in AppUtils. If the resource is missing, the
            // platform bold typeface is used.
            var boldFont = AppUtils.boldFont
            if (boldFont == null) {
                boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold) ?: Typeface.DEFAULT_BOLD
                AppUtils.boldFont = boldFont
            }
            typeface = boldFont

            background = GradientDrawable().apply {
                cornerRadius = 14 * density
                if (isPrimary) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    colors = intArrayOf(AppUtils.accentColor, AppUtils.accentAltColor)
                } else {
                    setColor(AppUtils.cardAltColor)
                }
            }

            isClickable = true
            isFocusable = true

            // The "main" tag marks primary buttons so findClickableView(onlyMain = true) can pick
            // them.
            if (isPrimary) tag = "main"
            setOnClickListener { onClick() }

            // TV focus highlight — scale up + accent border on Smart TV remotes
            if (isTelevision) {
                // On TV this branch replaces the accent gradient and accent text color set above,
                // so primary and secondary buttons look the same until focused.
                val focusRadius = 14 * density
                val focusBackground = GradientDrawable().apply {
                    cornerRadius = focusRadius
                    setColor(AppUtils.cardAltColor)
                }
                background = focusBackground

                setTextColor(AppUtils.textColor)
                // Keeps a touch from only focusing the button, so a tap still fires the click.
                isFocusableInTouchMode = false
                onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        // The focused state is shown with a 4 px accent stroke, a 6% scale-up and
                        // elevation. The scaled view can draw past its parent only because
                        // fixClipping turns off clipping up the tree.
                        focusBackground.setStroke(4, AppUtils.accentColor)
                        focusBackground.setColor(AppUtils.cardAltColor)
                        background = focusBackground
                        setTextColor(AppUtils.textColor)
                        scaleX = 1.06f
                        scaleY = 1.06f
                        translationZ = 6f
                    } else {
                        focusBackground.setStroke(4, Color.TRANSPARENT)
                        focusBackground.setColor(AppUtils.cardAltColor)
                        background = focusBackground
                        setTextColor(AppUtils.textColor)
                        scaleX = 1f
                        scaleY = 1f
                        translationZ = 0f
                    }
                }
            }
        }
    }

    fun createReactionIcon(emoji: String) {
        // Each emoji maps to a set of picture names. Any other emoji uses the full set of eight.
        val iconPool = when (emoji) {
            "⚠" -> listOf("worry", "question", "surprise", "angry")
            "⏰" -> listOf("happy", "wink", "cool", "think")
            "☾" -> listOf("sleepy")
            "⬇" -> listOf("happy", "laugh", "cool", "wink")
            "⏪" -> listOf("think", "wink", "cool")
            "🔋" -> listOf("question", "worry", "think")
            "\uD83D\uDCFA" -> listOf("cool", "wink", "bandit", "happy")
            "\u23FB" -> listOf("worry", "question", "surprise", "angry")
            else -> listOf("question", "surprise", "happy", "wink", "think", "cool", "bandit", "laugh")
        }

        // A uniformly random name is chosen on each call, so the same emoji can show a different
        // picture each time.
        val pngName = "rc_" + iconPool.random()
        // The lookup returns 0 when no drawable has that name. That case falls through to the
        // text-emoji circle below.
        val resId = context.resources.getIdentifier(pngName, "drawable", context.packageName)

        if (resId != 0) {
            val imgView = ImageView(context).apply {
                setImageResource(resId)
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(AppUtils.cardAltColor)
                    setStroke(dp(3), AppUtils.accentColor)
                }
                // Clips the picture to the oval background, so CENTER_CROP fills a circle instead
                // of a square.
                clipToOutline = true
                outlineProvider = ViewOutlineProvider.BACKGROUND
            }
            // The picture is 52 dp in landscape (not TV) and 84 dp otherwise, for example 104 or
            // 168 px at density 2.
            val size = if (isLandscapeMode()) 52 else 84
            container.addView(imgView, LinearLayout.LayoutParams(dp(size), dp(size)).apply {
                bottomMargin = dp(if (isLandscapeMode()) 6 else 12)
            })
        } else {
            val emojiView = TextView(context).apply {
                text = emoji
                textSize = 26f
                setTextColor(AppUtils.onAccentColor)
                gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    colors = intArrayOf(AppUtils.accentColor, AppUtils.accentAltColor)
                }
            }
            // The fallback circle is smaller than the picture (40/56 dp), with the emoji drawn as
            // 26sp text on the accent gradient.
            val fallbackSize = if (isLandscapeMode()) 40 else 56
            container.addView(emojiView, LinearLayout.LayoutParams(dp(fallbackSize), dp(fallbackSize)).apply {
                bottomMargin = dp(if (isLandscapeMode()) 6 else 12)
            })
        }
    }

    fun addTitle(text: String) {
        container.addView(TextView(context).apply {
            this.text = text
            textSize = 19f
            setTextColor(AppUtils.textColor)
            gravity = Gravity.CENTER

            // Uses the same cached bold font as createButton.
            var boldFont = AppUtils.boldFont
            if (boldFont == null) {
                boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold) ?: Typeface.DEFAULT_BOLD
                AppUtils.boldFont = boldFont
            }
            typeface = boldFont
        })
    }

    fun addCaption(text: String) {
        // An empty caption adds nothing, so callers can pass "" safely.
        if (text.isNotEmpty()) {
            container.addView(TextView(context).apply {
                this.text = text
                textSize = 14f
                setTextColor(AppUtils.muteColor)
                gravity = Gravity.CENTER

                var regularFont = AppUtils.regularFont
                if (regularFont == null) {
                    regularFont = ResourcesCompat.getFont(context, R.font.roboto_regular) ?: Typeface.DEFAULT
                    AppUtils.regularFont = regularFont
                }
                typeface = regularFont

                // Only top padding is added, to separate the caption from the title above it.
                setPadding(0, dp(6), 0, 0)
            })
        }
    }

    fun addButtonRow(vararg buttons: TextView) {
        // На Smart TV дропаем кнопки закрытия/отмены
        val filteredButtons = if (isTelevision) {
            val dropNames = listOf("Закрыть", "Отмена")
            // Labels are compared after trimming, so " Отмена " is dropped as well. All other
            // buttons keep their order.
            buttons.filter { btn -> !dropNames.contains(btn.text.toString().trim()) }.toTypedArray()
        } else {
            buttons
        }

        // If every button was dropped, no empty row or margin is added.
        if (filteredButtons.isEmpty()) return

        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // Turning off clipping lets a focused button's 1.06 scale show outside the row.
            clipChildren = false
            clipToPadding = false
            setPadding(0, dp(8), 0, dp(8))
        }

        filteredButtons.forEachIndexed { index, btn ->
            row.addView(wrapButton(btn), LinearLayout.LayoutParams(0, dp(48), 1f).apply {
                if (index > 0) marginStart = dp(13)
            })
        }

        // -1/-2 mean match_parent width and wrap_content height.
        container.addView(row, LinearLayout.LayoutParams(-1, -2).apply {
            topMargin = dp(10)
        })
    }

    /**
     * The weights 0.035 + 0.93 + 0.035 add up to 1. The button takes 93% of its slot, leaving room
     * on each side for the scaled focus highlight.
     */
    fun wrapButton(v: TextView): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        clipChildren = false
        clipToPadding = false
        addView(View(context), LinearLayout.LayoutParams(0, -1, 0.035f))
        addView(v, LinearLayout.LayoutParams(0, -1, 0.93f))
        addView(View(context), LinearLayout.LayoutParams(0, -1, 0.035f))
    }

    /**
     * Walks the tree and turns off clipping, so scaled or raised children can draw outside their
     * parents. Scroll views are handled differently: each one is moved into a clipping FrameLayout
     * at the same index with the same layout params. A scroll view passed in directly, or any
     * non-ViewGroup, is left unchanged.
     */
    fun fixClipping(view: View) {
        if (view is ScrollView || view is HorizontalScrollView) return
        if (view !is ViewGroup) return

        view.clipChildren = false
        view.clipToPadding = false

        var i = 0
        while (i < view.childCount) {
            val child = view.getChildAt(i)

            if (child is ScrollView || child is HorizontalScrollView) {
                val lp = child.layoutParams
                // The scroll view is removed first because a view can have only one parent. The
                // clipper is then inserted at index i, so the order of siblings stays the same.
                view.removeViewAt(i)

                val clipper = FrameLayout(context).apply {
                    clipChildren = true
                    clipToPadding = true
                    addView(child, FrameLayout.LayoutParams(-1, -1))
                }
                view.addView(clipper, i, lp)

                (child as ViewGroup).clipChildren = false
                child.clipToPadding = false
                for (j in 0 until child.childCount) {
                    val inner = child.getChildAt(j)
                    if (inner is ScrollView || inner is HorizontalScrollView) {
                        fixClipping(child)
                    } else {
                        disableClipRecursive(inner)
                    }
                }
            } else {
                fixClipping(child)
            }
            // The clipper now sits at index i, so moving to i + 1 does not visit it again.
            i++
        }
    }

    // Рекурсивно отключает clipChildren и clipToPadding
    fun disableClipRecursive(view: View) {
        // Views that are not groups hold no clip flags to change, so the recursion stops there.
        if (view is ViewGroup) {
            view.clipChildren = false
            view.clipToPadding = false
            for (i in 0 until view.childCount) {
                disableClipRecursive(view.getChildAt(i))
            }
        }
    }
}

fun EmojiDialog.addFullWidthView(view: View) {
    // Appended after the existing children, at full width and wrap-content height.
    container.addView(view, LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ))
}

/**
 * Draws a checkbox-like square from the current value in holder: an accent fill with a check mark
 * when true, and a transparent square with a 2 dp muted border when false. The value is read only
 * once, so this must be called again after the value changes.
 */
fun TextView.styleOptionView(holder: Ref.BooleanRef, dialog: EmojiDialog) {
    text = if (holder.element) "✓" else ""
    setTextColor(AppUtils.onAccentColor)
    background = GradientDrawable().apply {
        cornerRadius = 7 * dialog.density
        if (holder.element) {
            setColor(AppUtils.accentColor)
        } else {
            setColor(Color.TRANSPARENT)
            setStroke(dialog.dp(2), AppUtils.muteColor)
        }
    }
}

/**
 * The stroke is added only for modal use. It is 3 dp wide and uses a fixed color, not a theme
 * color.
 */
fun LinearLayout.applyRoundedBackground(radius: Float, dialog: EmojiDialog, isModal: Boolean) {
    background = GradientDrawable().apply {
        cornerRadius = radius
        setColor(AppUtils.cardAltColor)
        if (isModal) {
            val borderColor = 0xFFFFA23C.toInt()
            setStroke(dialog.dp(3), borderColor)
        }
    }
}

/**
 * Depth-first search that returns the first focusable, visible and clickable view that is not a
 * group. ViewGroups themselves are never returned. With onlyMain, only views tagged "main" count.
 * Returns null if nothing matches.
 */
fun View.findClickableView(onlyMain: Boolean): View? {
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val found = getChildAt(i).findClickableView(onlyMain)
            if (found != null) return found
        }
    } else {
        if (isFocusable && visibility == View.VISIBLE && isClickable) {
            if (!onlyMain || tag == "main") return this
        }
    }
    return null
}
fun EmojiDialog.showDialog(widthDp: Int = 340, isCancelable: Boolean = true) {
    // Runs before the container is put into the scroll view, so the new scroll view and its
    // wrapper are not part of this pass.
    fixClipping(container)

    val ctx = context
    val res = ctx.resources

    // A system dimen id of 0 means the resource is absent, and the bar height is then taken as 0.
    val statusBarId = res.getIdentifier("status_bar_height", "dimen", "android")
    val statusBar = if (statusBarId > 0) res.getDimensionPixelSize(statusBarId) else 0

    val navBarId = res.getIdentifier("navigation_bar_height", "dimen", "android")
    val navBar = if (navBarId > 0) res.getDimensionPixelSize(navBarId) else 0

    // For example, a 1920 px screen with bars of 48 and 96 px at density 2 gives 1920 - 48 - 96 -
    // 72 = 1704 px.
    val maxContentHeight = res.displayMetrics.heightPixels - statusBar - navBar - dp(18) * 2

    val minimalContentHeight = dp(240)
    var scrollHeight = maxContentHeight

    // The height is never allowed below 240 dp, even if the screen leaves less room after the
    // bars.
    if (scrollHeight < minimalContentHeight) {
        scrollHeight = minimalContentHeight
    }

    // Built with the height computed above. The container is added here, and this throws if it
    // already has a parent, for example after a second showDialog call.
    val scrollView = LimitedScrollView(ctx, scrollHeight).apply {
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        isFillViewport = false
        clipChildren = false
        clipToPadding = false
        addView(container, ViewGroup.LayoutParams(-1, -2))
    }

    val wrapper = FrameLayout(context).apply {
        addView(scrollView, FrameLayout.LayoutParams(-1, -2))
    }

    val trackWidth = dp(5)
    val trackMargin = dp(18)

    val customTrack = View(context).apply {
        background = GradientDrawable().apply {
            cornerRadius = trackWidth / 2f
            // Keeps the RGB of textColor and sets its alpha to 0x1F, giving a faint track in the
            // text color.
            setColor(AppUtils.textColor and 0x00FFFFFF or 0x1F000000)
        }
        visibility = View.GONE
    }

    val customThumb = View(context).apply {
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
            AppUtils.accentColor, AppUtils.accentAltColor
        )).apply { cornerRadius = trackWidth / 2f }
        visibility = View.GONE
    }

    // Starts 1 px high and hidden. updateScrollIndicator sets the real height once layout is
    // known.
    wrapper.addView(customTrack, FrameLayout.LayoutParams(trackWidth, 1, Gravity.END or Gravity.TOP).apply {
        topMargin = trackMargin
        rightMargin = dp(7)
    })

    wrapper.addView(customThumb, FrameLayout.LayoutParams(trackWidth, dp(40), Gravity.END or Gravity.TOP).apply {
        topMargin = trackMargin
        rightMargin = dp(7)
    })

    fun updateScrollIndicator() {
        val content = scrollView.getChildAt(0) ?: return
        val scrollViewHeight = scrollView.height
        val contentHeight = content.height

        // The indicator is hidden before layout, and also when content is at most 2 px taller than
        // the viewport.
        if (scrollViewHeight <= 0 || contentHeight <= scrollViewHeight + 2) {
            customTrack.visibility = View.GONE
            customThumb.visibility = View.GONE
            return
        }

        customTrack.visibility = View.VISIBLE
        customThumb.visibility = View.VISIBLE

        val trackAreaHeight = scrollViewHeight - trackMargin * 2
        // Example: viewport 1000, content 2500, trackMargin 36 gives track 928 and thumb 928 ×
        // 1000 / 2500 = 371 (at least 80 px and at most 928). With maxScroll 1500 and scrollY 750,
        // translation = 557 × 750 / 1500 = 278.5.
        val proportionalThumbHeight = (trackAreaHeight.toFloat() * scrollViewHeight / contentHeight).toInt()
        val thumbHeight = proportionalThumbHeight.coerceAtLeast(dp(40)).coerceAtMost(trackAreaHeight)

        val maxScroll = contentHeight - scrollViewHeight
        val currentScroll = scrollView.scrollY
        val translation = (trackAreaHeight - thumbHeight).toFloat() * currentScroll / maxScroll

        // requestLayout is called only when a height actually changes, so calls from the global
        // layout listener settle instead of causing more layouts.
        if (customTrack.layoutParams.height != trackAreaHeight) {
            customTrack.layoutParams.height = trackAreaHeight
            customTrack.requestLayout()
        }
        if (customThumb.layoutParams.height != thumbHeight) {
            customThumb.layoutParams.height = thumbHeight
            customThumb.requestLayout()
        }

        customThumb.translationY = translation
    }

    // Runs on every scroll and after every layout pass, so the thumb follows both scrolling and
    // changes in content size.
    scrollView.setOnScrollChangeListener { _, _, _, _, _ -> updateScrollIndicator() }
    scrollView.viewTreeObserver.addOnGlobalLayoutListener {
        updateScrollIndicator()
    }

    if (!isTelevision) {
        // Off TV, the card background moves to the wrapper, and outline clipping cuts both the
        // scroll content and the indicator to the rounded corners.
        wrapper.background = container.background
        container.background = null
        wrapper.outlineProvider = ViewOutlineProvider.BACKGROUND
        wrapper.clipToOutline = true
    }

    dialog.setContentView(wrapper)
    dialog.setCancelable(isCancelable)

    dialog.window?.apply {
        // A transparent window background leaves only the view's own rounded card visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val screenWidth = ctx.resources.displayMetrics.widthPixels
        // Width is widthDp in dp, capped at 90% of screen width. For example, 340 dp at density 2
        // is 680 px, which is capped to 648 on a 720 px screen.
        setLayout(dp(widthDp).coerceAtMost((screenWidth * 0.9f).toInt()), -2)
        setDimAmount(AppUtils.dimAmount)
    }

    dialog.show()

    // Применение размера окна
    dialog.window?.apply {
        // The same size is applied again after show(), together with center gravity.
        val screenWidth = ctx.resources.displayMetrics.widthPixels
        setLayout(dp(widthDp).coerceAtMost((screenWidth * 0.9f).toInt()), -2)
        setGravity(Gravity.CENTER)
    }
    
    if (isTelevision) {
        // Posting delays the focus request until after the shown dialog has been laid out.
        container.post {
            container.requestFocus()
        }
    }
}
