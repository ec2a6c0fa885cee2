// Stand-in for the AI service that AiClient posts to, which cannot be reached here: an HTTP server on
// 127.0.0.1 that writes its reply from the prompt it gets (the candidate's name, background and
// target job, laid out under the headings the prompt asks for, or as a letter). start() points
// AiClient at it through the resume.ai.endpoint setting.
package aiservice

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

object AiServiceStub {
    fun start(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/generate") { exchange ->
            val prompt = runCatching { JSONObject(exchange.requestBody.reader().readText()).optString("prompt") }
                .getOrDefault("")
            val (code, reply) = if (prompt.isBlank()) 400 to "request needs a prompt"
            else 200 to JSONObject().put("text", write(prompt)).toString()
            val bytes = reply.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
        System.setProperty("resume.ai.endpoint", "http://127.0.0.1:${address.port}/generate")
    }

    private fun section(prompt: String, heading: String, next: String) =
        prompt.substringAfter("$heading:\n", "").substringBefore("\n\n$next").trim()

    private fun write(prompt: String): String {
        val name = Regex("The candidate's name is (.*)\\.\n").find(prompt)?.groupValues?.get(1)?.trim()
        val background = section(prompt, "CANDIDATE BACKGROUND", "TARGET JOB:")
        val job = section(prompt, "TARGET JOB", "Requirements:")
        val bullets = background.lines().filter { it.isNotBlank() }.joinToString("\n") { "- ${it.trim()}" }
        if ("cover letter" in prompt) {
            return "Dear Hiring Manager,\n\nI am applying for: ${job.lines().first()}.\n\n" +
                "What I bring:\n$bullets\n\nI would welcome the chance to discuss the role.\n\n" +
                "Sincerely,\n${name ?: "The candidate"}"
        }
        val headings = Regex("headings: ([A-Z, ]+)\\.").find(prompt)?.groupValues?.get(1)?.split(", ").orEmpty()
        return (listOfNotNull(name) + headings.mapIndexed { i, heading ->
            heading + "\n" + if (i == 0) "Candidate for: $job" else bullets
        }).joinToString("\n\n")
    }
}
