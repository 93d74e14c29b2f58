// Stand-in for the app's backend: an in-memory HTTP server (JDK HttpServer + Gson) answering in the app's envelope.
package co.teltarex.stub.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class Fail(val code: Int) : RuntimeException("api error $code")
fun fail(code: Int = -1): Nothing = throw Fail(code)
class Plain(val text: String)
class Bytes(val data: ByteArray, val type: String)
class Part(val name: String, val bytes: ByteArray)

const val OPEN = 0 // token ignored
const val ANY = 1  // a sent token must be valid, none is fine
const val ME = 2   // a valid token is required

class Route(val method: String, val regex: Regex, val access: Int, val h: Store.(Call) -> Any?)

class Routes {
    val all = mutableListOf<Route>()
    fun get(path: String, access: Int = ME, h: Store.(Call) -> Any?) { all += Route("GET", rx(path), access, h) }
    fun post(path: String, access: Int = ME, h: Store.(Call) -> Any?) { all += Route("POST", rx(path), access, h) }
    private fun rx(p: String) = Regex(p.replace(Regex("\\{\\w+}"), "([^/]+)"))
}

class Call(val ex: HttpExchange, val args: Map<String, List<String>>, val files: List<Part>, val json: JsonObject?,
           val p: List<String>, val token: String?, val me: User?) {
    operator fun get(k: String) = args[k]?.firstOrNull()
    fun str(k: String) = this[k] ?: fail()
    fun int(k: String) = this[k]?.toIntOrNull()
    fun dbl(k: String) = this[k]?.toDoubleOrNull()
    fun bool(k: String) = this[k]?.toBooleanStrictOrNull()
    fun list(k: String) = args[k].orEmpty()
    val u get() = me!!
    /** A query value the feed sends JSON-encoded ("\"x\"", 5, true); plain text is taken as a string. */
    fun js(k: String): JsonElement? = this[k]?.let { runCatching { JsonParser.parseString(it) }.getOrNull() ?: JsonPrimitive(it) }
    fun loc(): Loc? {
        val a = this["latitude"]?.toFloatOrNull() ?: return null
        return Loc(a, this["longitude"]?.toFloatOrNull() ?: return null, this["locationName"])
    }
    fun <T> page(l: List<T>, skip: String = "skip") = l.drop(int(skip) ?: 0).take(int("limit")?.takeIf { it > 0 } ?: 40)
}

class StubServer private constructor(val store: Store, port: Int) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url = "http://127.0.0.1:${http.address.port}/"
    private val gson = Gson()
    private val routes = Routes().apply { users(); messages(); items(); offers(); groups(); payments() }

    init {
        store.baseUrl = url
        http.createContext("/") { handle(it) }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes()
        val path = ex.requestURI.rawPath.trimStart('/')
        val route = routes.all.firstOrNull { it.method == ex.requestMethod && it.regex.matches(path) }
        val out = if (route == null) null else try {
            synchronized(store) { store.(route.h)(call(ex, route, path, body)) }
        } catch (f: Fail) { f } catch (e: Exception) { e.printStackTrace(); Fail(-1) }
        val (type, bytes) = when (out) {
            is Plain -> "text/plain; charset=utf-8" to out.text.toByteArray()
            is Bytes -> out.type to out.data
            is Fail -> JSON to """{"code":${out.code},"data":null}""".toByteArray()
            else -> if (route == null) "text/plain" to "no route: ${ex.requestMethod} /$path".toByteArray()
            else JSON to """{"code":1,"data":${gson.toJson(out.takeIf { it != Unit })}}""".toByteArray()
        }
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(if (route == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun call(ex: HttpExchange, route: Route, path: String, body: ByteArray): Call {
        val args = linkedMapOf<String, MutableList<String>>()
        val files = mutableListOf<Part>()
        var json: JsonObject? = null
        form(ex.requestURI.rawQuery, args)
        val ct = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        when {
            ct.startsWith("application/x-www-form-urlencoded") -> form(String(body), args)
            ct.startsWith("multipart/") -> multipart(body, ct.substringAfter("boundary=").trim('"'), args, files)
            ct.startsWith("application/json") -> json = runCatching { JsonParser.parseString(String(body)).asJsonObject }.getOrNull()
        }
        val token = ex.requestHeaders["Authorization"].orEmpty().map { it.removePrefix("Bearer").trim() }.lastOrNull { it.isNotEmpty() }
        var me: User? = null
        if (route.access != OPEN && token != null) me = store.userFor(token) ?: fail(-3)
        if (route.access == ME && me == null) fail(-2)
        val p = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
        return Call(ex, args, files, json, p, token, me)
    }

    private fun form(s: String?, to: MutableMap<String, MutableList<String>>) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
        to.getOrPut(k) { mutableListOf() } += URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String, to: MutableMap<String, MutableList<String>>, files: MutableList<Part>) {
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val i = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val head = part.substring(0, i)
            val data = part.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("; name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            if ("filename=" in head) files += Part(name, data) else to.getOrPut(name) { mutableListOf() } += String(data)
        }
    }

    companion object {
        private const val JSON = "application/json; charset=utf-8"

        /** Starts a fresh seeded store on 127.0.0.1 (port 0 = a free port); [url] is the app's base URL. */
        @JvmStatic @JvmOverloads
        fun start(port: Int = 0, store: Store = Store.seeded()) = StubServer(store, port)

        @JvmStatic
        fun main(args: Array<String>) = println("stub server at " + start(args.firstOrNull()?.toInt() ?: 0).url)
    }
}
