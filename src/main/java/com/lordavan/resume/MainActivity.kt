/*
 * Hosts a Compose screen that turns a user's name, background and a pasted job post into a resume
 * or cover letter through AiClient, then lets the user copy, share or save the result as a .txt
 * file. onCreate starts the mobile ads SDK and preloads the interstitial and rewarded ads before
 * any content is set. All screen state lives in MutableState holders created in App and handed to
 * the action objects and to the companion's generate. generate checks the inputs, saves name and
 * background to private shared preferences, and writes the result or error back into those holders
 * from a coroutine, which makes App recompose and pick a card to show. Export writes into
 * MediaStore Downloads on Android 10 and later, and otherwise shares a cache file through
 * FileProvider.
 */
package com.lordavan.resume

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.lordavan.resume.ads.AdBanner
import com.lordavan.resume.ads.InterstitialController
import com.lordavan.resume.ads.RewardedController
import com.google.android.gms.ads.MobileAds
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Opened lazily, so the preferences are only fetched on first use, once the activity has a
     * context; generate writes "name" and "background" here and App reads them back as initial
     * field values.
     */
    private val prefs by lazy { getSharedPreferences("resume_prefs", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so the ad SDK is already initializing and both ad types are
        // already loading by the time the first frame can ask them whether they are ready.
        MobileAds.initialize(this) {}
        InterstitialController.preload(this)
        RewardedController.preload(this)

        setContent {
            AppTheme {
                UpdateGateContent(this)
            }
        }
    }

    /**
     * mode.name is used as the file name prefix in exportTxt, so renaming a constant changes
     * exported file names (for example "CoverLetter_<millis>.txt").
     */
    enum class Mode { Resume, CoverLetter }

    companion object {
        /**
         * These helpers only get or set the value of the holder passed in; they keep no state of
         * their own.
         */
        fun readName(state: MutableState<String>) = state.value
        fun writeName(state: MutableState<String>, value: String) { state.value = value }
        fun readBackground(state: MutableState<String>) = state.value
        fun writeBackground(state: MutableState<String>, value: String) { state.value = value }
        fun readJobPost(state: MutableState<String>) = state.value
        fun writeJobPost(state: MutableState<String>, value: String) { state.value = value }
        fun readMode(state: MutableState<Mode>) = state.value
        fun writeMode(state: MutableState<Mode>, value: Mode) { state.value = value }
        fun writeAdsRemoved(state: MutableState<Boolean>, value: Boolean) { state.value = value }

        /**
         * Every holder is shared with App, so each write below triggers recomposition. target is
         * the document type to produce, which may differ from the current modeState value, and
         * generate switches the mode to it.
         */
        fun generate(
            activity: MainActivity,
            scope: CoroutineScope,
            backgroundState: MutableState<String>,
            jobPostState: MutableState<String>,
            nameState: MutableState<String>,
            modeState: MutableState<Mode>,
            errorState: MutableState<String?>,
            loadingState: MutableState<Boolean>,
            resumeState: MutableState<String?>,
            coverLetterState: MutableState<String?>,
            adsRemovedState: MutableState<Boolean>,
            target: Mode,
        ) {
            // Delegated locals read or write the holder's value on each access, so
            // persistBackground and the coroutine see the value current at the moment they run,
            // not a copy.
            val name by nameState
            val background by backgroundState
            val jobPost by jobPostState
            var mode by modeState
            var resume by resumeState
            var coverLetter by coverLetterState
            var loading by loadingState
            var error by errorState
            val adsRemoved by adsRemovedState

            // Trims only the saved copies. The text in the fields stays as typed.
            fun persistBackground() {
                activity.prefs.edit()
                    .putString("name", name.trim())
                    .putString("background", background.trim())
                    .apply()
            }

            // Inputs are checked in order and the first blank one wins, so with both empty the
            // user only sees the background hint. Nothing is saved and no state changes. toast
            // returns Unit, which lets it serve as the return value.
            if (background.isBlank()) return activity.toast("Add your background first")
            if (jobPost.isBlank()) return activity.toast("Paste the target job first")
            // Saving happens before the request, so the background is kept even when generation
            // later fails.
            persistBackground()
            // Switching mode first makes App show the loading card and, later, the output for
            // target. Clearing error here stops a stale error from outranking the loading card.
            mode = target
            error = null; loading = true
            // The coroutine runs in the composition's scope, so it is cancelled if that
            // composition leaves.
            scope.launch {
                runCatching {
                    val text = AiClient.generate(buildPrompt(target, name, background, jobPost))
                    // Only the slot for target is replaced. For example, generating a cover letter
                    // leaves an earlier resume in resumeState for when the user switches back.
                    if (target == Mode.Resume) resume = text else coverLetter = text
                }.onFailure { e ->
                    error = e.message ?: "Generation failed"
                }.onSuccess {
                    // The interstitial is tried only after a success, only while ads are not
                    // removed, and only if one has finished loading; otherwise the result is
                    // simply shown.
                    if (!adsRemoved && InterstitialController.isReady()) {
                        InterstitialController.show(activity) {}
                    }
                }
                // Runs after both the failure and the success branch, so the button is re-enabled
                // whatever the outcome.
                loading = false
            }
        }
    }

    /**
     * Builds the single screen. All state is created here with remember and passed by holder, not
     * by value, so the action objects and generate can write back into it.
     */
    @Composable
    fun App() {
        val scope = rememberCoroutineScope()

        // Inputs (name and background are persisted)
        val nameState = remember { mutableStateOf(prefs.getString("name", "") ?: "") }
        // getString can return null, so the elvis makes the field start as an empty string. The
        // preference is read only on first composition because it sits inside remember.
        val backgroundState = remember { mutableStateOf(prefs.getString("background", "") ?: "") }
        val jobPostState = remember { mutableStateOf("") }

        // Type + output
        val modeState = remember { mutableStateOf(Mode.Resume) }
        val resumeState = remember { mutableStateOf<String?>(null) }
        val coverLetterState = remember { mutableStateOf<String?>(null) }

        // Status
        val loadingState = remember { mutableStateOf(false) }
        val errorState = remember { mutableStateOf<String?>(null) }
        // Not read from preferences, so ads are shown again whenever this state is recreated. Only
        // ShowRewardedAdAction receives this holder here.
        val adsRemovedState = remember { mutableStateOf(false) }
        // Reading the holders through these delegates subscribes App to them, so any write from
        // generate or an action recomposes the screen.
        val mode by modeState
        val resume by resumeState
        val coverLetter by coverLetterState
        val loading by loadingState
        val error by errorState
        val adsRemoved by adsRemovedState
        // Both actions receive the same eleven holders in the same order and are passed where a ()
        // -> Unit click handler is expected. They are rebuilt on every recomposition.
        val generateAction = GenerateAction(
            modeState, this, scope, backgroundState, jobPostState, nameState,
            errorState, loadingState, resumeState, coverLetterState, adsRemovedState,
        )
        val regenerateAction = RegenerateAction(
            modeState, this, scope, backgroundState, jobPostState, nameState,
            errorState, loadingState, resumeState, coverLetterState, adsRemovedState,
        )

        // Picks the output for the selected mode; it is null until that mode has been generated.
        // For example, after generating a resume and tapping "Cover letter", content is null and
        // EmptyState shows, while the resume is kept.
        val content = (if (mode == Mode.Resume) resume else coverLetter)

        Scaffold(containerColor = Palette.canvas) { pad ->
            Column(
                modifier = Modifier
                    .padding(pad)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                GradientHero(
                    title = Brand.tagline,
                    subtitle = "Paste a job post, get a version written for THAT role.",
                    chips = listOf("ATS-friendly", "Pay per export")
                )

                // Each section object is constructed and then invoked with the card's ColumnScope
                // as its argument, so its fields lay out inside that card's column.
                Column(modifier = Modifier.padding(Space.xl)) {

                    // ── Background input ──
                    SoftCard { BackgroundFieldsSection(this@MainActivity, nameState, backgroundState)(this) }

                    Spacer(Modifier.height(Space.lg))

                    // ── Job post ──
                    SoftCard { TargetJobSection(this@MainActivity, jobPostState)(this) }

                    Spacer(Modifier.height(Space.xl))

                    // ── Type switcher ──
                    SegmentedToggle(selected = mode, onSelect = ModeChangeHandler(modeState))

                    Spacer(Modifier.height(Space.lg))

                    val label = if (mode == Mode.Resume) "Generate Resume" else "Generate Cover Letter"
                    val icon: ImageVector = if (mode == Mode.Resume) Icons.Filled.Description else Icons.Filled.Mail
                    // Passing !loading both greys the button and disables its click, which blocks
                    // a second request while one is running.
                    PrimaryButton(
                        text = if (loading) "Writing…" else label,
                        onClick = generateAction,
                        icon = icon,
                        gradient = true,
                        enabled = !loading
                    )

                    Spacer(Modifier.height(Space.xl))

                    // ── Output ──
                    when {
                        // Order decides precedence: loading beats error, and error beats an
                        // existing result. A failed attempt therefore hides the previous output
                        // until a later run clears error.
                        loading -> SoftCard { GeneratingCard(mode) }
                        // error is a delegated property, so Kotlin cannot smart-cast it after the
                        // null check; the elvis satisfies the type without changing the shown
                        // text.
                        error != null -> SoftCard { ErrorCard(error ?: "", regenerateAction) }
                        // content is a plain local val, so the null check smart-casts it and the
                        // lambdas below capture a non-null String.
                        content != null -> ResultCard(
                            mode = mode,
                            content = content,
                            onCopy = { copyText(content) },
                            onShare = { shareText(content) },
                            onExport = { exportTxt(mode.name, content) },
                            onRegenerate = regenerateAction
                        )
                        else -> EmptyState()
                    }

                    if (!adsRemoved) {
                        Spacer(Modifier.height(Space.lg))
                        AdBanner()
                        Spacer(Modifier.height(Space.xs))
                        // Tapping shows the rewarded ad; only its earned reward removes ads. The
                        // rewarded controller is also asked whether to add " (Sponsor)" to the label.
                        TextButton(onClick = ShowRewardedAdAction(this@MainActivity, adsRemovedState), modifier = Modifier.fillMaxWidth()) {
                            Text("Remove Ads" + if (RewardedController.isReady()) " (Sponsor)" else "",
                                color = Palette.textFaint, fontSize = 11.sp)
                        }
                    }
                    Spacer(Modifier.height(Space.xxl))
                }
            }
        }
    }

    /**
     * Shows a finished document with a header row, a divider and four action chips. The callbacks
     * come from App and are bound to the current content.
     */
    @Composable
    fun ResultCard(
        mode: Mode,
        content: String,
        onCopy: () -> Unit,
        onShare: () -> Unit,
        onExport: () -> Unit,
        onRegenerate: () -> Unit
    ) {
        SoftCard {
            val title = if (mode == Mode.Resume) "Your resume" else "Your cover letter"
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = Brand.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The weighted spacer takes all spare width, pushing the length label to the right
                // edge. The count is String.length, meaning UTF-16 units, not words.
                Spacer(Modifier.weight(1f))
                Text(
                    "${content.length} chars",
                    color = Palette.textFaint, fontSize = 11.sp
                )
            }
            Spacer(Modifier.height(Space.xs))
            // A 1 dp tall full-width box with a background serves as the hairline divider between
            // header and body.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Palette.hairline)
            )
            Spacer(Modifier.height(Space.md))
            Text(content, color = Brand.ink, fontSize = 13.sp, lineHeight = 20.sp)
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
                OutlineChip("Copy", Icons.Filled.ContentCopy, onCopy)
                OutlineChip("Share", Icons.Filled.Share, onShare)
                OutlineChip("Save .txt", Icons.Filled.Download, onExport)
                OutlineChip("Regenerate", Icons.Filled.Refresh, onRegenerate)
            }
        }
    }

    @Composable
    fun EmptyState() {
        SoftCard {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                Text("No output yet", color = Brand.ink, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                Text(
                    "Add your background and paste the job post, then tap Generate.",
                    color = Palette.textMuted, fontSize = 12.sp, lineHeight = 18.sp
                )
            }
        }
    }

    /**
     * Both pills get weight 1f, so they split the width equally whatever their label lengths. The
     * selected look comes only from comparing selected to each constant.
     */
    @Composable
    fun SegmentedToggle(selected: Mode, onSelect: (Mode) -> Unit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(Color.White)
                .border(1.dp, Palette.hairline, RoundedCornerShape(14.dp))
                .padding(Space.xs),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            SegPill("Resume", selected == Mode.Resume, Modifier.weight(1f)) { onSelect(Mode.Resume) }
            SegPill("Cover letter", selected == Mode.CoverLetter, Modifier.weight(1f)) { onSelect(Mode.CoverLetter) }
        }
    }

    @Composable
    private fun SegPill(text: String, active: Boolean, modifier: Modifier, onClick: () -> Unit) {
        // clip comes before background and clickable, so both the fill and the press ripple follow
        // the rounded corners.
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (active) Brand.ink else Color.Transparent)
                .clickable(onClick = onClick)
                .padding(vertical = 11.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text,
                color = if (active) Color.White else Palette.textMuted,
                fontSize = 14.sp,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium
            )
        }
    }

    @Composable
    fun GradientHero(title: String, subtitle: String, chips: List<String>) {
        // The vertical gradient runs from Brand.ink at the top to Brand.inkSoft at the bottom,
        // behind the title, subtitle and chips.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Brand.ink, Brand.inkSoft)))
                .padding(horizontal = Space.xl, vertical = Space.xxl)
        ) {
            Text(title, color = Color.White, fontSize = 24.sp, lineHeight = 30.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(Space.sm))
            Text(subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, lineHeight = 20.sp)
            Spacer(Modifier.height(Space.lg))
            Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
                chips.forEach {
                    Text(
                        it,
                        color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Color.White.copy(alpha = 0.15f))
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    )
                }
            }
        }
    }

    @Composable
    fun SoftCard(content: @Composable ColumnScope.() -> Unit) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Palette.surface)
                .border(1.dp, Palette.hairline, RoundedCornerShape(18.dp))
                .padding(Space.lg),
            content = content
        )
    }

    @Composable
    fun PrimaryButton(text: String, onClick: () -> Unit, icon: ImageVector, gradient: Boolean, enabled: Boolean) {
        // A disabled state overrides gradient. Two identical colours make a solid brush, so every
        // case can go through the same background(Brush) call.
        val fill = when {
            !enabled -> Brush.horizontalGradient(listOf(Palette.textFaint, Palette.textFaint))
            gradient -> Brush.horizontalGradient(listOf(Brand.accent, Brand.ink))
            else -> Brush.horizontalGradient(listOf(Brand.ink, Brand.ink))
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(fill)
                .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
                .padding(vertical = 15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(Space.sm))
            Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }

    /**
     * Emits two texts and a spacer without its own layout, so it relies on the caller's column,
     * here SoftCard, to stack them.
     */
    @Composable
    fun GeneratingCard(mode: Mode) {
        Text(
            if (mode == Mode.Resume) "Writing your resume…" else "Writing your cover letter…",
            color = Brand.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        Text("Tailoring it to the job post. This can take a moment.", color = Palette.textMuted, fontSize = 12.sp)
    }

    /**
     * The retry chip sits outside the tinted column and is stacked by the caller's column, so it
     * appears below the message box, not inside it.
     */
    @Composable
    fun ErrorCard(message: String, onRetry: () -> Unit) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Palette.errorSoft)
                .padding(Space.md)
        ) {
            Text("Something went wrong", color = Palette.error, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(Space.xs))
            Text(message, color = Brand.ink, fontSize = 12.sp, lineHeight = 18.sp)
        }
        Spacer(Modifier.height(Space.md))
        OutlineChip("Try again", Icons.Filled.Refresh, onRetry)
    }

    @Composable
    fun OutlineChip(label: String, icon: ImageVector, onClick: () -> Unit) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .border(1.dp, Palette.hairline, RoundedCornerShape(10.dp))
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = 7.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, contentDescription = null, tint = Brand.ink, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(3.dp))
            Text(label, color = Brand.ink, fontSize = 11.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
        }
    }

    /**
     * Shared label style for form fields, exposed as internal.
     */
    @Composable
    internal fun FieldLabel(text: String) =
        Text(text, color = Brand.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)

    /**
     * Multi-line outlined field: with singleLine false, the height grows from minLines up to
     * maxLines and then scrolls.
     */
    @Composable
    internal fun AppTextField(
        value: String,
        onValueChange: (String) -> Unit,
        placeholder: String,
        minLines: Int, maxLines: Int
    ) =
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = Brand.ink, fontSize = 14.sp, lineHeight = 20.sp
            ),
            placeholder = { Text(placeholder) },
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Brand.accent,
                unfocusedBorderColor = Palette.hairline,
                focusedContainerColor = Palette.canvas,
                unfocusedContainerColor = Palette.canvas,
                cursorColor = Brand.accent
            ),
            singleLine = false,
            minLines = minLines,
            maxLines = maxLines
        )

    // ── Actions ─────────────────────────────────────────────────────────────
    private fun copyText(text: String) {
        // The clip label is Brand.name. The copied text is the output exactly as shown.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(Brand.name, text))
        toast("Copied")
    }

    private fun shareText(text: String) {
        // Sends the text inline through EXTRA_TEXT, unlike shareTxtFile, which sends a file URI.
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        startActivity(Intent.createChooser(send, "Share"))
    }

    /**
     * The file name is mode name plus current epoch milliseconds, for example
     * "Resume_<millis>.txt", so repeated exports do not collide. Any exception, including from the
     * fallback share, ends in a toast with its message.
     */
    private fun exportTxt(baseName: String, text: String) {
        val fileName = "${baseName}_${System.currentTimeMillis()}.txt"
        try {
            // On Android 10 and later, MediaStore with RELATIVE_PATH places the file in
            // Downloads/AIResume. Older versions skip storage and go straight to the share sheet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                    put(MediaStore.Downloads.MIME_TYPE, "text/plain")
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/AIResume")
                }
                // When the insert returns no URI, the export falls back to sharing a cache file
                // instead of failing.
                val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: return shareTxtFile(fileName, text)
                contentResolver.openOutputStream(uri)?.use {
                    // Writes UTF-8 bytes; use closes the stream even if the write throws.
                    it.write(text.toByteArray(Charsets.UTF_8))
                }
                toast("Saved to Downloads → AIResume")
            } else {
                shareTxtFile(fileName, text)
            }
        } catch (e: Exception) {
            toast("Export failed: ${e.message}")
        }
    }

    /**
     * Writes into cacheDir/shared; mkdirs is harmless when the folder exists, and an existing file
     * with the same name is overwritten. getUriForFile throws if no FileProvider with this
     * authority covers that folder.
     */
    private fun shareTxtFile(fileName: String, text: String) {
        val dir = File(cacheDir, "shared").apply { mkdirs() }
        val file = File(dir, fileName).apply { writeText(text) }
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(share, "Export .txt"))
    }

    /**
     * Uses LENGTH_LONG and returns Unit, which lets generate use it as an early return value.
     */
    internal fun toast(msg: String) =
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
