/*
 * Shows a number field in an alert dialog and, on OK, writes the entered quantity into the
 * ProductDetailsViewModel that the host activity holds under the product id. Any screen reading
 * productQuantity from that same model then sees the new value. The product id travels in the
 * fragment's arguments, which the secondary constructor sets.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.data.languages.Languages

/**
 * Asks for a quantity (above the 10 of the quantity list) and sets it, capped at the available
 * stock, as the quantity of the product's activity-scoped ProductDetailsViewModel.
 */
class CatalogQuantityCustomDialogFragment() : DialogFragment() {

    /**
     * The id goes into the arguments rather than a field, since recreation uses the no-argument
     * constructor and the arguments survive it.
     */
    constructor(productId: String?) : this() {
        arguments = Bundle().apply { putString(ARG_PRODUCT_ID, productId) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        return AlertDialog.Builder(requireContext())
            .setTitle(Languages.getCommerceQuantityCustomTitle())
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val quantity = input.text.toString().toIntOrNull()
                val productId = arguments?.getString(ARG_PRODUCT_ID)
                // An empty entry, text that is not a number, a number too large for an Int, zero,
                // a negative number or a missing id all close the dialog with no change.
                if (quantity != null && quantity > 0 && productId != null) {
                    // Keyed by the product id on the activity, so any model the activity already
                    // holds under that key is reused, not a new one.
                    val model = ViewModelProviders.of(requireActivity()).get(productId, ProductDetailsViewModel::class.java)
                    val stock = model.getAvailableStock()
                    // A stock of null or -1 leaves the quantity uncapped: an entry of 15 with a
                    // stock of 8 gives 8, and with a stock of -1 gives 15.
                    model.productQuantity.value = if (stock == null || stock == -1) quantity else minOf(quantity, stock)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        val TAG: String? = CatalogQuantityCustomDialogFragment::class.simpleName
        private const val ARG_PRODUCT_ID = "EXTRA_PRODUCT_ID"
    }
}
