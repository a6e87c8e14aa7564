package com.obvizo.v2.core.common.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar

/**
 * An activity with the app navbar over a content container. Layouts given to setContentView go
 * into the content container; a collapsed navbar is hidden.
 */
abstract class GBNavbarActivity : AppCompatActivity() {

    protected lateinit var mContent: ViewGroup

    lateinit var navbar: CommonNavbar
        private set

    abstract fun isNavbarCollapsed(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        mContent = FrameLayout(this)
        mContent.id = View.generateViewId()
        root.addView(mContent, FrameLayout.LayoutParams(-1, -1))
        navbar = CommonNavbar(this)
        navbar.visibility = if (isNavbarCollapsed()) View.GONE else View.VISIBLE
        root.addView(navbar, FrameLayout.LayoutParams(-1, navbar.navBarHeight))
        super.setContentView(root)
    }

    override fun setContentView(layoutResID: Int) {
        layoutInflater.inflate(layoutResID, mContent, true)
    }
}
