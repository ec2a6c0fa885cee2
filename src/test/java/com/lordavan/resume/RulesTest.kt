/*
 * Checks AiClient against a throwaway local server, and checks buildPrompt's name lines for each
 * mode, as plain JUnit tests without Robolectric.
 */
package com.lordavan.resume

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that Generate rests on: AiClient's reply handling and the prompt for each mode. */
class RulesTest {
    /**
     * Serves one fixed status and body on an ephemeral port. It points resume.ai.endpoint there
     * while check runs and stops the server afterwards, even if check throws.
     */
    private fun reply(code: Int, body: String, check: () -> Unit) {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(code, body.length.toLong()); it.responseBody.use { out -> out.write(body.toByteArray()) } }
            start()
        }
        System.setProperty("resume.ai.endpoint", "http://127.0.0.1:${server.address.port}/")
        try { check() } finally { server.stop(0) }
    }

    @Test fun aiClientReplies() {
        // A 503 reply must become a RuntimeException whose message holds the status and the body.
        // A 200 reply of "{}" with no text field gives an empty string.
        reply(503, "busy") {
            val error = assertThrows(RuntimeException::class.java) { runBlocking { AiClient.generate("p") } }
            assertEquals("AI service error (503): busy", error.message)
        }
        reply(200, "{}") { assertEquals("", runBlocking { AiClient.generate("p") }) }
    }

    /**
     * A blank name such as " " drops the name line in every mode. Only the cover-letter prompt
     * also names the candidate in parentheses, and it ends with "candidate's name." when the name
     * is empty.
     */
    @Test fun promptNameLines() {
        for (mode in MainActivity.Mode.values()) {
            assertTrue(buildPrompt(mode, "Ana", "bg", "job").contains("described.\n\nThe candidate's name is Ana.\nCANDIDATE BACKGROUND:\nbg\n"))
            val unnamed = buildPrompt(mode, " ", "bg", "job")
            assertTrue(unnamed.contains("described.\n\nCANDIDATE BACKGROUND:\nbg\n") && !unnamed.contains("candidate's name is"))
        }
        assertTrue(buildPrompt(MainActivity.Mode.CoverLetter, "Ana", "bg", "job").contains("candidate's name (Ana).\n"))
        assertTrue(buildPrompt(MainActivity.Mode.CoverLetter, "", "bg", "job").contains("candidate's name.\n"))
        assertFalse(buildPrompt(MainActivity.Mode.Resume, "Ana", "bg", "job").contains("(Ana)"))
    }
}
