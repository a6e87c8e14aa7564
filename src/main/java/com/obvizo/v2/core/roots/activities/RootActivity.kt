package com.obvizo.v2.core.roots.activities

/** The launcher: the app's root browsing screen. */
class RootActivity : AbsRootBrowsingActivity()
