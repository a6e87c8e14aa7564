/*
 * Shows a labelled subtotal line for a bag reminder that follows the bag held by the commerce
 * repository. The constructors inflate the layout and pad it sideways. initUI styles and labels
 * the row, then subscribes to the bag's LiveData, so the value text is reformatted each time the
 * bag changes.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.bag_reminder_subtotal_layout.view.*

class BagReminderSubtotalContainer : RelativeLayout {

    // Holds the observer registered in initUI.
    private var obsLiveBag: Observer<GBBag>? = null

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_subtotal_layout, this, true)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_subtotal_layout, this, true)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.bag_reminder_subtotal_layout, this, true)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    // The context argument hides the view's own context and must be a LifecycleOwner, or the cast
    // below throws.
    fun initUI(sectionId: String, context: Context?) {
        view_tv_subtotal_label.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(sectionId, COMMERCE_BAG))
        view_tv_subtotal_value.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(sectionId, COMMERCE_BAG))

        view_tv_subtotal_label.text = Languages.getCommerceBagSubtotal()

        // A null bag or a null subtotal throws instead of blanking the value.
        obsLiveBag = androidx.lifecycle.Observer { gbBag -> view_tv_subtotal_value.text = CommerceUtils.getFormattedPrice(gbBag?.subtotalValue ?: throw NullPointerException()) }
        // LiveData delivers updates only while the owner is at least started, delivers the current
        // value when it becomes active, and removes the observer when the owner is destroyed. Each
        // call to initUI registers one more observer.
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(context as LifecycleOwner, obsLiveBag!!)

    }
}
