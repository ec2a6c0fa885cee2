package com.lordavan.resume

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import aiservice.AiServiceStub
import com.google.android.gms.ads.AdView
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The app's jobs, driven through its screen with the AI service stand-in running. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class AppTest {
    /**
     * The rule launches MainActivity before each test, so the screen is already composed when a
     * test body runs.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var server: com.sun.net.httpserver.HttpServer
    private val resumeLine = "Candidate for: Senior Engineer at Acme"

    @Before fun startService() { server = AiServiceStub.start() }
    @After fun stopService() = server.stop(0)

    /**
     * Substring match, true when at least one semantics node contains the text.
     */
    private fun exists(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls for up to 10 seconds, since the result appears some time after the click, then lets
     * the composition settle.
     */
    private fun waitFor(text: String) {
        rule.waitUntil(10_000) { exists(text) }
        rule.waitForIdle()
    }
    private fun click(text: String, substring: Boolean = false) {
        // Scrolls the node into view first, because buttons can lie below the visible part of the
        // screen.
        rule.onNodeWithText(text, substring).performScrollTo().performClick()
        rule.waitForIdle()
    }
    /**
     * field indexes the editable nodes in screen order: the tests use 0 for the name, 1 for the
     * background and 2 for the target job. Waiting for "Your background" makes sure those fields
     * exist.
     */
    private fun type(field: Int, text: String) {
        waitFor("Your background")
        rule.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
    }
    private fun generateResume() {
        // Stray spaces and a trailing newline let the tests check that the app trims input before
        // saving it and before building the prompt.
        type(0, "  Jordan Rivera "); type(1, " Built payment APIs in Kotlin\n"); type(2, "Senior Engineer at Acme")
        click("Generate Resume")
        waitFor(resumeLine)
    }
    /**
     * Takes the next activity the app started, checks that it is a chooser, and returns the intent
     * it wraps. It throws if nothing was started or the chooser carries no intent.
     */
    private fun startedIntent() = shadowOf(rule.activity).nextStartedActivity.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
        .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    /**
     * Counts AdViews by recursing through every ViewGroup's children. For example, a decor view
     * holding one banner anywhere below it gives 1.
     */
    private fun adViews(view: View): Int = (if (view is AdView) 1 else 0) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).sumOf { adViews(group.getChildAt(it)) } } ?: 0)

    /**
     * " Built payment APIs in Kotlin\n" must be stored as "Built payment APIs in Kotlin". The name
     * field must still read "Jordan Rivera" after the activity is recreated.
     */
    @Test fun generatesResumeAndKeepsTrimmedBackground() {
        generateResume()
        assertTrue(exists("Your resume") && exists("- Built payment APIs in Kotlin"))
        val prefs = rule.activity.getSharedPreferences("resume_prefs", 0)
        assertEquals("Jordan Rivera", prefs.getString("name", null))
        assertEquals("Built payment APIs in Kotlin", prefs.getString("background", null))
        rule.activityRule.scenario.recreate()
        waitFor("Your background")
        rule.onAllNodes(hasSetTextAction())[0].assert(hasText("Jordan Rivera"))
    }

    /**
     * Switching to cover letter hides the resume. Switching back shows the earlier resume again
     * without generating anew.
     */
    @Test fun coverLetterKeepsEachModesResult() {
        generateResume()
        click("Cover letter")
        click("Generate Cover Letter")
        waitFor("Your cover letter")
        assertTrue(exists("Sincerely,\nJordan Rivera") && !exists(resumeLine))
        click("Resume")
        assertTrue(exists("Your resume") && exists(resumeLine))
    }

    /**
     * The checks run in order: with everything blank, the missing background is reported first.
     * With only a background, the missing job is reported. In neither case is anything saved.
     */
    @Test fun blankInputsToastAndSendNothing() {
        click("Generate Resume")
        assertEquals("Add your background first", ShadowToast.getTextOfLatestToast())
        type(1, "Built payment APIs")
        click("Generate Resume")
        assertEquals("Paste the target job first", ShadowToast.getTextOfLatestToast())
        assertTrue(exists("No output yet") && exists("Generate Resume"))
        assertNull(rule.activity.getSharedPreferences("resume_prefs", 0).getString("background", null))
    }

    @Test fun unreachableServiceShowsErrorAndRetries() {
        server.stop(0)
        type(1, "Built payment APIs"); type(2, "Senior Engineer at Acme")
        click("Generate Resume")
        waitFor("Something went wrong")
        assertTrue(exists("Connection refused"))
        server = AiServiceStub.start()
        click("Try again")
        waitFor(resumeLine)
    }

    @Test fun copyPutsResultOnClipboard() {
        generateResume()
        click("Copy")
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertTrue(clip.startsWith("Jordan Rivera\n\nSUMMARY\n$resumeLine"))
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test fun shareSendsResultText() {
        generateResume()
        click("Share")
        val send = startedIntent()
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(resumeLine))
    }

    /**
     * Fake MediaStore provider. insert records the values and returns the same uri, or returns
     * null when noRow is set. openFile hands back a temp file so the test can read what the app
     * wrote.
     */
    class Downloads : ContentProvider() {
        val file: File = File.createTempFile("download", ".txt")
        var values: ContentValues? = null
        var noRow = false
        override fun insert(uri: Uri, values: ContentValues?) = if (noRow) null else uri.also { this.values = values }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Expects a display name like Resume_123.txt, the Download/AIResume relative path, and the
     * resume text in the written file.
     */
    @Test fun saveTxtWritesToDownloads() {
        val downloads = Robolectric.setupContentProvider(Downloads::class.java, MediaStore.AUTHORITY)
        generateResume()
        click("Save .txt")
        assertEquals("Saved to Downloads → AIResume", ShadowToast.getTextOfLatestToast())
        assertTrue(downloads.values!!.getAsString(MediaStore.Downloads.DISPLAY_NAME).matches(Regex("Resume_\\d+\\.txt")))
        assertEquals("Download/AIResume", downloads.values!!.getAsString(MediaStore.Downloads.RELATIVE_PATH))
        assertTrue(downloads.file.readText().contains(resumeLine))
    }

    /**
     * When insert yields no row, the app writes the text under cacheDir/shared and shares it
     * through its FileProvider with read permission granted.
     */
    @Test fun saveTxtWithoutRowSharesCachedFile() {
        Robolectric.setupContentProvider(Downloads::class.java, MediaStore.AUTHORITY).noRow = true
        generateResume()
        click("Save .txt")
        val send = startedIntent()
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.lordavan.resume.fileprovider", uri.authority)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // single() fails unless exactly one file was written there.
        val saved = File(rule.activity.cacheDir, "shared").listFiles()!!.single()
        assertTrue(saved.name.startsWith("Resume_") && saved.readText().contains(resumeLine))
    }

    /**
     * At start there is exactly one banner. Generating shows an interstitial dialog. Remove Ads
     * shows a rewarded dialog, whose reward this stub grants on show, so the toast is already up.
     * After that, the banner and the button are gone. Regenerate then opens no new dialog, so the
     * latest dialog is still the rewarded one.
     */
    @Test fun adsShowUntilRewardRemovesThem() {
        waitFor("Remove Ads")
        assertEquals(1, adViews(rule.activity.window.decorView))
        generateResume()
        val interstitial = ShadowDialog.getLatestDialog()
        assertTrue(interstitial.isShowing)
        interstitial.dismiss()
        click("Remove Ads", substring = true)
        assertEquals("Ads removed for this session", ShadowToast.getTextOfLatestToast())
        val rewarded = ShadowDialog.getLatestDialog()
        assertTrue(rewarded !== interstitial)
        rewarded.dismiss()
        assertFalse(exists("Remove Ads"))
        assertEquals(0, adViews(rule.activity.window.decorView))
        click("Regenerate")
        waitFor("Generate Resume")
        assertSame(rewarded, ShadowDialog.getLatestDialog())
    }

    /**
     * A FakeAppUpdateManager with no update lets the screen show. One reporting an immediate
     * update starts the immediate flow instead, and the screen's text never appears.
     */
    @Test fun updateGateStartsImmediateUpdateInsteadOfApp() {
        val noUpdate = FakeAppUpdateManager(rule.activity)
        rule.runOnUiThread { rule.activity.setContent { AppTheme { UpdateGate(noUpdate) { rule.activity.App() } } } }
        rule.waitForIdle()
        assertTrue(exists("Your background"))
        val update = FakeAppUpdateManager(rule.activity).apply { setUpdateAvailable(2, AppUpdateType.IMMEDIATE) }
        rule.runOnUiThread { rule.activity.setContent { AppTheme { UpdateGate(update) { rule.activity.App() } } } }
        rule.waitForIdle()
        assertTrue(update.isImmediateFlowVisible && !exists("Your background"))
    }
}
