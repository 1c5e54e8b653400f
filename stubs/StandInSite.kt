// Stand-in for the site, which can't be reached here: an HTTP server on 127.0.0.1 whose POST
// stores its body as the current message and whose GET answers that message (204 while none).
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object StandInSite {
    fun start(port: Int): HttpServer {
        var message: ByteArray? = null
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            if (exchange.requestMethod == "POST") message = exchange.requestBody.readBytes()
            val body = message.takeIf { exchange.requestMethod == "GET" }
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body == null) 204 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        return server
    }
}

fun main(args: Array<String>) {
    val server = StandInSite.start(args[0].toInt())
    println("Stand-in site on http://127.0.0.1:${server.address.port}")
}
