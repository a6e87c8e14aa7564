/*
 * Classic collection-list screen: the base class builds the page, and then this class tints the
 * list container with the classic background colour and opacity for the section. `newInstance`
 * stores the section id and position through `createBundle` before returning the fragment.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.nexolife.nancyamancio.GBCommerceModule.R

class CollectionListClassicFragment: CollectionListBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Super has to run first, because `mViewMainContainer` stays null until the base class
        // builds it, and the ?. call below would then silently skip the background.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val design = DesignType.COMMERCE_COLLECTIONLIST

        // The classic colour and opacity are read per section and merged by `addOpacity` into one
        // colour; this runs on every call, even when the cached view is reused.
        val bgColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignClassicListbackgroundcolor(mSectionId, design), DesignSettings.getGbsettingsSectionsDesignClassicListbackgroundopacity(mSectionId, design))
        mViewMainContainer?.findViewById<FrameLayout>(R.id.view_container)?.setBackgroundColor(bgColor)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(sectionId:String, sectionPosition: Int): SimpleNavbarFragment {
            val fragment = CollectionListClassicFragment()
            fragment.createBundle(sectionId, sectionPosition)
            return fragment
        }
    }
}
