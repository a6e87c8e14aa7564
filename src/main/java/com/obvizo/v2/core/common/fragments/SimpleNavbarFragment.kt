package com.obvizo.v2.core.common.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar

/**
 * A section page under the host's navbar: its content container lies beneath the navbar, and a
 * list attached to the navbar scrolls beneath it.
 */
abstract class SimpleNavbarFragment : Fragment() {

    protected lateinit var mSectionId: String
    protected lateinit var mNavbar: CommonNavbar
    private var mContentView: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSectionId = requireArguments().getString(ARG_SECTION_ID)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mNavbar = (requireActivity() as GBNavbarActivity).navbar
        val content = FrameLayout(requireContext())
        mContentView = content
        return content
    }

    fun getContentView(): ViewGroup? = mContentView

    /** Lets the list's content scroll beneath the navbar, through its top padding. */
    fun attachNavbarToScroll(list: GBRecyclerView?) {
        list?.clipToPadding = false
    }

    protected fun createBundle(sectionId: String, sectionPosition: Int) {
        arguments = Bundle().apply {
            putString(ARG_SECTION_ID, sectionId)
            putInt(ARG_SECTION_POSITION, sectionPosition)
        }
    }

    companion object {
        const val ARG_SECTION_ID = "sectionId"
        const val ARG_SECTION_POSITION = "sectionPosition"
    }
}
