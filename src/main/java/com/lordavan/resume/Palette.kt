/*
 * Defines shared Compose colors for the canvas, surfaces, muted and faint text, hairlines, and
 * success and error states, each state with a soft companion.
 */
package com.lordavan.resume

import androidx.compose.ui.graphics.Color

object Palette {
    val canvas = Color(0xFFF3F5F8)
    val surface = Color(0xFFFFFFFF)
    val textMuted = Color(0xFF6B7A8D)
    val textFaint = Color(0xFF9AA7B5)
    val success = Color(0xFF1E9E5A)
    val successSoft = Color(0xFFE7F6EE)
    val error = Color(0xFFE0524C)
    val errorSoft = Color(0xFFFBECEB)
    val hairline = Color(0xFFE7EBF0)
}
