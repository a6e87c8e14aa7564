/*
 * Visual collection-list screen: it reuses the base page and then colours the list container with
 * the visual list background colour and opacity for the section. `newInstance` builds the fragment
 * and records the section id and position through `createBundle`.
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

class CollectionListVisualFragment: CollectionListBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The base call builds or reuses the page; until it has run, `mViewMainContainer` is null
        // and no background would be set.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val design = DesignType.COMMERCE_COLLECTIONLIST

        // Uses the visual settings instead of the classic ones, merged into one colour by
        // `addOpacity`; it is reapplied on every `onCreateView`.
        val bgColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(mSectionId, design), DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(mSectionId, design))
        mViewMainContainer?.findViewById<FrameLayout>(R.id.view_container)?.setBackgroundColor(bgColor)

        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        @JvmStatic
        fun newInstance(sectionId:String, sectionPosition: Int): SimpleNavbarFragment {
            val fragment = CollectionListVisualFragment()
            fragment.createBundle(sectionId, sectionPosition)
            return fragment
        }
    }
}
