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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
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
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * lazy because getSharedPreferences needs a Context, which the activity only has once it is
     * attached. Private mode limits the file to this app.
     */
    private val prefs by lazy { getSharedPreferences("resume_prefs", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preloading here gives interstitial and rewarded ads time to load before isReady is
        // checked after a generation or for the Remove Ads label.
        MobileAds.initialize(this) {}
        InterstitialController.preload(this)
        RewardedController.preload(this)

        setContent {
            AppTheme {
                App()
            }
        }
    }

    enum class Mode { Resume, CoverLetter }

    @Composable
    fun App() {
        val scope = rememberCoroutineScope()

        // Inputs (name and background are persisted)
        var name by remember { mutableStateOf(prefs.getString("name", "") ?: "") }
        // getString is nullable in its signature, hence the fallback to an empty string. Both
        // saved values are read once, when the state is first remembered.
        var background by remember { mutableStateOf(prefs.getString("background", "") ?: "") }
        var jobPost by remember { mutableStateOf("") }

        // Type + output
        var mode by remember { mutableStateOf(Mode.Resume) }
        var resume by remember { mutableStateOf<String?>(null) }
        var coverLetter by remember { mutableStateOf<String?>(null) }

        // Status
        var loading by remember { mutableStateOf(false) }
        var error by remember { mutableStateOf<String?>(null) }
        // Held only by remember, so it is never written to prefs and starts false whenever App is
        // composed afresh.
        var adsRemoved by remember { mutableStateOf(false) }

        // Trimmed values are stored, but the fields on screen keep what was typed. The trimmed
        // form is only loaded when App is next composed from scratch.
        fun persistBackground() {
            prefs.edit()
                .putString("name", name.trim())
                .putString("background", background.trim())
                .apply()
        }

        // Checks both inputs, saves name and background, then writes the reply into the slot for
        // target. Mode is switched to target before the request so the output area shows the mode
        // being written, and loading disables the button until the request finishes.
        fun generate(target: Mode) {
            // toast returns Unit, so returning it ends generate without a request. Nothing is
            // persisted while either field is blank.
            if (background.isBlank()) return toast("Add your background first")
            if (jobPost.isBlank()) return toast("Paste the target job first")
            persistBackground()
            mode = target
            error = null; loading = true
            scope.launch {
                runCatching {
                    val system = Prompts.systemFor(target)
                    val user = Prompts.userFor(name, background, jobPost, target)
                    val text = DeepseekClient.chat(system, user, temperature = 0.7)
                    if (target == Mode.Resume) resume = text else coverLetter = text
                }.onFailure { e ->
                    error = e.message ?: "Generation failed"
                }.onSuccess {
                    // An interstitial only follows a successful generation, and only when one has
                    // already loaded. A failed request never shows one.
                    if (!adsRemoved && InterstitialController.isReady()) {
                        InterstitialController.show(this@MainActivity) {}
                    }
                }
                // Runs after both the failure and success branches, so the button is enabled again
                // whatever the outcome.
                loading = false
            }
        }

        // Each mode keeps its own result, so switching the toggle swaps the shown text without a
        // new request.
        val content = (if (mode == Mode.Resume) resume else coverLetter)
        val canvas = Palette.canvas

        Scaffold(containerColor = canvas) { pad ->
            Column(
                modifier = Modifier
                    .padding(pad)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                GradientHero(
                    title = "A tailored resume & cover letter in one tap",
                    subtitle = "Paste a job post, get a version written for THAT role.",
                    chips = listOf("ATS-friendly", "Pay per export")
                )

                Column(modifier = Modifier.padding(Space.xl)) {

                    // ── Background input ──
                    SoftCard {
                        FieldLabel("Your background")
                        Spacer(Modifier.height(10.dp))
                        AppTextField(
                            name, { name = it },
                            placeholder = "Full name", minLines = 1, maxLines = 1
                        )
                        Spacer(Modifier.height(10.dp))
                        AppTextField(
                            background, { background = it },
                            placeholder = "Experience, education, skills, projects…",
                            minLines = 5, maxLines = 12
                        )
                    }

                    Spacer(Modifier.height(Space.lg))

                    // ── Job post ──
                    SoftCard {
                        FieldLabel("Target job post")
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "Paste the full job description — we tailor to this role.",
                            color = Palette.textMuted, fontSize = 12.sp
                        )
                        Spacer(Modifier.height(10.dp))
                        AppTextField(
                            jobPost, { jobPost = it },
                            placeholder = "Paste the job description here…",
                            minLines = 6, maxLines = 14
                        )
                    }

                    Spacer(Modifier.height(Space.xl))

                    // ── Type switcher ──
                    SegmentedToggle(selected = mode, onSelect = { mode = it })

                    Spacer(Modifier.height(Space.lg))

                    val label = if (mode == Mode.Resume) "Generate Resume" else "Generate Cover Letter"
                    val icon: ImageVector = if (mode == Mode.Resume) Icons.Filled.Description else Icons.Filled.Mail
                    PrimaryButton(
                        text = if (loading) "Writing…" else label,
                        onClick = { generate(mode) },
                        icon = icon,
                        gradient = true,
                        enabled = !loading
                    )

                    Spacer(Modifier.height(Space.xl))

                    // ── Output ──
                    when {
                        loading -> SoftCard { GeneratingCard(mode) }
                        // error is a delegated var, so the compiler cannot smart-cast it here. The
                        // elvis only keeps the argument non-null.
                        error != null -> SoftCard { ErrorCard(error ?: "") { generate(mode) } }
                        content != null -> ResultCard(
                            mode = mode,
                            content = content,
                            onCopy = { copyText(content) },
                            onShare = { shareText(content) },
                            onExport = { exportTxt(mode.name, content) },
                            onRegenerate = { generate(mode) }
                        )
                        else -> EmptyState()
                    }

                    if (!adsRemoved) {
                        Spacer(Modifier.height(Space.lg))
                        AdBanner()
                        Spacer(Modifier.height(Space.xs))
                        // Tapping sets the flag directly. The rewarded controller is only asked
                        // whether to add " (Sponsor)" to the label.
                        TextButton(onClick = { adsRemoved = true }, modifier = Modifier.fillMaxWidth()) {
                            Text("Remove Ads" + if (RewardedController.isReady()) " (Sponsor)" else "",
                                color = Palette.textFaint, fontSize = 11.sp)
                        }
                    }
                    Spacer(Modifier.height(Space.xxl))
                }
            }
        }
    }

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
                Spacer(Modifier.weight(1f))
                // length counts UTF-16 units, so it can exceed the visible character count, for
                // example with emoji.
                Text(
                    "${content.length} chars",
                    color = Palette.textFaint, fontSize = 11.sp
                )
            }
            Spacer(Modifier.height(4.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Palette.hairline)
            )
            Spacer(Modifier.height(12.dp))
            Text(content, color = Brand.ink, fontSize = 13.sp, lineHeight = 20.sp)
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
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
                Text("No output yet", color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                Text(
                    "Add your background and paste the job post, then tap Generate.",
                    color = Color.White.copy(alpha = 0.65f), fontSize = 12.sp, lineHeight = 18.sp
                )
            }
        }
    }

    @Composable
    fun SegmentedToggle(selected: Mode, onSelect: (Mode) -> Unit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(Color.White)
                .border(1.dp, Palette.hairline, RoundedCornerShape(14.dp))
                .padding(4.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // Equal weights split the row into two halves of the same width.
            SegPill("Resume", selected == Mode.Resume, Modifier.weight(1f)) { onSelect(Mode.Resume) }
            SegPill("Cover letter", selected == Mode.CoverLetter, Modifier.weight(1f)) { onSelect(Mode.CoverLetter) }
        }
    }

    @Composable
    private fun SegPill(text: String, active: Boolean, modifier: Modifier, onClick: () -> Unit) {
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
    private fun FieldLabel(text: String) =
        Text(text, color = Brand.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)

    @Composable
    private fun AppTextField(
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
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("AI Resume & Cover Letter", text))
        toast("Copied")
    }

    private fun shareText(text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // Sends the text itself. The .txt export sends a file URI through EXTRA_STREAM
            // instead.
            putExtra(Intent.EXTRA_TEXT, text)
        }
        startActivity(Intent.createChooser(send, "Share"))
    }

    private fun exportTxt(baseName: String, text: String) {
        // mode.name gives "Resume" or "CoverLetter", so a resume export looks like
        // Resume_123456789.txt. The millisecond suffix keeps repeated exports from sharing a name.
        val fileName = "${baseName}_${System.currentTimeMillis()}.txt"
        try {
            // From Android 10 the MediaStore Downloads collection accepts RELATIVE_PATH and needs
            // no storage permission. Older versions share a cached file instead of writing to
            // public storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                    put(MediaStore.Downloads.MIME_TYPE, "text/plain")
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/AIResume")
                }
                // If the insert yields no row, the text is offered through the share sheet rather
                // than dropped.
                val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: return shareTxtFile(fileName, text)
                contentResolver.openOutputStream(uri)?.use {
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

    private fun shareTxtFile(fileName: String, text: String) {
        // This folder must fall under a cache path declared for the FileProvider, and the
        // authority below must match the provider's manifest entry, or getUriForFile throws.
        // mkdirs does nothing when the folder already exists.
        val dir = File(cacheDir, "shared").apply { mkdirs() }
        val file = File(dir, fileName).apply { writeText(text) }
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the chosen app read the content URI, which it could not open otherwise.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(share, "Export .txt"))
    }

    /**
     * Returns Unit, which lets generate write return toast(...) as an early exit.
     */
    private fun toast(msg: String) =
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
