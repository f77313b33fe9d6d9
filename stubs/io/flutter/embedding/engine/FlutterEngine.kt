// Stand-in for Flutter's engine (not served; not rebuilt): no Dart runs, its messenger only carries
// method channels to a caller that plays the Dart side.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
