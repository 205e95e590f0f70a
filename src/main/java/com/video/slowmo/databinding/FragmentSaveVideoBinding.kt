/*
 * Holds the save layout's views and connects its seven buttons to a SaveVideoPresenter. The
 * fragment assigns presenter and isPlayButtonVisible, and their setters update the views
 * immediately. The layout is expected to contain every id used here.
 */
package com.video.slowmo.databinding

import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdView
import com.video.slowmo.R
import com.video.slowmo.fragment.SaveVideoPresenter

/**
 * Binding of layout/fragment_save_video, written by hand in the data-binding generator's shape.
 * The setters of presenter and isPlayButtonVisible do what the layout's expressions would.
 */
class FragmentSaveVideoBinding private constructor(val root: View) {
    val adView: AdView = root.findViewById(R.id.adView)
    val constraintVideo: ConstraintLayout = root.findViewById(R.id.constraintVideo)
    val videoEdited: VideoView = root.findViewById(R.id.videoEdited)
    val ivPlay: ImageView = root.findViewById(R.id.ivPlay)

    /**
     * Each assignment replaces all seven click listeners. Each listener captures the value
     * assigned at that moment, so after setting null every tap does nothing.
     */
    var presenter: SaveVideoPresenter? = null
        set(value) {
            field = value
            // If an id is missing from the layout, findViewById returns null and
            // setOnClickListener throws.
            mapOf(
                R.id.videoEdited to SaveVideoPresenter::onVideoClick,
                R.id.btnSave to SaveVideoPresenter::onSaveVideoClick,
                R.id.btnNewVideo to SaveVideoPresenter::onNewVideoClick,
                R.id.btnWhatsapp to SaveVideoPresenter::onWhatsappClick,
                R.id.btnFacebook to SaveVideoPresenter::onFacebookClick,
                R.id.btnInstagram to SaveVideoPresenter::onInstagramClick,
                R.id.btnMore to SaveVideoPresenter::onMoreClick
            ).forEach { (id, click) -> root.findViewById<View>(id).setOnClickListener { value?.let(click) } }
        }

    /**
     * Null and false both give GONE; only true shows the play icon. The save test expects it to go
     * GONE while the video plays and return once it pauses.
     */
    var isPlayButtonVisible: Boolean? = null
        set(value) {
            field = value
            ivPlay.visibility = if (value == true) View.VISIBLE else View.GONE
        }

    companion object {
        /**
         * Static, so the reflective getMethod("bind").invoke(null, view) in
         * BaseFragmentWithViewModel finds it.
         */
        @JvmStatic
        fun bind(view: View) = FragmentSaveVideoBinding(view)
    }
}
