// Stand-in for Flutter's embedding (not served; the engine is not rebuilt): the host activities
// create an engine, as Flutter does, and hand it to configureFlutterEngine. No Dart runs.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(FlutterEngine(this))
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}

open class FlutterFragmentActivity : FragmentActivity() {
    lateinit var flutterEngine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
