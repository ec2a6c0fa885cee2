package com.lordavan.resume

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Same wiring as GenerateAction. Both pass the same arguments to MainActivity.generate, so a
 * change to its parameters must be made in both.
 */
class RegenerateAction(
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
     * The mode is read at invocation, so generate receives the latest selection held in modeState.
     */
    override fun invoke() = MainActivity.generate(
        activity, scope, backgroundState, jobPostState, nameState,
        modeState, errorState, loadingState, resumeState, coverLetterState, adsRemovedState,
        MainActivity.readMode(modeState),
    )
}
