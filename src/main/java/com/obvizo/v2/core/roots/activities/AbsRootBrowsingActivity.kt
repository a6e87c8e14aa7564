package com.obvizo.v2.core.roots.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.obvizo.v2.commerce.core.bag.CommerceBagFragment
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment
import com.obvizo.v2.commerce.core.users.profile.OrdersSectionFragment
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.forms.FormSectionFragment
import com.obvizo.v2.core.widgets.WidgetsSectionFragment
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign
import com.obvizo.v2.data.SettingsConstants.ModuleType

/**
 * The root of the app's menu: it shows one section of the settings, the one its intent names or
 * else the first, and routes the section's type to the page that displays it.
 */
abstract class AbsRootBrowsingActivity : GBNavbarActivity() {

    lateinit var sectionId: String
        private set

    override fun isNavbarCollapsed() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionId = intent.getStringExtra(EXTRA_SECTION_ID) ?: Settings.getFirstSectionId()
        if (Settings.isSectionOnRoot(sectionId)) {
            navbar.setTitle(Settings.getGbsettingsSectionsTitle(sectionId), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == HorizontalAlign.CENTER)
        }
        if (savedInstanceState == null) {
            createSectionFragment(sectionId, Settings.getSectionModule(sectionId))?.let {
                supportFragmentManager.beginTransaction().replace(mContent.id, it).commitNow()
            }
        }
    }

    /** The page of a section, by the section's type; null for a type that has no page. */
    protected open fun createSectionFragment(sectionId: String, type: ModuleType?): Fragment? = when (type) {
        ModuleType.COMMERCE_COLLECTIONS ->
            if (Settings.getSectionDesign(sectionId) == CommerceCollectionsAdapter.DESIGN_VISUAL) CollectionListVisualFragment.newInstance(sectionId, Settings.getSectionPosition(sectionId))
            else CollectionListClassicFragment.newInstance(sectionId, Settings.getSectionPosition(sectionId))
        ModuleType.COMMERCE_BAG -> CommerceBagFragment.newInstance(sectionId, Settings.getSectionPosition(sectionId))
        ModuleType.FORM -> FormSectionFragment.newInstance(sectionId, Settings.getSectionPosition(sectionId))
        ModuleType.WIDGETS -> WidgetsSectionFragment.newInstance(sectionId, Settings.getSectionPosition(sectionId))
        ModuleType.USER_ORDERS -> OrdersSectionFragment.newInstance(sectionId, Settings.getSectionPosition(sectionId))
        else -> null
    }

    companion object {
        const val EXTRA_SECTION_ID = "sectionId"

        /** Starts the root on a section, or on the first section when sectionId is null. */
        @JvmStatic
        fun startActivity(context: Context, sectionId: String?, flags: Int) {
            val intent = Intent(context, RootActivity::class.java).putExtra(EXTRA_SECTION_ID, sectionId)
            intent.flags = flags
            context.startActivity(intent)
        }
    }
}
