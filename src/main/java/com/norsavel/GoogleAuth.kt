/*
 * Builds a Google sign-in link that asks for an authorization code, then trades that code for
 * tokens. getToken posts a form to the token endpoint on a background thread and hands the raw
 * response body, or any exception, back on the main looper. Both steps send the same clientId and
 * redirectUri, which OAuth 2.0 requires to match between the link and the exchange.
 */
package com.norsavel

import android.content.Context
import android.net.Uri
import android.os.Handler
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class GoogleAuth {

    private val clientId = "YOUR_GOOGLE_CLIENT_ID"
    private val redirectUri = "https://sample-app.example/__/auth/handler"

    fun createAuthLink(): String = Uri.parse("https://accounts.google.com/o/oauth2/v2/auth").buildUpon()
        .appendQueryParameter("client_id", clientId)
        .appendQueryParameter("redirect_uri", redirectUri)
        .appendQueryParameter("response_type", "code")
        .appendQueryParameter("scope", "openid email profile")
        .build().toString()

    // Trades the sign-in code for tokens off the main thread and answers on it.
    fun getToken(context: Context, code: String, onSuccess: (String?) -> Unit, onError: (Exception) -> Unit) {
        // Bound to the context's main looper, so both callbacks run on the main thread whichever
        // thread called getToken.
        val mainThread = Handler(context.mainLooper)
        // Each call opens its own thread and connection, with nothing to cancel it.
        Thread {
            try {
                // Only the values are URL-encoded; the fixed keys need no encoding. An empty code
                // is still sent.
                val form = mapOf("code" to code, "client_id" to clientId, "redirect_uri" to redirectUri, "grant_type" to "authorization_code")
                    .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
                // The system property, when set, replaces the Google URL, as the tests do to reach
                // a local endpoint.
                val url = System.getProperty("google.token.url", "https://oauth2.googleapis.com/token")
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(form.toByteArray()) }
                // A non-2xx status becomes an exception, so onError sees it; for example, a 400
                // for an empty code.
                if (connection.responseCode !in 200..299) throw IOException("Token endpoint answered ${connection.responseCode}")
                // The body is handed on unparsed, so the caller reads the token out of the JSON.
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                mainThread.post { onSuccess(body) }
            } catch (e: Exception) {
                // Any failure lands here, including a bad URL or a failed connection.
                mainThread.post { onError(e) }
            }
        }.start()
    }
}
