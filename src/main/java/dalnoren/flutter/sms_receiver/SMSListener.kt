package dalnoren.flutter.sms_receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.telephony.SmsMessage
import android.util.Log
import unnamed.SMS

class SMSListener: BroadcastReceiver() {

    private lateinit var preferences: SharedPreferences

    // Parses the PDUs of an incoming SMS broadcast into SmsMessage objects.
    override fun onReceive(context: Context, intent: Intent) {
        // This file name is where Flutter's shared_preferences plugin stores values, so Dart code
        // sees the same data.
        preferences = context.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

        // Broadcasts with any other action are ignored.
        if(intent.action == "android.provider.Telephony.SMS_RECEIVED") {
            Log.v("Heree", "Hereeeeeeeeeeeeeeeeeeeee")
            val bundle = intent.extras
            if (bundle != null ) {
                try{
                    // Each PDU is one segment, so a long SMS arrives as several array entries.
                    val pdusObj: Array<Any> = bundle.get("pdus") as Array<Any>
                    val messages = arrayOfNulls<SmsMessage>(pdusObj.size)

                    for (index in messages.indices) {

                        messages[index] = SmsMessage.createFromPdu(pdusObj[index] as ByteArray)
                    }
                    // The segments' bodies in order make one message, sent and dated as its first segment.
                    val sms = SMS(messages.joinToString("") { it?.messageBody ?: "" }, messages[0]?.originatingAddress ?: "", messages[0]?.timestampMillis.toString())
                    preferences.edit().putString("flutter.sms", sms.toJson()).apply()
                }catch (e: Exception) {}
            }
        }
    }
}
