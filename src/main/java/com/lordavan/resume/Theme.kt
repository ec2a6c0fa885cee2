package com.lordavan.resume

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The app's MaterialTheme: ink for primary content, the accent for highlights, on the light canvas.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = lightColorScheme(
        primary = Brand.ink,
        secondary = Brand.accent,
        background = Palette.canvas,
        onBackground = Brand.ink,
        surface = Palette.surface,
        onSurface = Brand.ink,
        error = Palette.error,
    ),
    content = content,
)

/**
 * Heading at the top of a card section.
 */
@Composable
fun SectionLabel(text: String) =
    Text(text, color = Brand.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
