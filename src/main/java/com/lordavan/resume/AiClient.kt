/*
 * Sends one prompt to a remote text-generation service as a JSON POST and returns the "text" field
 * of its JSON reply. The work runs on the IO dispatcher, so callers suspend instead of blocking,
 * and any non-2xx status is raised as an exception.
 */
package com.lordavan.resume

import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object AiClient {
    // Runs point it elsewhere with -Dresume.ai.endpoint=URL.
    private const val ENDPOINT = "https://tools.resume-service.example/appai/api/generate"
    private const val APP_KEY = "YOUR_APP_KEY"

    // Posts the prompt to the AI service on the IO dispatcher and returns the generated text.
    suspend fun generate(prompt: String, json: Boolean = false, system: String? = null): String =
        withContext(Dispatchers.IO) {
            // The system property is read on every call, so setting it redirects later requests
            // without a rebuild.
            val conn = (URL(System.getProperty("resume.ai.endpoint", ENDPOINT)).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 20_000
                // The read timeout (180 s) is nine times the connect timeout (20 s), which leaves
                // room for slow generation.
                readTimeout = 180_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("x-app-key", APP_KEY)
            }
            val body = JSONObject().apply {
                put("prompt", prompt)
                put("json", json)
                // When system is null the key is left out entirely rather than sent as a JSON
                // null.
                if (system != null) put("system", system)
            }
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits for the status, which then picks
            // the input stream for 200–299 and the error stream otherwise.
            val code = conn.responseCode
            val text = (if (code in 200..299) conn.inputStream else conn.errorStream)!!
                .bufferedReader(Charsets.UTF_8).use(BufferedReader::readText)
            // The body is read before throwing so that the server's error text ends up in the
            // message.
            if (code !in 200..299) throw RuntimeException("AI service error ($code): $text")
            JSONObject(text).optString("text")
        }
}
