/*
 * Renders the background part of a form inside a caller's column: a section label, a name field,
 * an about-you field and a faint note under it. Each field shows text read from its state holder
 * through a MainActivity read helper. Each edit goes back through the matching write helper on the
 * same holder.
 */
package com.lordavan.resume

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class BackgroundFieldsSection(
    private val activity: MainActivity,
    private val nameState: MutableState<String>,
    private val backgroundState: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * with(column) makes the caller's ColumnScope the receiver, so these children stack vertically
     * in that column.
     */
    @Composable override fun invoke(column: ColumnScope) { with(column) {
    SectionLabel("Your background")
    Spacer(Modifier.height(Space.md))
    activity.FieldLabel("Full name")
    Spacer(Modifier.height(6.dp))
    val name = MainActivity.readName(nameState)
    // Setter is remembered once so the field keeps the same callback across recompositions.
    val onNameChange = remember { { it: String -> MainActivity.writeName(nameState, it) } }
    activity.AppTextField(name, onNameChange, "e.g. Jordan Rivera", 1, 1)

    Spacer(Modifier.height(Space.md))
    activity.FieldLabel("About you")
    Spacer(Modifier.height(6.dp))
    val background = MainActivity.readBackground(backgroundState)
    // remember has no keys, so this lambda keeps writing to the backgroundState captured on first
    // composition even if a later composition passes a different holder.
    val onBackgroundChange = remember { { it: String -> MainActivity.writeBackground(backgroundState, it) } }
    activity.AppTextField(
        background,
        onBackgroundChange,
        "Current role, years of experience, key skills, notable achievements, education…",
        5, 12,
    )
    Spacer(Modifier.height(6.dp))
    Text(
        "Saved on this device so you never retype it.",
        color = Palette.textFaint, fontSize = 11.5.sp, lineHeight = 16.sp,
    )
    }}
}
