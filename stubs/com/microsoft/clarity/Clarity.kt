// Stand-in for Microsoft Clarity's SDK (analytics, not served): it records nothing but the project id
// and the custom user id that it is given.
package com.microsoft.clarity

import android.content.Context

class ClarityConfig(val projectId: String)

object Clarity {
    var projectId: String? = null
    var userId: String? = null

    fun initialize(context: Context, config: ClarityConfig) {
        projectId = config.projectId
    }

    fun setCustomUserId(customUserId: String?) {
        userId = customUserId
    }
}
