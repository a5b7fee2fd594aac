// Stand-in for the Syrivan backend, used by the tests and for running the app here; not the real server.
// This file: the HTTP server, the router, request/response helpers, the multipart parser and main().
package com.syrivan.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class SyrivanBackend(port: Int = 0, seedFile: File = File("stubs/backend/seed.json")) {
    private val requestedPort = port
    private val store = Store(JSONObject(seedFile.readText(Charsets.UTF_8)))
    private val router = Router()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port (valid after start). */
    var port: Int = port
        private set

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        registerPlatformAndAuthRoutes(router, store)
        registerAdsRoutes(router, store)
        registerChatRoutes(router, store)
        registerPaymentRoutes(router, store)
        registerSupportAndAdminRoutes(router, store)
    }

    fun start(): SyrivanBackend {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        val ex = Executors.newCachedThreadPool()
        s.executor = ex
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = ex
        port = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val body = ex.requestBody.readBytes()
            val call = Call(ex, store, body)
            val (route, params) = router.match(call.method, call.path)
            call.params = params
            if (call.path.startsWith("/admin/") && !ex.remoteAddress.address.isLoopbackAddress) {
                throw HttpError(403, "دسترسی مدیریتی فقط از همین دستگاه ممکن است")
            }
            synchronized(store) { route.handler(call) }
        } catch (e: HttpError) {
            val o = obj("success" to false, "message" to e.message)
            e.extra?.keys()?.forEach { k -> o.put(k, e.extra.get(k)) }
            Resp.json(e.status, o)
        } catch (e: Exception) {
            Resp.json(500, obj("success" to false, "message" to "خطای داخلی سرور: ${e.message ?: e.javaClass.simpleName}"))
        }
        try {
            ex.responseHeaders.set("Content-Type", resp.type)
            ex.sendResponseHeaders(resp.status, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
            if (resp.bytes.isNotEmpty()) ex.responseBody.use { it.write(resp.bytes) }
        } finally {
            ex.close()
        }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val backend = SyrivanBackend(port).start()
    println("Syrivan stand-in backend listening on ${backend.baseUrl}")
    Thread.currentThread().join()
}

// ---------------------------------------------------------------- requests and responses

class HttpError(val status: Int, override val message: String, val extra: JSONObject? = null) : RuntimeException(message)

class Resp(val status: Int, val bytes: ByteArray, val type: String = JSON_TYPE) {
    companion object {
        const val JSON_TYPE = "application/json; charset=utf-8"
        fun json(status: Int, o: JSONObject) = Resp(status, o.toString().toByteArray(Charsets.UTF_8))
    }
}

fun ok(vararg pairs: Pair<String, Any?>): Resp = Resp.json(200, obj("success" to true, *pairs))

fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

/** Builds a JSONObject; null becomes JSON null, Instants become ISO strings, lists become arrays. */
fun obj(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply { pairs.forEach { put(it.first, jv(it.second)) } }

fun jv(v: Any?): Any = when (v) {
    null -> JSONObject.NULL
    is Instant -> v.toString()
    is Collection<*> -> JSONArray().apply { v.forEach { put(jv(it)) } }
    is Map<*, *> -> JSONObject().apply { v.forEach { (k, x) -> put(k.toString(), jv(x)) } }
    else -> v
}

/** A string field, trimmed; missing, JSON null, blank and "null" read as null. */
fun JSONObject.str(key: String): String? {
    if (!has(key) || isNull(key)) return null
    return optString(key).trim().takeIf { it.isNotEmpty() && it != "null" }
}

class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

class Call(val ex: HttpExchange, val store: Store, val body: ByteArray) {
    val method: String = ex.requestMethod.uppercase()
    val path: String = ex.requestURI.rawPath.split("/").joinToString("/") { URLDecoder.decode(it, "UTF-8") }
    val query: Map<String, String> = parseQuery(ex.requestURI.rawQuery)
    var params: Map<String, String> = emptyMap()
    val base: String = "http://" + (ex.requestHeaders.getFirst("Host")?.trim()?.takeIf { it.isNotEmpty() } ?: "127.0.0.1")
    private val contentType: String = ex.requestHeaders.getFirst("Content-Type").orEmpty()
    val isMultipart: Boolean get() = contentType.lowercase().startsWith("multipart/form-data")

    val json: JSONObject by lazy {
        val text = if (isMultipart) "" else String(body, Charsets.UTF_8).trim()
        if (text.isEmpty()) JSONObject() else try {
            JSONObject(text)
        } catch (e: Exception) {
            throw HttpError(400, "بدنه درخواست JSON معتبر نیست")
        }
    }
    val parts: List<Part> by lazy { if (isMultipart) parseMultipart(body, contentType) else emptyList() }

    val bearer: String? = ex.requestHeaders.getFirst("Authorization")?.trim()
        ?.let { if (it.startsWith("Bearer ", ignoreCase = true)) it.substring(7).trim() else null }
        ?.takeIf { it.isNotEmpty() }

    fun param(name: String): String = params.getValue(name)
    fun q(name: String): String? = query[name]?.trim()?.takeIf { it.isNotEmpty() }
    fun str(key: String): String? = json.str(key)

    /** The caller; 401 when the token is missing or unknown. */
    fun user(): User = optUser() ?: throw HttpError(401, "برای ادامه وارد حساب کاربری شوید")

    fun optUser(): User? = store.userForToken(bearer)?.also { it.lastSeenAt = Instant.now() }

    /** The uploaded part named "file", stored and served under /uploads/. 400 when it's absent. */
    fun storeUploadedFile(required: Boolean = true): Upload? {
        val part = parts.firstOrNull { it.name == "file" && it.fileName != null } ?: parts.firstOrNull { it.name == "file" }
        if (part == null || part.data.isEmpty()) {
            if (required) fail(400, "فایلی برای آپلود ارسال نشده است") else return null
        }
        if (part.data.size > 15 * 1024 * 1024) fail(413, "حجم فایل بیش از حد مجاز است")
        return store.saveUpload(part.fileName, part.contentType, part.data)
    }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split("&").filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
            else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
    }
}

/** multipart/form-data, split by boundary on the raw bytes (binary-safe). */
fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = Regex("boundary=(\"?)([^\";]+)\\1").find(contentType)?.groupValues?.get(2)?.trim()
        ?: fail(400, "مرز (boundary) درخواست چندبخشی مشخص نیست")
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val nextDelimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
    val headerEnd = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delimiter, 0)
    if (pos < 0) return parts
    pos += delimiter.size
    while (pos + 1 < body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
        if (body[pos] == '\r'.code.toByte() && body[pos + 1] == '\n'.code.toByte()) pos += 2
        val hEnd = indexOf(body, headerEnd, pos)
        if (hEnd < 0) break
        val headers = String(body, pos, hEnd - pos, Charsets.UTF_8).split("\r\n")
        val dataStart = hEnd + headerEnd.size
        val dataEnd = indexOf(body, nextDelimiter, dataStart)
        if (dataEnd < 0) break
        val disposition = headers.firstOrNull { it.lowercase().startsWith("content-disposition:") }.orEmpty()
        val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition.substringAfter(':'))?.groupValues?.get(1).orEmpty()
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.firstOrNull { it.lowercase().startsWith("content-type:") }?.substringAfter(':')?.trim()
        parts += Part(name, fileName, type, body.copyOfRange(dataStart, dataEnd))
        pos = dataEnd + nextDelimiter.size
    }
    return parts
}

private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
    var i = maxOf(from, 0)
    val last = hay.size - needle.size
    outer@ while (i <= last) {
        for (j in needle.indices) if (hay[i + j] != needle[j]) { i++; continue@outer }
        return i
    }
    return -1
}

// ---------------------------------------------------------------- routing

class Route(val method: String, val segments: List<String>, val handler: (Call) -> Resp) {
    val paramCount = segments.count { it.startsWith("{") }
}

class Router {
    private val routes = mutableListOf<Route>()

    private fun add(method: String, pattern: String, handler: (Call) -> Resp) {
        routes += Route(method, pattern.trim('/').split("/"), handler)
    }

    fun get(pattern: String, handler: (Call) -> Resp) = add("GET", pattern, handler)
    fun post(pattern: String, handler: (Call) -> Resp) = add("POST", pattern, handler)
    fun patch(pattern: String, handler: (Call) -> Resp) = add("PATCH", pattern, handler)
    fun delete(pattern: String, handler: (Call) -> Resp) = add("DELETE", pattern, handler)

    /** The most specific route for the path (fewest {params}); 404/405 with a message otherwise. */
    fun match(method: String, path: String): Pair<Route, Map<String, String>> {
        val segs = path.trim('/').split("/")
        val candidates = routes.mapNotNull { r -> bind(r, segs)?.let { r to it } }
        if (candidates.isEmpty()) fail(404, "مسیر یافت نشد: $path")
        return candidates.filter { it.first.method == method }.minByOrNull { it.first.paramCount }
            ?: fail(405, "روش $method برای این مسیر پشتیبانی نمی‌شود")
    }

    private fun bind(r: Route, segs: List<String>): Map<String, String>? {
        if (r.segments.size != segs.size) return null
        val params = mutableMapOf<String, String>()
        for (i in segs.indices) {
            val p = r.segments[i]
            if (p.startsWith("{")) { if (segs[i].isEmpty()) return null; params[p.trim('{', '}')] = segs[i] }
            else if (p != segs[i]) return null
        }
        return params
    }
}
