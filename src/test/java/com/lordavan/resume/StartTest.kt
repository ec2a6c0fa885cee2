/*
 * Starts the app as a launcher would and waits up to five seconds for the first screen. It then
 * checks the screen's key texts and saves the rendered screen as a PNG.
 */
package com.lordavan.resume

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import aiservice.AiServiceStub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches the app from its launcher intent, with the AI service stand-in running, and
 * writes the first screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1200dp-hdpi")
class StartTest {
    /**
     * An empty rule, so that ActivityScenario launches the activity from the launcher intent
     * instead of the rule launching it.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun startsOnTheFirstScreen() {
        AiServiceStub.start()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName))
        // assertExists throws until the node appears. runCatching turns that into the boolean that
        // waitUntil polls.
        rule.waitUntil(5_000) { runCatching { rule.onNodeWithText("Your background").assertExists() }.isSuccess }
        listOf(Brand.tagline, "Target job", "Generate Resume", "No output yet").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // NATIVE graphics mode lets captureToImage render real pixels. The relative path resolves
        // against the working directory, and opening it throws if the target folder does not
        // exist.
        File("target/start-screen.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
