package com.obvizo.gbuikit.material.dropdown

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUISpinnerStyle

/**
 * A material dropdown: a box showing the selected value that lists its items on a tap. A picked
 * item is reported to the listener and, with automatic selection on, shown as the value;
 * selectItem and setSelectedValue only change the value shown. The primary colour is the text and
 * border colour, the secondary one the background; changes to spinnerSyle show with the next value.
 */
open class GBUIMatDropdown(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnDropdownEventListener {
        fun onItemSelected(position: Int, item: GBUIDropdownItem)
    }

    val spinnerSyle: GBUISpinnerStyle? = GBUISpinnerStyle()

    private val mValueView = TextView(context)
    private var mItems: List<GBUIDropdownItem> = emptyList()
    private var mListener: OnDropdownEventListener? = null
    private var mAutoItemSelection = true
    private var mPrimaryColor = Color.BLACK
    private var mSecondaryColor = Color.TRANSPARENT

    init {
        mValueView.maxLines = 1
        addView(mValueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { if (isEnabled && mItems.isNotEmpty()) showItems(mItems) }
        applyStyle()
    }

    private fun showItems(items: List<GBUIDropdownItem>) {
        AlertDialog.Builder(context).setItems(items.map { it.value }.toTypedArray()) { _, position ->
            if (mAutoItemSelection) selectItem(position)
            mListener?.onItemSelected(position, items[position])
        }.show()
    }

    fun setDropdownEventListener(l: OnDropdownEventListener) {
        mListener = l
    }

    fun setAutoItemSelectionEnabled(enabled: Boolean) {
        mAutoItemSelection = enabled
    }

    fun setDropdownItems(items: List<GBUIDropdownItem>) {
        mItems = items.toList()
    }

    /** Shows the item at index as the value; an index outside the items leaves the value as it is. */
    fun selectItem(index: Int) {
        mItems.getOrNull(index)?.let { setSelectedValue(it.value) }
    }

    fun setSelectedValue(value: String) {
        mValueView.text = value
        applyStyle()
    }

    fun setPrimaryColor(c: GBUIColor) {
        mPrimaryColor = c.color
        applyStyle()
    }

    fun setSecondaryColor(c: GBUIColor) {
        mSecondaryColor = c.color
        applyStyle()
    }

    fun setBorderType(t: GBUISpinnerStyle.BorderType) {
        spinnerSyle?.borderType = t
        applyStyle()
    }

    fun setDropdownWidth(px: Int) {
        layoutParams = (layoutParams ?: LayoutParams(px, LayoutParams.WRAP_CONTENT)).apply { width = px }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.4f
    }

    private fun applyStyle() {
        val style = spinnerSyle ?: return
        val density = resources.displayMetrics.density
        background = GradientDrawable().apply {
            setColor(mSecondaryColor)
            style.borderType?.let {
                setStroke(density.toInt().coerceAtLeast(1), mPrimaryColor)
                cornerRadius = when (it) {
                    GBUISpinnerStyle.BorderType.SQUARE -> 0f
                    GBUISpinnerStyle.BorderType.ROUNDED -> 24 * density
                    GBUISpinnerStyle.BorderType.SQUAREROUNDED -> 6 * density
                }
            }
        }
        style.contentPadding.let { setPadding(it.left, it.top, it.right, it.bottom) }
        (mValueView.layoutParams as LayoutParams).gravity = if (style.centerContent) Gravity.CENTER else Gravity.CENTER_VERTICAL or Gravity.START
        if (style.valueMaxEms > 0) mValueView.maxEms = style.valueMaxEms
        mValueView.setTextColor(mPrimaryColor)
    }
}
