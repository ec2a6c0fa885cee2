/*
 * Turns the activity, a coroutine scope and the screen's state holders into a no-argument callback
 * that starts generation. Invoking it passes every held value to MainActivity.generate.
 */
package com.lordavan.resume

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class GenerateAction(
    private val modeState: MutableState<MainActivity.Mode>,
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val backgroundState: MutableState<String>,
    private val jobPostState: MutableState<String>,
    private val nameState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val resumeState: MutableState<String?>,
    private val coverLetterState: MutableState<String?>,
    private val adsRemovedState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The mode is read when the callback runs, not when it is built, so the latest selection is
     * used.
     */
    override fun invoke() = MainActivity.generate(
        activity, scope, backgroundState, jobPostState, nameState,
        modeState, errorState, loadingState, resumeState, coverLetterState, adsRemovedState,
        MainActivity.readMode(modeState),
    )
}
