/*
 * Holds the app's display name and tagline, plus four brand colors given as packed ARGB Compose
 * Color constants.
 */
package com.lordavan.resume

import androidx.compose.ui.graphics.Color

object Brand {
    const val name = "AI Resume & Cover Letter"
    const val tagline = "A tailored resume & cover letter in one tap"

    val ink = Color(0xFF0A2540)
    val inkSoft = Color(0xFF14385E)
    val accent = Color(0xFFF43F5E)
    val accentSoft = Color(0xFFFDE6EA)
}
