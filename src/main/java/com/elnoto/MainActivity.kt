package com.elnoto

import io.flutter.embedding.android.FlutterActivity

/**
 * Same empty Flutter host activity, declared under the other package name.
 */
class MainActivity: FlutterActivity(){}
