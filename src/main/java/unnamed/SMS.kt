package unnamed

import com.google.gson.Gson

data class SMS(val smsBody: String, val provider: String, val smsDate: String){

    /**
     * Prints the Gson JSON of all three fields and returns it.
     */
    fun toJson(): String {
        val smsJson = Gson().toJson(this)
        println(smsJson)
        return smsJson
    }
}
