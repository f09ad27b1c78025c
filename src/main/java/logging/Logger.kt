/*
 * Wraps android.util.Log with a switch passed on every call. Each level formats the text as
 * "[actionTag] message", or only "[actionTag]" when the message is empty, and logs it under tag.
 * Nothing is logged when enabled is false.
 */
package logging

import android.util.Log

    object Logger {
        
        fun debug(tag: String, actionTag: String, message: String, enabled: Boolean) {
            if (enabled) {
                val logMessage = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                Log.d(tag, logMessage)
            }
        }
        
        fun info(tag: String, actionTag: String, message: String, enabled: Boolean) {
            if (enabled) {
                val logMessage = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                Log.i(tag, logMessage)
            }
        }
        
        fun warn(tag: String, actionTag: String, message: String, enabled: Boolean) {
            if (enabled) {
                val logMessage = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                Log.w(tag, logMessage)
            }
        }
        
        fun error(tag: String, actionTag: String, message: String, throwable: Throwable?, enabled: Boolean) {
            if (enabled) {
                val logMessage = if (message.isNotEmpty()) "[$actionTag] $message" else "[$actionTag]"
                // Log.e also receives the throwable, which may be null, so a stack trace is logged
                // only when one is given.
                Log.e(tag, logMessage, throwable)
            }
        }
    }
