package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.LiveData
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos

/** The shop settings that the form visibility rules read. */
object CommerceFormValidator {

    var mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos>? = CommerceRepository.getInstance().commerceInfos
}
