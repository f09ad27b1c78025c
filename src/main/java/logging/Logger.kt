package logging

import android.util.Log

    /**
     * Each method writes only when enabled is true. The action tag is bracketed before the
     * message, as in "[INFLATE] Inflating". An empty message logs just "[INFLATE]".
     */
    object Logger {
        
        fun debug(tag: String, actionTag: String, message: String, enabled: Boolean) {
            if (enabled) {
                val logTag = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                Log.d(tag, logTag)
            }
        }
        
        fun info(tag: String, actionTag: String, message: String, enabled: Boolean) {
            if (enabled) {
                val logTag = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                Log.i(tag, logTag)
            }
        }
        
        fun warn(tag: String, actionTag: String, message: String, enabled: Boolean) {
            if (enabled) {
                val logTag = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                Log.w(tag, logTag)
            }
        }
        
        fun error(tag: String, actionTag: String, message: String, throwable: Throwable?, enabled: Boolean) {
            if (enabled) {
                val logTag = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                // throwable may be null, in which case no stack trace is logged.
                Log.e(tag, logTag, throwable)
            }
        }
    }
