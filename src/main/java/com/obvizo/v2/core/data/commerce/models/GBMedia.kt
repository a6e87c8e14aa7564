package com.obvizo.v2.core.data.commerce.models

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.data.SettingsConstants

/** An image of a variant. The backend serves one image for every format and size. */
class GBMedia(val url: String?) {

    fun getMediaUrl(format: SettingsConstants.ThumbFormat, size: CommonConstants.ImageSize): String? = url
}
