package com.obvizo.v2.core.users.data

import com.stripe.android.model.Card

/** A card in one line: its last four digits. */
object CreditCardFormatter {

    @JvmStatic
    fun getOneLineCardInfo(card: Card?): String = "•••• " + (card?.number ?: "").takeLast(4)
}
