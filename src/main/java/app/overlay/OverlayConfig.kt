package app.overlay

import i0.h_2

/**
 * Every callback is optional and defaults to null.
 */
class OverlayConfig (
    private var rect: h_2 = h_2.a(),
    private var onOpen: (() -> Unit)? = null,
    private var onClose: (() -> Unit)? = null,
    private var onDismiss: (() -> Unit)? = null,
    private var onAction: (() -> Unit)? = null
)
