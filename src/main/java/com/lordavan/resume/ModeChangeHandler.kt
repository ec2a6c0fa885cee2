/*
 * Adapts a mode state holder into a callback that stores each chosen mode through
 * MainActivity.writeMode.
 */
package com.lordavan.resume

import androidx.compose.runtime.MutableState

class ModeChangeHandler(
    private val modeState: MutableState<MainActivity.Mode>,
) : (MainActivity.Mode) -> Unit {
    override fun invoke(mode: MainActivity.Mode) = MainActivity.writeMode(modeState, mode)
}
