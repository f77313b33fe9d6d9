// The start: runs the app under Robolectric, its host, plays Dart, Android, the sign-in page and the phone
// around it, and prints what comes back.
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.oauth2.TokenEndpoint
import com.microsoft.clarity.Clarity
import com.norsavel.MainActivity
import com.norsavel.R
import com.norsavel.WebViewActivity
import com.paymob.acceptsdk.PayActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        System.setProperty("google.token.url", TokenEndpoint.start())
        for (host in listOf(com.elnoto.MainActivity::class.java, com.mirovio.MainActivity::class.java)) {
            Robolectric.buildActivity(host).setup()
            println("${host.name} started")
        }
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("${MainActivity::class.java.name} started")

        println("googleLogin: " + call(app, "googleLogin") {
            runStarted(app, WebViewActivity::class.java) { navigate(it, "https://sample-app.example/__/auth/handler?code=example-code") }
        })
        println("googleLogin, backed out: " + call(app, "googleLogin") { runStarted(app, WebViewActivity::class.java) { it.onBackPressed() } })

        val payment = hashMapOf("paymentKey" to "key-1", "token" to "card-1", "maskedPan" to "xxxx-2346", "payedAmount" to "Pay 100 EGP")
        println("PayMob: " + call(app, "PayMob", payment) { runStarted(app, PayActivity::class.java) {} })

        call(app, "clarity", hashMapOf("userID" to "example-user"))
        println("clarity: Clarity's user id is ${Clarity.userId}")
        println("shareApp: " + call(app, "shareApp"))

        val sender = "+15551234567"
        println("SMS: flutter.sms holds " + receiveSms(app, "android.provider.Telephony.SMS_RECEIVED",
            smsPdu(sender, "Your code is 4821, ", 1, 2), smsPdu(sender, "valid for ten minutes.", 2, 2)))
    }
}

// Plays Dart: calls a method on the app's channel, lets the host act, and returns the answer or null.
fun call(app: MainActivity, method: String, arguments: Any? = null, host: () -> Unit = {}): Any? {
    var answer: Any? = null
    app.flutterEngine.dartExecutor.binaryMessenger.handlers.getValue("norsavel.flutter.dev/googleLogin")
        .onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error: $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
    host()
    repeat(30) {
        if (answer == null) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
    return answer
}

// Plays Android: starts the activity that the app asked for, lets the user act and hands its result back.
fun <T : Activity> runStarted(app: Activity, type: Class<T>, user: (T) -> Unit) {
    val started = shadowOf(app).nextStartedActivityForResult
    val activity = Robolectric.buildActivity(type, started.intent).setup().get()
    user(activity)
    shadowOf(app).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
}

// Plays the page going to url: the WebView asks its client whether the app takes it over.
fun navigate(activity: WebViewActivity, url: String): Boolean {
    val webView = activity.findViewById<WebView>(R.id.webView)
    return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
}

// Plays the phone: broadcasts an incoming SMS and returns what the app stores for Dart.
fun receiveSms(context: Context, action: String, vararg pdus: ByteArray): String? {
    context.sendBroadcast(Intent(action).putExtra("pdus", arrayOf<Any>(*pdus)))
    shadowOf(Looper.getMainLooper()).idle()
    return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.sms", null)
}

// One segment of a long SMS as delivered (3GPP TS 23.040 SMS-DELIVER, UCS-2), sent on 2026-12-16 13:00 UTC.
fun smsPdu(sender: String, text: String, part: Int, parts: Int): ByteArray {
    val digits = sender.removePrefix("+")
    val pdu = ByteArrayOutputStream()
    pdu.write(byteArrayOf(0, 0x44, digits.length.toByte(), 0x91.toByte()))
    digits.padEnd(digits.length + digits.length % 2, 'F').chunked(2).forEach { pdu.write("${it[1]}${it[0]}".toInt(16)) }
    pdu.write(byteArrayOf(0, 8, 0x62, 0x21, 0x61, 0x31, 0, 0, 0))
    val body = text.toByteArray(Charsets.UTF_16BE)
    pdu.write(6 + body.size)
    pdu.write(byteArrayOf(5, 0, 3, 42, part.toByte(), parts.toByte()))
    pdu.write(body)
    return pdu.toByteArray()
}
