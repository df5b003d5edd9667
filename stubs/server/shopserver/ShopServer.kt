// Stand-in for the shop's backend server, which can't be had here: a small HTTP server on
// 127.0.0.1 at the port of BuildConfig.ROOT_URL that speaks the app's protocol (PUT with a form
// body whose keys and values are AES-encrypted, securityToken = BuildConfig.API_KEY, an encrypted
// answer that is either a ResponseCodes value or the JSON the app parses). State lives in memory
// (Store), seeded from the files in stubs/server/data. Only endpoints that the app calls are served.
// Start it on its own with the README's command; tests start it in-process.
package shopserver

import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import javax.imageio.ImageIO

/** A decrypted request: its form parameters and the customer it comes from ("0" for a guest). */
class Request(val params: Map<String, String>) {
    operator fun get(name: String): String = params[name] ?: ""
    val customerId: String get() = get("cust_id").ifEmpty { "0" }

    /** The customer a request is about: its customer_id parameter, else the sender. */
    val targetCustomerId: String get() = get("customer_id").ifEmpty { customerId }

    /** The rows of the page that starts at the request's offset. */
    fun <T> page(rows: List<T>, size: Int): List<T> = rows.drop(get("offset").toIntOrNull()?.coerceAtLeast(0) ?: 0).take(size)
}

/** An amount the app sends or the data holds; zero when there is none. */
fun money(value: String): BigDecimal = value.trim().toBigDecimalOrNull() ?: BigDecimal.ZERO

/** A PNG of one colour. */
fun picture(width: Int, height: Int, rgb: Int): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

class ShopServer(val store: Store = Store.load(File("stubs/server/data"))) {
    val crypto = Crypto(BuildConfig.SECRET_KEY)
    private val root = URI(BuildConfig.ROOT_URL)
    private val apiPath = root.path + BuildConfig.BASE_URL
    internal val routes = HashMap<String, (Request) -> Any>()
    private val pages = HashMap<String, (String) -> Pair<String, ByteArray>?>()
    private var server: HttpServer? = null

    init {
        AccountApi(this)
        StorePage(this)
        ShopApi(this)
        CartApi(this)
        OrderApi(this)
        WalletApi(this)
        ProfileApi(this)
    }

    /** Serves the endpoint whose BuildConfig suffix is given; the handler answers a code or JSON. */
    fun route(suffix: String, handler: (Request) -> Any) {
        routes[suffix] = handler
    }

    /** Serves plain GETs under a path of ROOT_URL (and plain PUTs outside the API); the handler gets the rest of the path. */
    fun page(prefix: String, handler: (String) -> Pair<String, ByteArray>?) {
        pages[root.path + prefix] = handler
    }

    fun start(): ShopServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", root.port), 0)
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" || !path.startsWith(apiPath)) {
            val prefix = pages.keys.filter { path.startsWith(it) }.maxByOrNull { it.length }
            val page = prefix?.let { pages.getValue(it)(path.substring(it.length)) }
            if (page == null) return send(exchange, 404, "text/plain", ByteArray(0))
            return send(exchange, 200, page.first, page.second)
        }
        val handler = if (path.startsWith(apiPath)) routes[path.substring(apiPath.length)] else null
        if (handler == null) return send(exchange, 404, "text/plain", ByteArray(0))
        val params = HashMap<String, String>()
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        for (pair in body.split('&').filter { it.contains('=') }) {
            val key = crypto.decrypt(URLDecoder.decode(pair.substringBefore('='), "UTF-8"))
            val value = crypto.decrypt(URLDecoder.decode(pair.substringAfter('='), "UTF-8"))
            if (key != null && value != null) params[key] = value
        }
        val request = Request(params)
        val result: Any = when {
            !params.containsKey("securityToken") -> ResponseCodes.EMPTY_API_KEY
            params["securityToken"] != BuildConfig.API_KEY -> ResponseCodes.INVALID_API_KEY
            store.customer(request.customerId)?.optString("status") == "0" -> ResponseCodes.CUSTOMER_IS_DEACTIVE
            else -> synchronized(store) { handler(request) }
        }
        send(exchange, 200, "text/plain; charset=utf-8", crypto.encrypt(result.toString()).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            ShopServer().start()
            println("Shop backend stand-in on ${BuildConfig.ROOT_URL}")
        }
    }
}
