package com.obvizo.v2.core.widgets.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters

/**
 * The base of the widget cells: the widget's area (mWidgetContent) holds the content (mContent),
 * which subclasses inflate their layout into and which initUI sets within the widget's margins.
 */
abstract class WidgetCommonCell : FrameLayout {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    protected val mWidgetContent: FrameLayout = FrameLayout(context)
    protected val mContent: ViewGroup = FrameLayout(context)

    init {
        addView(mWidgetContent, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mWidgetContent.addView(mContent, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Keeps the subclass's views once its layout is inflated; initUI calls it first. */
    abstract fun findViews()

    open fun initUI(uiParameters: WidgetCommonBaseUIParameters) {
        findViews()
        val params = mContent.layoutParams as LayoutParams
        params.leftMargin = uiParameters.mMarginLeft
        params.rightMargin = uiParameters.mMarginRight
        mContent.layoutParams = params
    }
}
