/*
 * Robolectric tests that play the Dart side of MainActivity's method channel using call,
 * runStarted, navigate, receiveSms and smsPdu. Each test first starts a fresh token endpoint and
 * builds the activity, so sign-in exchanges reach that local server. The tests cover Google
 * sign-in through the WebView and through a link, PayMob result codes, Clarity, an unknown method,
 * and the joining of multipart SMS.
 */
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.google.oauth2.TokenEndpoint
import com.microsoft.clarity.Clarity
import com.norsavel.MainActivity
import com.norsavel.R
import com.norsavel.WebViewActivity
import com.paymob.acceptsdk.PayActivity
import dalnoren.flutter.sms_receiver.SMSListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var app: MainActivity
    private val handler = "https://sample-app.example/__/auth/handler"

    @Before
    fun start() {
        // The property is set before the activity is built, so GoogleAuth reads the local URL.
        // Every run gets a new server on a free port.
        System.setProperty("google.token.url", TokenEndpoint.start())
        app = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun flutterHostsStart() {
        for (host in listOf(com.elnoto.MainActivity::class.java, com.mirovio.MainActivity::class.java))
            assertFalse(Robolectric.buildActivity(host).setup().get().isFinishing)
    }

    @Test
    fun googleLoginRepliesTheAccessToken() {
        // The endpoint answers with access_token "token-for-abc" for code abc, so this checks that
        // the app replies with that field and not the whole body.
        assertEquals("token-for-abc", call(app, "googleLogin") {
            runStarted(app, WebViewActivity::class.java) {
                val link = shadowOf(it.findViewById<WebView>(R.id.webView)).lastLoadedUrl
                // The redirect URI appears encoded inside the query, which is why it is matched
                // through Uri.encode.
                assertTrue(link.startsWith("https://accounts.google.com/") && "redirect_uri=" + Uri.encode(handler) in link)
                // A true result means the WebView's client took over the handler URL rather than
                // loading it.
                assertTrue(navigate(it, "$handler?code=abc"))
            }
        })
    }

    @Test
    fun googleLoginFailures() {
        assertEquals("error: Cancelled", call(app, "googleLogin") { runStarted(app, WebViewActivity::class.java) { it.onBackPressed() } })
        // The token endpoint refuses an empty code with 400.
        assertEquals("error: TokenError", call(app, "googleLogin") { runStarted(app, WebViewActivity::class.java) { navigate(it, "$handler?code=") } })
        // A handler URL that carries an error and no code counts as a cancel, not a token error.
        assertEquals("error: Cancelled", call(app, "googleLogin") { runStarted(app, WebViewActivity::class.java) { navigate(it, "$handler?error=access_denied") } })
    }

    @Test
    fun signInLinkCodeReachesTheTokenEndpoint() {
        // An ACTION_VIEW intent with the handler URL makes the activity exchange the code with no
        // channel call. The exchange runs off the main thread, so the test polls for up to about
        // three seconds.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("$handler?code=link-code"))).setup()
        repeat(30) { if ("link-code" !in TokenEndpoint.codes) Thread.sleep(100) }
        assertTrue("link-code" in TokenEndpoint.codes)
    }

    @Test
    fun otherUrlsLoadInTheWebView() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("link", "https://accounts.google.com/")).setup().get()
        // A URL other than the handler is not taken over, yet the client loads it into the same
        // WebView, and the page stays open.
        assertFalse(navigate(page, "https://accounts.google.com/signin"))
        assertEquals("https://accounts.google.com/signin", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertFalse(page.isFinishing)
    }

    @Test
    fun payMobAnswersUnpaid() {
        val payment = hashMapOf("paymentKey" to "key", "token" to "card", "maskedPan" to "xxxx-1234", "payedAmount" to "Pay")
        val reply = call(app, "PayMob", payment) { runStarted(app, PayActivity::class.java) {} } as Map<*, *>
        // PayActivity returns result code 4, which maps to TRANSACTION_REJECTED. The token and
        // masked PAN come back as they were sent, and the owner comes back as NO_FOUND.
        assertEquals(listOf("TRANSACTION_REJECTED", "card", "xxxx-1234", "NO_FOUND"), listOf("Status", "token", "masked_pan", "owner").map { reply[it] })
    }

    @Test
    fun payResultCodesGiveTheirStatus() {
        // This skips PayActivity and feeds the given result code straight back, to check only how
        // codes map.
        fun pay(resultCode: Int) = call(app, "PayMob", hashMapOf("paymentKey" to "key")) {
            shadowOf(app).receiveResult(shadowOf(app).nextStartedActivityForResult.intent, resultCode, Intent().putExtra("success", "true"))
        } as Map<*, *>
        // Code 1 gives a one-entry map under the lowercase key "status", unlike the other replies.
        assertEquals(mapOf("status" to "USER_CANCELED"), pay(1))
        assertEquals("TRANSACTION_SUCCESSFUL", pay(6)["Status"])
    }

    @Test
    fun clarityAndUnknownMethods() {
        // The project id was set when MainActivity was created, before any channel call.
        assertEquals("YOUR_CLARITY_PROJECT_ID", Clarity.projectId)
        call(app, "clarity", hashMapOf("userID" to "user-1"))
        assertEquals("user-1", Clarity.userId)
        // A method with no handler answers notImplemented, not an error.
        assertEquals("notImplemented", call(app, "shareApp"))
    }

    @Test
    fun smsSegmentsAreStoredWhole() {
        val pdus = arrayOf(smsPdu("+15551234567", "Hello ", 1, 2), smsPdu("+15551234567", "world", 2, 2))
        // A broadcast with any other action stores nothing, so the listener acts only on
        // SMS_RECEIVED.
        SMSListener().onReceive(app, Intent("android.intent.action.OTHER").putExtra("pdus", arrayOf<Any>(*pdus)))
        assertFalse(app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).contains("flutter.sms"))
        // Both segments are joined in order into one body, stored under flutter.sms as JSON with
        // the sender and the send time in milliseconds.
        assertEquals("""{"smsBody":"Hello world","provider":"+15551234567","smsDate":"1797426000000"}""",
            receiveSms(app, "android.provider.Telephony.SMS_RECEIVED", *pdus))
    }
}
