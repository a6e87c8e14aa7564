package com.obvizo.v2.core.common.banner_message

/** Banner messages of the host screens: a screen shows the messages sent to its banner id while it is registered. */
class BannerMessageManager {

    enum class InfoBannerType { ORANGE_WARNING }

    class BannerMessageData(val message: String, val type: InfoBannerType)

    private val mBanners = HashMap<String, (BannerMessageData) -> Unit>()

    /** The screen's banner for the id; null when the screen goes away. */
    fun setBanner(bannerId: String, banner: ((BannerMessageData) -> Unit)?) {
        if (banner == null) mBanners.remove(bannerId) else mBanners[bannerId] = banner
    }

    fun displayMessage(bannerId: String, data: BannerMessageData) {
        mBanners[bannerId]?.invoke(data)
    }

    companion object {
        private val sInstance = BannerMessageManager()

        @JvmStatic
        fun getInstance() = sInstance
    }
}
