/*
 * Shows a sign-in page in a WebView and hands the redirect back to its caller. MainActivity passes
 * the page address as the link extra and starts this activity with request code 800. When a
 * requested URL contains the auth handler address, that URL is set as the result data and the
 * activity finishes, so MainActivity can read its code parameter.
 */
package com.norsavel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.norsavel.databinding.WebViewActivityBinding

class WebViewActivity : AppCompatActivity() {

    private lateinit var binding: WebViewActivityBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater,R.layout.web_view_activity, null, false)
        setContentView(binding.root)
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.userAgentString =
            "Mozilla/5.0 (Linux; Android 10; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.62 Mobile Safari/537.36"
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                request?.url?.let {
                    // Matching is by substring, so the query string after the handler path,
                    // including code, reaches MainActivity unchanged.
                    if (it.toString().contains("https://sample-app.example/__/auth/handler")) {
                        // The auth handler URL carries the sign-in result back to MainActivity

                        val data: Intent = Intent(applicationContext, MainActivity::class.java)
                        data.data = it
                        data.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                        val result = Intent()

                        result.data =it
                        result.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        setResult(Activity.RESULT_OK, result)
                        finish()
                        // Both result intents carry the handler URL as data, and data is all that
                        // MainActivity reads for request 800.
                        setResult(800, data)
                        finish()
                        return true
                    }
                    else{
                        // Any other URL is loaded in this WebView rather than in an outside
                        // browser.
                        view?.loadUrl(it.toString())
                    }
                }

                return false
            }

        }

        // Without a link extra the view stays empty.
        this.intent?.getStringExtra("link")?.let {
            binding.webView.loadUrl(it)
        }

        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

    }
}
