/*
 * Wraps composable content in Material 3's default MaterialTheme, adding no colors or typography.
 */
package com.normevo.findpeace.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun FindPeaceWatchFaceTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
