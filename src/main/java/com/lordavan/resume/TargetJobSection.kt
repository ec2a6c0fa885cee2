/*
 * Renders the target-job part of the form inside a caller's column: a section label, a field label
 * and a multi-line text field. The field shows the job post read through MainActivity.readJobPost
 * and sends each edit to MainActivity.writeJobPost on the same state holder.
 */
package com.lordavan.resume

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TargetJobSection(
    private val activity: MainActivity,
    private val jobPostState: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * with(column) makes the caller's ColumnScope the receiver, so the label, spacers and field
     * stack vertically in that column.
     */
    @Composable override fun invoke(column: ColumnScope) { with(column) {
    SectionLabel("Target job")
    Spacer(Modifier.height(Space.md))
    activity.FieldLabel("Job post or title + company")
    Spacer(Modifier.height(6.dp))
    val jobPost = MainActivity.readJobPost(jobPostState)
    // Setter is remembered once so the field keeps the same callback across recompositions.
    val onJobPostChange = remember { { it: String -> MainActivity.writeJobPost(jobPostState, it) } }
    activity.AppTextField(
        jobPost,
        onJobPostChange,
        "Paste the full job description, or e.g. \"Senior Product Manager at Acme — fintech, remote\"",
        4, 12,
    )
    }}
}
