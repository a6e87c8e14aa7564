package com.stripe.android.model

/**
 * Stand-in for the card model of the card-payment service's library, which can't be had here: the
 * card as typed. No card is ever tokenized or charged.
 */
class Card(val number: String?, val name: String?, val expMonth: Int?, val expYear: Int?, val cvc: String?)
