// Stand-in for FFmpegKit, which no registry serves here: it runs the ffmpeg program (Debian's
// package ffmpeg) on the command's arguments, with only the members this app calls.
package com.arthenica.ffmpegkit

import android.util.Log
import kotlin.concurrent.thread

object FFmpegKit {

    /**
     * Runs the command on a background thread and calls completeCallback there when ffmpeg exits.
     */
    fun executeAsync(command: String, completeCallback: (FFmpegSession) -> Unit): FFmpegSession {
        val session = FFmpegSession(parseArguments(command))
        thread(name = "ffmpeg") {
            session.run()
            completeCallback(session)
        }
        return session
    }

    /**
     * Splits on spaces outside quotes and drops the quote characters: /a' 'b.mp4 gives /a b.mp4.
     */
    private fun parseArguments(command: String): List<String> {
        val arguments = mutableListOf<String>()
        val current = StringBuilder()
        var quote: Char? = null
        for (c in command + " ") when {
            c == quote -> quote = null
            quote == null && (c == '\'' || c == '"') -> quote = c
            quote == null && c == ' ' -> if (current.isNotEmpty()) {
                arguments += current.toString()
                current.clear()
            }
            else -> current.append(c)
        }
        return arguments
    }
}

object FFmpegKitConfig {

    @Volatile
    private var statisticsCallback: ((Statistics) -> Unit)? = null

    /**
     * The last callback given receives the progress of every running session.
     */
    fun enableStatisticsCallback(callback: (Statistics) -> Unit) {
        statisticsCallback = callback
    }

    internal fun statistics(statistics: Statistics) {
        // A failing callback must not stop the reading of ffmpeg's output, or ffmpeg would block.
        try {
            statisticsCallback?.invoke(statistics)
        } catch (e: Exception) {
            Log.e("ffmpeg-kit", "Exception thrown inside the statistics callback", e)
        }
    }
}

class FFmpegSession internal constructor(private val arguments: List<String>) {

    lateinit var returnCode: ReturnCode
        private set

    internal fun run() {
        // Unlike FFmpegKit, which runs ffmpeg in the app's process from its own native libraries,
        // this starts an external ffmpeg program, and ffmpeg's errors go to this process's stderr
        // rather than to the session's logs.
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-v", "error", "-nostats", "-progress", "pipe:1") + arguments)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        process.inputStream.bufferedReader().forEachLine { line ->
            if (line.startsWith("out_time_us=")) {
                // The only statistic reported is the output time, converted from microseconds
                // (out_time_us=2500000 gives 2500 ms); FFmpegKit's Statistics also carries frame,
                // size, bitrate and speed.
                line.substringAfter('=').toLongOrNull()?.let { FFmpegKitConfig.statistics(Statistics(it / 1000)) }
            }
        }
        returnCode = ReturnCode(process.waitFor())
    }

    override fun toString() = "FFmpegSession(arguments=$arguments)"
}

/**
 * time: the output time reached, in milliseconds.
 */
class Statistics(val time: Long)

/**
 * ffmpeg's exit code: 0 is success, and 255 an ffmpeg stopped by a signal (a cancel).
 */
class ReturnCode(private val value: Int) {

    val isSuccess: Boolean
        get() = value == 0

    val isCancel: Boolean
        get() = value == 255

    override fun toString() = value.toString()
}
