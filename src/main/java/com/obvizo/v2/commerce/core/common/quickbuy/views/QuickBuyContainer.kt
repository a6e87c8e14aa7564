/*
 * A layout holding a quick-buy button and a loading spinner, with the button's enabled state tied
 * to loading and to bag stock. initUI styles the button, shows the spinner on click and passes the
 * variant and this container to the click callback. It also watches the bag LiveData to update
 * stock for variants without option values. The context must be a LifecycleOwner, and setIsLoading
 * is what turns the spinner off again.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.LifecycleOwner

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.nexolife.nancyamancio.GBCommerceModule.R
import kotlinx.android.synthetic.main.quick_buy_container.view.*

class QuickBuyContainer : RelativeLayout {

    // Last stock answer from the bag observer; it starts true so the button is usable before the
    // bag first emits, and setIsLoading reads it.
    var hasMoreStock: Boolean = true

    // Mirrors the container's enabled state onto the inner button, dimming it to 40% opacity when
    // disabled.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        quick_buy_button.isEnabled = enabled
        quick_buy_button.alpha = if (enabled) 1f else 0.4f
    }

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
    }

    fun initUI(uiParams: UIParams, variant: GBVariant) {
        val quickBuyStyle = GBButtonGlobalStyleHelper.startHelperButton(this.quick_buy_button)
        quickBuyStyle.styleButtonWithLevel(2, uiParams.getQuickBuyButtonSettings())

        quick_buy_button.setText(Languages.getCommerceQuickBuyAddToCart())
        quick_buy_button.textView.maxLines = 1
        quick_buy_button.textView.ellipsize = TextUtils.TruncateAt.END

        quick_buy_button.setOnClickListener {
            view_progress_bar_loading.visibility = View.VISIBLE
            uiParams.quickBuyButtonClickedCallBack?.buttonClickedCall(variant, this)
        }

        // The cast throws if the context is not a LifecycleOwner; each initUI call adds another
        // observer tied to that owner.
        CommerceRepository.getInstance().bagRepository.getGbBagLive().observe(context as LifecycleOwner, androidx.lifecycle.Observer {
            it?.let {
                // Only variants with no option values get stock updates here; for others
                // hasMoreStock keeps its value.
                if (variant.option_values.isEmpty())
                {
                    hasMoreStock = it.hasVariantMoreStock(variant.id)
                    isEnabled = it.hasVariantMoreStock(variant.id)
                }
            }
        })

        // Puts the button in its idle state: label shown, spinner hidden, enabled only if stock
        // remains.
        setIsLoading(false)
    }

    fun setIsLoading(isLoading: Boolean) {
        // For example, isLoading false with hasMoreStock false still leaves the button disabled.
        isEnabled = !isLoading && hasMoreStock
        quick_buy_button.setText(if (isLoading) "" else Languages.getCommerceQuickBuyAddToCart())
        // The spinner appears only while loading and only when the button itself is visible.
        view_progress_bar_loading.visibility = if (isLoading && quick_buy_button.visibility == VISIBLE) VISIBLE else View.GONE
    }
}
