package com.obvizo.v2.core.data.stats

/** Stand-in for the Firebase commerce analytics, which can't be had here: it records the events. */
class CommerceFirebaseManager {

    val trackedEvents = mutableListOf<String>()

    fun trackViewItemList(listName: String?) {
        trackedEvents.add("view_item_list:$listName")
    }
}
