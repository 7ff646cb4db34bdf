/*
 * Holds the size, gravity, dim and cancel settings that BaseDialogFragment applies.
 */
package app.dialog

class WindowParams(
    var width: Int,
    var height: Int,
    var cancelable: Boolean,
    var canceledOnTouchOutside: Boolean,
    var gravity: Int,
    var dimAmount: Float
)
