/*
 * Shows the converted slow-motion video, lets the user play or pause it, save a copy and share it,
 * and logs analytics events through FirebaseEvent along the way. onViewCreated loads a banner ad,
 * sets the view model's convertedVideoPath from the Utils flags, binds this fragment as the
 * layout's presenter and registers the listener that sizes the video view. onResume then loads
 * that path into the VideoView, so the path must be set before then. Saving copies the file, asks
 * the media scanner to index the copy and then requests an in-app review. Sharing builds a URI for
 * the same converted file.
 */
package com.video.slowmo.fragment

import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.navigation.fragment.findNavController
import com.google.android.play.core.tasks.Task
import com.video.slowmo.R
import com.video.slowmo.VideoSlowMoApplication
import com.video.slowmo.baseClasses.BaseFragmentWithViewModel
import com.video.slowmo.databinding.FragmentSaveVideoBinding
import com.video.slowmo.utilites.AdMobHelper
import com.video.slowmo.utilites.FirebaseEvent
import com.video.slowmo.utilites.Utils
import com.video.slowmo.viewmodel.SaveVideoViewModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

/**
 * The layout reaches the SaveVideoPresenter overrides below through the presenter variable set in
 * onViewCreated.
 */
class SaveVideoFragment : BaseFragmentWithViewModel<FragmentSaveVideoBinding, SaveVideoViewModel>(),SaveVideoPresenter {


    override val fragmentId: Int
        get() = R.layout.fragment_save_video

    override val viewModelClass: Class<SaveVideoViewModel>
        get() = SaveVideoViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            val helper = AdMobHelper(it)
            binding.adView.loadAd(helper.showBannerAd())
        }

        //set Video Path which is saved on device
        viewModel.convertedVideoPath = Utils.getOutputFilePath(context, (if (Utils.isRemoveAudio) "SlowMotionWithoutAudio" else "SlowMotion") + Utils.fileExtension)

        // Without this the layout's bound click handlers have no target.
        binding.presenter = this

        // Sizing waits for preparation, because only then does the MediaPlayer know the video
        // dimensions.
        binding.videoEdited.setOnPreparedListener { mp -> setVideoPrepared(mp) }
    }


    /**
     * Fits the video inside constraintVideo and keeps its aspect ratio. Example: a 1920x1080 video
     * (vr about 1.78) in a 1080x1500 container (cr 0.72) takes the first branch, giving width 1080
     * and height 607. A null player leaves the layout unchanged.
     */
    private fun setVideoPrepared(mp: MediaPlayer?) {
        if (mp != null) {
            val vw = mp.videoWidth.toFloat()
            val vh = mp.videoHeight.toFloat()
            val vr = vw / vh

            val cw = binding.constraintVideo.width
            val ch = binding.constraintVideo.height
            val cr = cw.toFloat() / ch.toFloat()

            val videoLayoutParams = binding.videoEdited.layoutParams

            // A video relatively wider than the container fills the width, otherwise it fills the
            // height.
            if (vr > cr) {
                //video regime
                videoLayoutParams.width = cw
                videoLayoutParams.height = (cw.toFloat() / vr).toInt()
            } else {
                //phone regime
                videoLayoutParams.width = (vr * ch.toFloat()).toInt()
                videoLayoutParams.height = ch
            }

            binding.videoEdited.layoutParams = videoLayoutParams
        }
    }

    /**
     * Runs on every resume, so it reloads the URI and resets the play button each time.
     */
    private fun setVideoPlayer() {
        binding.videoEdited.setVideoURI(Uri.parse(viewModel.convertedVideoPath))
        // Seeks to 1 ms without starting playback, and the play button stays visible until a tap.
        binding.videoEdited.seekTo(1)
        binding.isPlayButtonVisible = true
        // When playback ends, the play button comes back so the next tap restarts it.
        binding.videoEdited.setOnCompletionListener { binding.isPlayButtonVisible = true }
    }

    /**
     * Play button visibility is kept opposite to the playing state.
     */
    override fun onVideoClick() {
        if (binding.videoEdited.isPlaying) {
            binding.isPlayButtonVisible = true
            binding.videoEdited.pause()
        } else {
            binding.isPlayButtonVisible = false
            binding.videoEdited.start()
        }
    }

    /**
     * Any exception is printed and a "not saved" toast shown. In that case no gallery scan or
     * review request happens.
     */
    override fun onSaveVideoClick() {
        try {
            context?.let {
                FirebaseEvent.getInstance(it).setScreenEvent("SaveEditedVideo",Bundle())
            }

            // Destination of the copy; the source is the converted file at convertedVideoPath.
            val file: File = Utils.getSaveFile()
            val channelDst: FileChannel
            val channelSrc: FileChannel
            // use closes both streams even if transferTo throws, and the exception then reaches
            // the catch below.
            FileInputStream(File(viewModel.convertedVideoPath).absolutePath).use { inStream ->
                FileOutputStream(file.absolutePath).use { outStream ->
                    channelSrc = inStream.channel
                    channelDst = outStream.channel
                    // Copies the whole source, from offset 0 to its size, into the file from Utils.getSaveFile().
                    channelSrc.transferTo(0, channelSrc.size(), channelDst)
                }
            }
            // Scanning starts only after both streams are closed, so the indexed file is complete.
            scanGallery(file.absolutePath)
            Toast.makeText(context, "Video Saved successfully", Toast.LENGTH_SHORT).show()
            // Reached only after a successful copy.
            manageInAppReview()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Video not saved", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNewVideoClick() {
        // Popping twice leaves this screen and the one before it.
        findNavController().popBackStack()
        findNavController().popBackStack()
    }


    /**
     * Each fixed-app share logs its shareType and then targets that app's package.
     */
    override fun onWhatsappClick() {
        setShareFirebaseEvent("ShareVideo","shareTypeWhatsApp")
        shareVideo("com.whatsapp")
    }

    override fun onFacebookClick() {
        setShareFirebaseEvent("ShareVideo","shareTypeFaceBook")
        shareVideo("com.facebook.katana")
    }

    override fun onInstagramClick() {
        setShareFirebaseEvent("ShareVideo","shareTypeInsta")
        shareVideo("com.instagram.android")
    }

    /**
     * Does nothing without a context. Unlike shareVideo, it sets no package, so the chooser offers
     * any app that accepts video.
     */
    override fun onMoreClick() {
        context?.let {
            setShareFirebaseEvent("ShareVideo","shareTypeOther")
            val fileLocation = File(viewModel.convertedVideoPath)
            val uri: Uri
            // API 24 and up get a content URI from the FileProvider with authority packageName +
            // ".provider". Older versions get a file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(it, it.packageName + ".provider", fileLocation)
            } else {
                uri = Uri.fromFile(fileLocation)
            }
            ShareCompat.IntentBuilder(it)
                    .setStream(uri)
                    .setType("video/*")
                    .setChooserTitle("Share video...")
                    .startChooser()
        }
    }

    /**
     * appName is a package name. setPackage restricts delivery to it, and if no activity there
     * accepts the intent, startActivity throws and the catch shows no_app_found.
     */
    private fun shareVideo(appName: String) {
        context?.let {
            val fileLocation = File(viewModel.convertedVideoPath)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(it, it.packageName + ".provider", fileLocation)
            } else {
                uri = Uri.fromFile(fileLocation)
            }

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.setPackage(appName)
            shareIntent.type = "video/*"
            shareIntent.putExtra(Intent.EXTRA_TEXT, context?.getString(R.string.share_video_description))
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

            try {
                it.startActivity(shareIntent)
            } catch (ex: java.lang.Exception) {
                Toast.makeText(it, R.string.no_app_found, Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * With no MIME types passed, the scanner works out the type from the file itself. The callback
     * only logs the scanned path and URI.
     */
    private fun scanGallery(strFile: String) {
        MediaScannerConnection.scanFile(context, arrayOf(strFile), null
        ) { path, uri ->
            Log.i("ExternalStorage", "Scanned " + path + ":")
            Log.i("ExternalStorage", "-> uri=" + uri)
        }
    }

    /**
     * Reloads the player and logs the screen name on every resume.
     */
    override fun onResume() {
        super.onResume()
        setVideoPlayer()
        context?.let {
            FirebaseEvent.getInstance(it).setScreenName("SaveVideo")
        }
    }

    private fun setShareFirebaseEvent(event: String,shareType:String) {
        context?.let {
            val bundle = Bundle().apply {
                // Stored under the key "shareType" and logged as part of the given event.
                putString("shareType",shareType)
            }
            FirebaseEvent.getInstance(it).setScreenEvent(event,bundle)
        }
    }


    /**
     * Launches the review flow only when the application holds both reviewInfo and a manager and
     * the fragment has an activity. Otherwise result is null and no review event is logged.
     */
    private fun manageInAppReview() {
        val result: Task<Void>? = VideoSlowMoApplication.instance.reviewInfo?.let { reviewInfo ->
            VideoSlowMoApplication.instance.manager?.let {  manager ->
                lifecycleActivity?.let { activity ->
                    manager.launchReviewFlow(activity, reviewInfo)
                }
            }

        }

        result?.let {
            // The complete listener fires on success and on failure, so "SlowMoReview" is logged
            // either way.
            it.addOnCompleteListener {
                context?.let {
                    FirebaseEvent.getInstance(it).setScreenEvent("SlowMoReview",Bundle())
                }
            }
        }
    }

}
