/*
 * Builds the shared collection-list page inside the navbar fragment's content view, and caches the
 * view tree so that later `onCreateView` calls reuse it instead of inflating again. On the first
 * build it binds a collections adapter to the list, ties the navbar to the list's scrolling, pads
 * the list below the navbar and, for sections not at the root, sets the navbar title. Subclasses
 * call super first and then style `mViewMainContainer`. A view-item-list stat is sent on every
 * `onCreateView` call, when a commerce tracker and a section title exist.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign
import com.nexolife.nancyamancio.GBCommerceModule.R

abstract class CollectionListBaseFragment: SimpleNavbarFragment() {

    /**
     * Null until the first `onCreateView`, and then doubles as the guard that builds the layout
     * only once per fragment instance; subclasses can read it but not reassign it.
     */
    protected var mViewMainContainer: ViewGroup? = null
        private set
    /**
     * The view returned on every call, which is the same object once it has been built.
     */
    private var mViewParentContainer: ViewGroup? = null

    private lateinit var mAdapter: CommerceCollectionsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (mViewMainContainer == null) {
            // Conteneur du toute la page
            mViewParentContainer = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?

            mViewMainContainer = inflater.inflate(R.layout.commerce_collection_list, getContentView(), true) as ViewGroup

            // `context!!` throws if the fragment is not attached when the view is first built.
            mAdapter = CommerceCollectionsAdapter(context!!, mSectionId)
            mViewMainContainer?.findViewById<GBRecyclerView>(R.id.view_list)?.setGBAdapter(mAdapter)

            attachNavbarToScroll(mViewMainContainer?.findViewById<GBRecyclerView>(R.id.view_list))

            // Offset the list content below the navbar
            val pixDiff = mNavbar.getNavBarHeight().toInt()
            // The top padding equals the navbar height: for example, a 56 px navbar pushes the
            // first item 56 px down.
            mViewMainContainer?.findViewById<GBRecyclerView>(R.id.view_list)?.setPadding(0, pixDiff, 0, 0)

            // Root sections get no title from this code.
            if (!Settings.isSectionOnRoot(mSectionId)) {
                // On met le titre si on a besoin de l'option sur la navbar
                mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), (NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER))
            }
        }

        // Placed outside the build-once block, so tracking fires each time the view is requested,
        // including when the cached view is reused.
        if(StatsManager.getInstance().commerceFirebaseManager != null && Settings.getGbsettingsSectionsTitle(mSectionId)!=null){
            StatsManager.getInstance().commerceFirebaseManager!!.trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId))
        }

        return mViewParentContainer
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
