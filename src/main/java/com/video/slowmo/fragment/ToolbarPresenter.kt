/*
 * Callback contract for a toolbar's silent action, with one no-argument method.
 */
package com.video.slowmo.fragment

interface ToolbarPresenter {

    fun onSilentClick()
}
