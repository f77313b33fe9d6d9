/*
 * Bridges a Flutter UI to native payment, Google sign-in and Clarity analytics code over one
 * method channel. The PayMob and googleLogin calls store their Result in mResult and start another
 * activity for a result. onActivityResult later answers that stored Result: request code 1 carries
 * the payment outcome, and 800 carries a web sign-in redirect whose code query parameter is
 * exchanged for an access token. The same exchange runs in onCreate when the activity is launched
 * with a URI holding a code. Only one pending Result is kept, so a second call replaces the first
 * before it is answered.
 */
package com.norsavel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.microsoft.clarity.Clarity
import com.microsoft.clarity.ClarityConfig
import com.paymob.acceptsdk.PayActivity
import com.paymob.acceptsdk.ThreeDSecureWebViewActivty
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import org.json.JSONException
import org.json.JSONObject

class MainActivity : FlutterFragmentActivity() {

    /**
     * Pending reply for the latest PayMob or googleLogin call, answered from onActivityResult or
     * the token callbacks; it is null until the first such call.
     */
    var mResult: MethodChannel.Result? = null
    private val CHANNEL = "norsavel.flutter.dev/googleLogin"


    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).setMethodCallHandler { call, result ->
            if (call.method == "PayMob" || call.method == "googleLogin") mResult = result
            when (call.method) {

                "PayMob" -> {
                    // The arguments arrive as a Dart map; a non-map argument throws
                    // ClassCastException here, and the String type arguments are not checked at
                    // runtime.
                    val Data = call.arguments as HashMap<String, String>
                    StartPayActivity(Data)
                }
                "googleLogin" -> {
                    signInGoogle()
                }
                "clarity"->{
                    val Data = call.arguments as HashMap<String, String>
                    // A missing userID key passes null to setCustomUserId.
                    Clarity.setCustomUserId(Data["userID"])
                }
                "Test" -> {

                }
                "reviewApp" -> {

                }
                "NorsaVelSocial" -> {

                }
                else -> {
                    // Any method name not listed is answered with notImplemented right away.
                    result.notImplemented()
                }
            }
        }
    }

    /**
     * Builds the payment SDK intent from the Dart map (paymentKey, token, maskedPan, payedAmount)
     * plus fixed display options, and starts it with request code 1 so that onActivityResult
     * routes its outcome to the payment branch.
     */
    private fun StartPayActivity(Data: Map<String, String>) {
        val paymentKey = Data["paymentKey"]
        val payIntent = Intent(this, PayActivity::class.java)
        putNormalExtras(payIntent, paymentKey)
        payIntent.putExtra("token", Data["token"])
        payIntent.putExtra("masked_pan_number", Data["maskedPan"])
        payIntent.putExtra("save_card_default", false)
        payIntent.putExtra("show_save_card", false)
        // The hex literal exceeds Int range, so it is stored as a Long extra.
        payIntent.putExtra("theme_color", 0xfffa4248)
        payIntent.putExtra("ActionBar", true)
        // The payedAmount string is used as the label of the pay button.
        payIntent.putExtra("PAY_BUTTON_TEXT", Data["payedAmount"])
        payIntent.putExtra("language", "ar")
        this.startActivityForResult(payIntent, 1)
        val threeDSecureIntent = Intent(this, ThreeDSecureWebViewActivty::class.java)
        threeDSecureIntent.putExtra("ActionBar", true)

    }

    /**
     * Sets the payment key and the title of the 3-D Secure screen; the key is null when the map
     * has no paymentKey entry.
     */
    private fun putNormalExtras(intent: Intent, paymentKey: String?) {
        intent.putExtra("payment_key", paymentKey)
        intent.putExtra("three_d_secure_activity_title", "Verification")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch through a URI with a code query parameter starts the token exchange; if no Dart
        // call has stored mResult yet, the ?. calls in the callbacks do nothing.
        val data = intent?.data
        val code: String? = data?.getQueryParameter("code")
        if (code != null) {
            signInGoogleCode(code)
        }
        // Clarity is initialized with the base context on every onCreate, and the clarity channel
        // method later sets its user id.
        val config = ClarityConfig("YOUR_CLARITY_PROJECT_ID")
        Clarity.initialize(this.getBaseContext(), config)

    }

    /**
     * Flattens the payment SDK's result extras into a string map for Dart, with Status always set.
     * An absent key becomes the text "null", because toString on a null String returns it; owner
     * instead falls back to NO_FOUND. With null extras the map holds only Status, so a cancelled
     * screen with no data gives {Status=...}.
     */
    fun getJson(extras: Bundle?, status: String): Map<String, String> {
        var Data: MutableMap<String, String> = mutableMapOf<String, String>()
        try {
            Data["Status"] = status
            if (extras != null) {
                Data["amount_cents"] = extras.getString("amount_cents").toString()
                Data["is_refunded"] = extras.getString("is_refunded").toString()
                Data["is_capture"] = extras.getString("is_capture").toString()
                Data["captured_amount"] = extras.getString("captured_amount").toString()
                Data["source_data.type"] = extras.getString("source_data.type").toString()
                Data["pending"] = extras.getString("pending").toString()
                Data["merchant_order_id"] = extras.getString("merchant_order_id").toString()
                Data["is_3d_secure"] = extras.getString("is_3d_secure").toString()
                Data["od"] = extras.getString("od").toString()
                Data["is_void"] = extras.getString("is_void").toString()
                Data["currency"] = extras.getString("currency").toString()
                Data["is_auth"] = extras.getString("is_auth").toString()
                Data["is_refund"] = extras.getString("is_refund").toString()
                Data["owner"] = extras.getString("owner") ?: "NO_FOUND"
                Data["is_voided"] = extras.getString("is_voided").toString()
                Data["source_data.pan"] = extras.getString("source_data.pan").toString()
                Data["profile_id"] = extras.getString("profile_id").toString()
                Data["success"] = extras.getString("success").toString()
                Data["data.message"] = extras.getString("data.message").toString()
                Data["source_data.sub_type"] = extras.getString("source_data.sub_type").toString()
                Data["error_occured"] = extras.getString("error_occured").toString()
                Data["is_standalone_oayment"] =
                    extras.getString("is_standalone_oayment").toString()
                Data["created_at"] = extras.getString("created_at").toString()
                Data["refunded_amount_cents"] = extras.getString("refunded_amount_cents").toString()
                Data["integration_id"] = extras.getString("integration_id").toString()
                Data["order"] = extras.getString("order").toString()
                Data["order_id"] = extras.getString("order_id").toString()
                Data["token"] = extras.getString("token").toString()
                Data["card_subtype"] = extras.getString("card_subtype").toString()
                Data["id"] = extras.getString("id").toString()
                Data["merchant_id"] = extras.getString("merchant_id").toString()
                Data["email"] = extras.getString("email").toString()
                Data["masked_pan"] = extras.getString("masked_pan").toString()
                // The raw response is put under Error_Message for successful and failed payments
                // alike.
                Data["Error_Message"] = extras.getString("raw_pay_response").toString()
            }
        } catch (e: java.lang.Exception) {
            // Entries set before the exception stay in the returned map.
            Data["Error_Message"] = e.toString()
        }
        return Data
    }

    /**
     * Routes results by request code: 800 comes from WebViewActivity and 1 from the payment
     * screen. Both branches reply through mResult, so each reply goes to whichever Dart call
     * stored it last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // No result intent means the web view closed without setting a result, so Dart gets a
        // Cancelled error.
        if (requestCode == 800 && data == null) {
            mResult?.error("Cancelled","Cancelled","");


        } else if (requestCode == 800 && data != null) {
            val uri: Uri? = data.data
            // A null URI gives a null code and is also reported as Cancelled.
            uri.let {
                val code: String? = uri?.getQueryParameter("code")
                if (code != null) {
                    signInGoogleCode(code)
                } else {
                    mResult?.error("Cancelled","Cancelled","")
                }
            }

        }
        if (requestCode == 1) {
            // The extras are null when data is null; getJson then returns only the status entry.
            val extras = data?.extras
            // Result codes returned by PayActivity
            when (resultCode) {
                // A cancel returns only a lowercase status key, unlike the capitalized Status key
                // that getJson sets.
                1 -> {
                    val Data = mutableMapOf<String, String>()
                    Data["status"] = "USER_CANCELED";
                    mResult?.success(Data);
                }
                2 -> {
                    mResult?.success(getJson(extras, "MISSING_ARGUMENT"))
                }
                3 -> {
                    mResult?.success(getJson(extras, "TRANSACTION_ERROR"))
                }
                4 -> {
                    mResult?.success(getJson(extras, "TRANSACTION_REJECTED"))
                }
                5 -> {
                    mResult?.success(getJson(extras, "TRANSACTION_REJECTED_PARSING_ISSUE"))
                }
                6 -> {
                    mResult?.success(getJson(extras, "TRANSACTION_SUCCESSFUL"))
                }
                7 -> {
                    mResult?.success(getJson(extras, "TRANSACTION_SUCCESSFUL_PARSING_ISSUE"))
                }
                8 -> {
                    mResult?.success(getJson(extras, "TRANSACTION_SUCCESSFUL_CARD_SAVED"))
                }
                9 -> {
                    mResult?.success(getJson(extras, "USER_CANCELED_3D_SECURE_VERIFICATION"))
                }
                10 -> {
                    mResult?.success(getJson(extras, "USER_CANCELED_3D_SECURE_VERIFICATION_PARSING_ISSUE"))
                }
                else -> {
                    // Any other code maps to UNKNOWN_ERROR, including Activity.RESULT_OK (-1) and
                    // RESULT_CANCELED (0).
                    mResult?.success(getJson(extras, "UNKNOWN_ERROR"))
                }
            }
        }

    }


    /**
     * Opens the GoogleAuth link in WebViewActivity with request code 800; the redirect comes back
     * in onActivityResult.
     */
    private fun signInGoogle() {
        val link = GoogleAuth().createAuthLink()
        val intent = Intent(this.getBaseContext(), WebViewActivity::class.java)
        intent.putExtra("link", link)
        startActivityForResult(intent, 800)
    }


    /**
     * Exchanges the authorization code through GoogleAuth().getToken and answers mResult with the
     * access_token string or a TokenError. A null or unparsable body becomes an empty JSONObject
     * and takes the No access token path. A null base context returns without replying.
     */
    private fun signInGoogleCode(code: String) {
        val baseContext = this.getBaseContext() ?: return
        GoogleAuth().getToken(baseContext, code,
                {
                    val data = try { JSONObject(it ?: "") } catch (e: JSONException) { JSONObject() }
                    if (data.has("access_token")) {
                        mResult?.success(data.getString("access_token"))
                    } else {
                        mResult?.error("TokenError","No access token","")
                    }
                },
                {
                    // The failure callback passes it.message as the error message.
                    mResult?.error("TokenError",it.message,"")
                }
        )
    }

}
