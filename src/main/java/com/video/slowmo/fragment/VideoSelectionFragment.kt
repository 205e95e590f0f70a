/*
 * Takes a video path from the fragment arguments, shows it on a timeline view and registers itself
 * as that view's listener. When the user picks slow motion, flash or trim, it builds an FFmpeg
 * command line for the chosen range. It then hands the command to startVideoConversion, which all
 * three actions share. That method runs FFmpeg asynchronously and drives a progress dialog from
 * FFmpeg statistics measured against an expected output length. It can also run a second pass that
 * drops the audio. On success it moves to the save screen, possibly after an interstitial ad. The
 * output paths set in onViewCreated are read by every click callback, and each action first asks
 * the view model to delete earlier outputs.
 */
package com.video.slowmo.fragment

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.navigation.fragment.findNavController

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.example.videotimelineselection.interfaces.OnTrimVideoListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.video.slowmo.R
import com.video.slowmo.baseClasses.BaseFragmentWithViewModel
import com.video.slowmo.databinding.FragmentVideoSelectionBinding
import com.video.slowmo.utilites.AdMobHelper
import com.video.slowmo.utilites.FirebaseEvent
import com.video.slowmo.utilites.Utils
import com.video.slowmo.viewmodel.VideoSelectionViewModel

class VideoSelectionFragment :
    BaseFragmentWithViewModel<FragmentVideoSelectionBinding, VideoSelectionViewModel>(),
    OnTrimVideoListener {
    /**
     * Target of every first-pass command, and the input of the audio-stripping second pass.
     */
    private var outPutFilePath: String? = null
    private var selectedFilePath: String? = null
    /**
     * Written only by the second pass that removes the audio track.
     */
    private var withoutAudioFilePath: String? = null

    /**
     * Assigned only when a context is present in onViewCreated, and read later in the success
     * branch of startVideoConversion.
     */
    lateinit var adMobHelper: AdMobHelper

    override val fragmentId: Int
        get() = R.layout.fragment_video_selection

    override val viewModelClass: Class<VideoSelectionViewModel>
        get() = VideoSelectionViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            adMobHelper = AdMobHelper(it)
            binding.adView.loadAd(adMobHelper.showBannerAd())
        }

        // Each click callback passes this flag to startVideoConversion to decide on the second
        // pass; here it starts as false.
        Utils.isRemoveAudio = false
        arguments?.let {

            selectedFilePath = it.getString("selected_file_path")

            binding.timeLine.setVideoURI(Uri.parse(selectedFilePath))
            binding.timeLine.setOnTrimVideoListener(this)


            // The name is a fixed prefix plus the extension from Utils.getExtensionOfVideo; if
            // selectedFilePath is null, the safe call yields null and the string template inserts
            // the text "null".
            outPutFilePath =
                Utils.getOutputFilePath(context, "SlowMotion${selectedFilePath?.let { path -> Utils.getExtensionOfVideo(path) }}")
            withoutAudioFilePath =
                Utils.getOutputFilePath(context, "SlowMotionWithoutAudio${selectedFilePath?.let { path -> Utils.getExtensionOfVideo(path) }}")
        }
    }

    override fun onTrimStarted() {

    }

    /**
     * Cuts the video at startTime and endTime into three parts and plays the middle part at half
     * speed (setpts=2*, atempo=0.5), then joins them again. The millisecond values are
     * integer-divided to whole seconds, so 2500 and 7900 become cut points 2 and 7.
     */
    override fun onSlowMotionClick(startTime: Long, endTime: Long, videoDuration: Int) {
        viewModel.deleteFileIfExist(outPutFilePath,withoutAudioFilePath)

        setFirebaseEvent("SlowMotion")
        // Each space in the path is wrapped in single quotes so that FFmpegKit's argument
        // splitting keeps the path as one argument.
        val cmd = ("-y -i " + selectedFilePath?.replace(
            " ",
            "' '"
        ) + " -filter_complex [0:v]trim=0:" + startTime / 1000 + ",setpts=PTS-STARTPTS[v1];[0:v]trim=" + startTime / 1000 + ":" + endTime / 1000 + ",setpts=2*(PTS-STARTPTS)[v2];[0:v]trim=" + endTime / 1000 + ",setpts=PTS-STARTPTS[v3];[0:a]atrim=" + "0:" + startTime / 1000 + ",asetpts=PTS-STARTPTS[a1];[0:a]atrim=" + startTime / 1000 + ":" + endTime / 1000 + ",asetpts=PTS-STARTPTS,atempo=0.5[a2];[0:a]atrim=" + endTime / 1000 + ",asetpts=PTS-STARTPTS[a3];[v1][a1][v2][a2][v3][a3]concat=n=3:v=1:a=1 -b:v 2097k -vcodec mpeg4 -crf 0 -preset superfast " + outPutFilePath)


        // The middle part lasts twice as long, so the output grows by its length: 10000 + (7900 -
        // 2500) = 15400 ms.
        startVideoConversion(
            cmd, (videoDuration + (endTime - startTime)), context?.getString(
                R.string.slow_motion
            ), Utils.isRemoveAudio
        )
    }

    /**
     * Same three-part split as slow motion, but the middle part plays at double speed
     * (setpts=0.5*, atempo=2).
     */
    override fun onFlashClick(startTime: Long, endTime: Long, videoDuration: Int) {
        viewModel.deleteFileIfExist(outPutFilePath,withoutAudioFilePath)

        setFirebaseEvent("Flash")
        val cmd = ("-y -i " + selectedFilePath?.replace(
            " ",
            "' '"
        ) + " -filter_complex [0:v]trim=0:" + startTime / 1000 + ",setpts=PTS-STARTPTS[v1];[0:v]trim=" + startTime / 1000 + ":" + endTime / 1000 + ",setpts=0.5*(PTS-STARTPTS)[v2];[0:v]trim=" + endTime / 1000 + ",setpts=PTS-STARTPTS[v3];[0:a]atrim=" + "0:" + startTime / 1000 + ",asetpts=PTS-STARTPTS[a1];[0:a]atrim=" + startTime / 1000 + ":" + endTime / 1000 + ",asetpts=PTS-STARTPTS,atempo=2[a2];[0:a]atrim=" + endTime / 1000 + ",asetpts=PTS-STARTPTS[a3];[v1][a1][v2][a2][v3][a3]concat=n=3:v=1:a=1 -b:v 2097k -vcodec mpeg4 -crf 0 -preset superfast " + outPutFilePath)
        // The middle part shrinks by half its length: 10000 - 5400 / 2 = 7300 ms.
        startVideoConversion(
            cmd,
            videoDuration - (endTime - startTime) / 2,
            context?.getString(R.string.flash),
            Utils.isRemoveAudio
        )
    }

    /**
     * Cuts out only the selected range with -ss/-to. The -c copy option copies the streams without
     * re-encoding them.
     */
    override fun onTrimClick(startTime: Long, endTime: Long, videoDuration: Int) {
        viewModel.deleteFileIfExist(outPutFilePath,withoutAudioFilePath)

        setFirebaseEvent("Trim")

        val cmd = ("-y -i " + selectedFilePath?.replace(
            " ",
            "' '"
        ) + " -ss " + Utils.convertMillisToHMmSs(
            startTime
        ) + " -to " + Utils.convertMillisToHMmSs(
            endTime
        ) + " -c copy " + outPutFilePath)

        // The output keeps only the selected range, so its expected length is endTime - startTime.
        startVideoConversion(
            cmd,
            (endTime - startTime),
            context?.getString(R.string.trim),
            Utils.isRemoveAudio
        )
    }

    private fun startVideoConversion(
        exe: String,
        expectedVideoDuration: Long,
        selectedOption: String?,
        isRemoveAudio: Boolean = false
    ) {

        // The dialog is null when no option label was given, for example with no context. Every
        // later dismiss or progress call uses a safe call for this reason.
        val customProgressDialog =
            selectedOption?.let {
                CustomProgressDialog.display(
                    childFragmentManager, it
                )
            }

        // This callback runs off the main thread, which is why the navigation and the ad are
        // posted to the main looper below.
        FFmpegKit.executeAsync(exe) { session ->
            Log.d("TAG", "startVideoConversion: session  $session")

            if (session.returnCode.isSuccess) {

                if (isRemoveAudio) {
                    customProgressDialog?.dismiss()
                    // Second pass: strip the audio track from the converted file
                    val cmd = "-y -i " + outPutFilePath + " -c:v copy -an " + withoutAudioFilePath
                    // The second pass reads the first pass's output and keeps its length. It leaves
                    // isRemoveAudio at its default of false, so it runs only once.
                    startVideoConversion(
                        cmd,
                        expectedVideoDuration,
                        context?.getString(R.string.slow_motion)
                    )
                } else {
                    customProgressDialog?.dismiss()
                    context?.let {
                        // Fragment navigation and showing an ad need the main thread.
                        Handler(Looper.getMainLooper()).post {

                            // With no interstitial available, the save screen opens at once.
                            if (adMobHelper.showInterstitialAd() == null) {
                                openSaveVideoScreen()
                            } else {
                                val ad: InterstitialAd? = adMobHelper.showInterstitialAd()
                                if (ad != null) {
                                    ad.fullScreenContentCallback =
                                        object : FullScreenContentCallback() {
                                            // Dismissal triggers no navigation, because the save
                                            // screen was already opened when the ad was shown.
                                            override fun onAdDismissedFullScreenContent() {
                                                // Called when fullscreen content is dismissed.
                                                Log.d("TAG", "Ad was dismissed.")
                                            }

                                            // When the ad fails to show, the helper is notified
                                            // and the flow still continues to the save screen.
                                            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                                                // Called when fullscreen content failed to show.
                                                adMobHelper.interstitialAdError()

                                                openSaveVideoScreen()

                                                Log.d("TAG", "Ad failed to show. ${adError?.message}")
                                            }

                                            override fun onAdShowedFullScreenContent() {
                                                // Called when fullscreen content is shown.
                                                openSaveVideoScreen()

                                                Log.d("TAG", "Ad showed fullscreen content.")
                                                adMobHelper.interstitialAdError()
                                            }
                                        }
                                    ad.show(mActivity)

                                    Log.d(
                                        "TAG",
                                        "slowMotion: success outPutFilePath $outPutFilePath"
                                    )
                                }
                            }

                        }

                    }
                }

            } else if (session.returnCode.isCancel) {
                customProgressDialog?.dismiss()
                Log.i("TAG", "Execution cancelled by user.")
            } else {
                customProgressDialog?.dismiss()
                Log.d("TAG", String.format("Execution failed returnCode=%s", session.returnCode))
            }

        }

        // The statistics callback is a global FFmpegKit setting, and each conversion replaces the
        // previous one. Progress is elapsed output time over expected length in percent: 7700 of
        // 15400 ms gives 50.
        FFmpegKitConfig.enableStatisticsCallback { statistics ->
            var tempProgress: Long = (statistics.time * 100) / expectedVideoDuration
            // The real output can run past the estimate, so the value is capped at 100.
            if (tempProgress > 100) {
                tempProgress = 100
            }
            customProgressDialog?.onProgressChangeListener(tempProgress)

            Log.d(
                "TAG",
                "startVideoConversion: progress $tempProgress time ${statistics.time} expectedVideoDuration $expectedVideoDuration"
            )

        }

    }

    /**
     * These listener callbacks do nothing in this fragment.
     */
    override fun onError(message: String) {}
    override fun cancelAction() {}
    override fun getResult(uri: Uri) {}

    /**
     * Navigates by destination id from the current navigation graph.
     */
    fun openSaveVideoScreen() {
        findNavController().navigate(R.id.saveVideoFragment)

    }

    /**
     * Logs the action name with an empty bundle, and does nothing when the fragment has no
     * context.
     */
    private fun setFirebaseEvent(eventName: String) {
        context?.let { FirebaseEvent.getInstance(it).setScreenEvent(eventName, Bundle()) }

    }

    /**
     * The screen name is set again on every resume, not only on creation.
     */
    override fun onResume() {
        super.onResume()
        context?.let {
            FirebaseEvent.getInstance(it)
                .setScreenName("VideoSelection")
        }
    }
}
