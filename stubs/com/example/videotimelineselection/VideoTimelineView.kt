// Stand-in for the video timeline selection library, which no registry serves here: shows the
// video, lets the user choose a start and an end on a range slider, and gives them in ms.
package com.example.videotimelineselection

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.VideoView
import com.example.videotimelineselection.interfaces.OnTrimVideoListener
import com.google.android.material.slider.RangeSlider

class VideoTimelineView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val videoView = VideoView(context)
    private val rangeSlider = RangeSlider(context)
    private var listener: OnTrimVideoListener? = null
    private var videoDuration = 0

    init {
        orientation = VERTICAL
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        rangeSlider.values = listOf(0f, 1f)
        addView(rangeSlider)
        val buttons = LinearLayout(context)
        mapOf(
            "Slow motion" to OnTrimVideoListener::onSlowMotionClick,
            "Flash" to OnTrimVideoListener::onFlashClick,
            "Trim" to OnTrimVideoListener::onTrimClick
        ).forEach { (label, click) ->
            buttons.addView(Button(context).apply {
                text = label
                setOnClickListener {
                    listener?.let { click(it, rangeSlider.values[0].toLong(), rangeSlider.values[1].toLong(), videoDuration) }
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(buttons)

        videoView.setOnPreparedListener { player ->
            videoDuration = player.duration
            rangeSlider.valueTo = videoDuration.toFloat()
            rangeSlider.values = listOf(0f, videoDuration.toFloat())
            videoView.seekTo(1)
        }
        videoView.setOnErrorListener { _, what, extra ->
            listener?.onError("Can't play this video (error $what, $extra)")
            true
        }
        rangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) {
                listener?.onTrimStarted()
            }

            override fun onStopTrackingTouch(slider: RangeSlider) {}
        })
    }

    fun setVideoURI(uri: Uri) = videoView.setVideoURI(uri)

    fun setOnTrimVideoListener(listener: OnTrimVideoListener) {
        this.listener = listener
    }
}
