/*
 * display puts the label in the arguments and shows the dialog. onCreateDialog then builds a
 * horizontal bar and keeps a reference to it, and onProgressChangeListener writes into that bar.
 * Any progress that arrives before the dialog is created is dropped, because the bar is still
 * null.
 */
package com.video.slowmo.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Shows the running conversion's label and its progress from 0 to 100.
 */
class CustomProgressDialog : DialogFragment() {

    /**
     * Volatile because the main thread writes it in onCreateDialog and the converter's thread
     * reads it.
     */
    @Volatile
    private var progressBar: ProgressBar? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bar = ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal)
        progressBar = bar
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireArguments().getString(LABEL))
            .setView(bar)
            .create()
    }

    /**
     * Called from FFmpeg's thread; ProgressBar posts the change to the main thread itself.
     */
    fun onProgressChangeListener(progress: Long) {
        // The bar's default maximum is 100, so a value of 50 fills it halfway.
        progressBar?.progress = progress.toInt()
    }

    companion object {
        private const val LABEL = "label"

        fun display(fragmentManager: FragmentManager, label: String) = CustomProgressDialog().apply {
            arguments = Bundle().apply { putString(LABEL, label) }
            // Not cancelable, so neither back nor an outside tap can close it. Only the caller's
            // dismiss removes it.
            isCancelable = false
            // LABEL also serves as the fragment tag.
            show(fragmentManager, LABEL)
        }
    }
}
