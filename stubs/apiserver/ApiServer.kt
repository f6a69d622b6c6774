// Stand-in for the app's API server, which is not part of this tree: a small HTTP server on the
// JDK's HttpServer that does the work of the three endpoints the app calls. Every answer is a JSON
// body {code, message, data}; code 200 is success.
//   POST /feedback  {content}  stores the feedback; empty content answers code 400 with a message.
//   POST /update    {version}  compares the version with the latest one and says whether to update.
//   GET  /token                issues a fresh access token to each caller.
// Run it with: mvn -q exec:java -Dexec.mainClass=apiserver.ApiServerKt -Dexec.args=8080
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.UUID

class ApiServer(private val latestVersion: Int = LATEST_VERSION) {
    private val gson = Gson()
    private var server: HttpServer? = null
    val feedbacks: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    val tokens: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/feedback") { exchange -> answer(exchange) { feedback(it) } }
        http.createContext("/update") { exchange -> answer(exchange) { update(it) } }
        http.createContext("/token") { exchange ->
            answer(exchange) { reply(200, "ok", UUID.randomUUID().toString().also { tokens.add(it) }) }
        }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
    }

    private fun feedback(body: JsonObject): Map<String, Any?> {
        val content = body.get("content")?.takeUnless { it.isJsonNull }?.asString
        if (content.isNullOrBlank()) {
            return reply(400, "feedback content is empty", null)
        }
        feedbacks.add(body)
        return reply(200, "ok", feedbacks.size.toString())
    }

    private fun update(body: JsonObject): Map<String, Any?> {
        val version = body.get("version")?.asInt ?: 0
        return reply(200, "ok", mapOf("isUpdate" to (version < latestVersion), "version" to latestVersion))
    }

    private fun reply(code: Int, message: String, data: Any?) = mapOf("code" to code, "message" to message, "data" to data)

    private fun answer(exchange: HttpExchange, handle: (JsonObject) -> Map<String, Any?>) {
        exchange.use {
            val text = it.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = gson.fromJson(text, JsonObject::class.java) ?: JsonObject()
            val bytes = gson.toJson(handle(body)).toByteArray()
            it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            it.sendResponseHeaders(200, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }

    companion object {
        const val LATEST_VERSION = 2
    }
}

fun main(args: Array<String>) {
    val port = ApiServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("API server stand-in on http://localhost:$port/")
}
