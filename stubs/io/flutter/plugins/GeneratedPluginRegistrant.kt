// Stand-in for the registrant that Flutter's tool generates: no Flutter plugin is named here.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {}
}
