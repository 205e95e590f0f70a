/*
 * The common parent that every screen's view model must extend, as BaseFragmentWithViewModel's
 * type bound requires.
 */
package com.video.slowmo.baseClasses

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
