/*
 * Holds an overlay's bounds, Rect.Zero by default, and four optional callbacks that are all null
 * unless passed in.
 */
package app.overlay

import androidx.compose.ui.geometry.Rect

class OverlayConfig (
    private var rect: Rect = Rect.Zero,
    private var onOpen: (() -> Unit)? = null,
    private var onClose: (() -> Unit)? = null,
    private var onDismiss: (() -> Unit)? = null,
    private var onAction: (() -> Unit)? = null
)
