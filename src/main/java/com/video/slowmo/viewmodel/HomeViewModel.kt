/*
 * ViewModel that adds nothing beyond BaseViewModel.
 */
package com.video.slowmo.viewmodel

import com.video.slowmo.baseClasses.BaseViewModel

class HomeViewModel: BaseViewModel()
