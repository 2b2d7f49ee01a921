package app.keyboard

/**
 * Told when the soft keyboard shows or hides.
 */
interface KeyboardStateCallback {
    fun onKeyboardStateChanged(visible: Boolean)
}
