// Stand-in for Paymob's Accept SDK (a billing service, not served): it takes no payment and always
// answers unpaid, result code 4 (TRANSACTION_REJECTED), with extras made from what it was given.
package com.paymob.acceptsdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class PayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(4, Intent()
            .putExtra("token", intent.getStringExtra("token"))
            .putExtra("masked_pan", intent.getStringExtra("masked_pan_number"))
            .putExtra("success", "false")
            .putExtra("data.message", "Not paid: ${intent.getStringExtra("PAY_BUTTON_TEXT")}"))
        finish()
    }
}

class ThreeDSecureWebViewActivty : Activity()
