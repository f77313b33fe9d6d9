// Stand-in for Flutter's method channels (not served): the messenger keeps each channel's handler,
// so that a caller playing the Dart side can call a method and receive its Result.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }
}
