/*
 * Detects whether the keyboard is shown or hidden by comparing the root view's height with the
 * window's visible frame on each global layout pass. It calls the callback only when that inferred
 * state changes.
 */
package com.galridex.reader.activity

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import app.keyboard.KeyboardStateCallback

class KeyboardVisibilityListener(
    private val view: View,
    private val listener: KeyboardStateCallback
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val visibleFrame = Rect()
    private var keyboardVisible = false
    private val baseHeightDp = 100
    /**
     * This is a 148 dp threshold, converted to pixels on every layout pass using the view's
     * display density.
     */
    private val thresholdDp = baseHeightDp + 48

    override fun onGlobalLayout() {
        val thresholdPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            thresholdDp.toFloat(),
            view.resources.displayMetrics
        ).toInt()

        view.getWindowVisibleDisplayFrame(visibleFrame)
        // Example: at density 2.0 the threshold is 296 px. A 2000 px root with a 1200 px visible
        // frame gives a difference of 800, which counts as the keyboard being shown. Any
        // difference below the threshold counts as hidden.
        val heightViewDiff = view.rootView.height - visibleFrame.height()

        // Keyboard counts as visible once it takes at least thresholdPx
        val isKeyboardVisible = heightViewDiff >= thresholdPx

        // keyboardVisible starts false, so the first callback fires when the keyboard is first
        // detected. Repeated layouts in the same state are ignored.
        if (isKeyboardVisible != keyboardVisible) {
            keyboardVisible = isKeyboardVisible
            listener.onKeyboardStateChanged(keyboardVisible)
        }
    }
}
