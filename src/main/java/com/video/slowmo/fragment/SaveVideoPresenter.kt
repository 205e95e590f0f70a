/*
 * Save-screen click callbacks; SaveVideoFragment implements them and binds itself as presenter.
 */
package com.video.slowmo.fragment

interface SaveVideoPresenter {

    fun onVideoClick()

    fun onSaveVideoClick()

    fun onNewVideoClick()

    fun onWhatsappClick()

    fun onFacebookClick()

    fun onInstagramClick()

    fun onMoreClick()
}
