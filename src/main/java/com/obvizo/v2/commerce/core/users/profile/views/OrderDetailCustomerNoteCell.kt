/*
 * Shows a customer note on an order detail screen as a title and a body text. Each constructor
 * inflates the note layout into the inherited mContent container. init then applies the base cell
 * styling and the order fonts, and sets the padding. The two setters only replace text, so they
 * can be called before or after init.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.CommonCell2

class OrderDetailCustomerNoteCell : CommonCell2 {

    constructor(context: Context?) : super(context) {
        // Passing true attaches the inflated views under mContent, which is why the later
        // findViewById lookups can find the title and text views.
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)
    }

    /**
     * Runs the base initUI first and then overrides the fonts and background, so the values set
     * here win over whatever the base styling applied.
     */
    fun init(uiParams: OrderUIParameters) {
        super.initUI(uiParams)

        findViewById<GBTextView>(R.id.order_details_customer_note_title).setGBSettingsFont(uiParams.mSubtitleFont)
        findViewById<GBTextView>(R.id.order_details_customer_note_text).setGBSettingsFont(uiParams.mInfosFont)

        // Padding is split between two views: the cell gets only horizontal padding and mContent
        // gets only vertical padding. For example, if the dimension resolves to 16px, the content
        // sits 16px in from the sides and has 16px above and below it.
        this.setBackgroundColor(Color.TRANSPARENT)
        val padding = resources.getDimensionPixelOffset(R.dimen.profile_order_cell_padding)
        setPadding(padding, 0, padding, 0)

        mContent.setPadding(0, padding, 0, padding)
    }

    /**
     * Looks the view up on every call instead of caching it, so a setter can run at any time after
     * construction.
     */
    fun setCustomerNoteTitle(title : String) {
        val label = findViewById<GBTextView>(R.id.order_details_customer_note_title)
        label.text = title
    }

    fun setCustomerNoteText(text: String) {
        val label = findViewById<GBTextView>(R.id.order_details_customer_note_text)
        label.text = text
    }

}
