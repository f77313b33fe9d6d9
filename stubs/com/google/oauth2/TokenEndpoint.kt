// Stand-in for Google's OAuth 2.0 token endpoint (a sign-in service, not rebuilt): an HTTP server on
// 127.0.0.1 that trades a non-empty authorization code for a token made from it, and keeps each code.
package com.google.oauth2

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

object TokenEndpoint {
    val codes = CopyOnWriteArrayList<String>()

    // Starts a server on a free port and returns its token URL.
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/token") { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val code = form["code"].orEmpty()
            val granted = exchange.requestMethod == "POST" && form["grant_type"] == "authorization_code" && code.isNotEmpty()
            if (granted) codes.add(code)
            val body = (if (granted) """{"access_token": "token-for-$code", "token_type": "Bearer"}""" else """{"error": "invalid_grant"}""").toByteArray()
            exchange.sendResponseHeaders(if (granted) 200 else 400, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/token"
    }
}
