package com.mirovio

import io.flutter.embedding.android.FlutterActivity

/**
 * Empty body: all screens and behavior come from FlutterActivity's Flutter engine.
 */
class MainActivity: FlutterActivity() {
}
