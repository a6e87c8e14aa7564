/*
 * Shows a non-cancelable, full-screen loading overlay with an optional title, and closes itself
 * once a loading LiveData turns false. newInstance puts the section id, text and text colour into
 * the arguments. onCreate reads them back before observing the LiveData. onViewCreated then sets
 * the title's font and colour and shows or hides it.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obvizo.v2.core.common.utils.Utils.isStringValid
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings.getGbsettingsSectionsCheckoutInfosTitlefont
import com.nexolife.nancyamancio.GBCommerceModule.R
import android.app.Dialog

class CommerceCheckoutLoadingDialogFragment : DialogFragment() {

    companion object {
        /**
         * newInstance writes the arguments with these keys and onCreate reads them back with the
         * same keys.
         */
        val EXTRA_SECTIONID = "sectionID"
        val EXTRA_TEXT = "text"
        val EXTRA_TEXTCOLOR = "textColor"

        fun newInstance(sectionID: String?, text: String, textColor: Int, isLoading: MutableLiveData<Boolean>): CommerceCheckoutLoadingDialogFragment {
            val fragment = CommerceCheckoutLoadingDialogFragment()

            val b = Bundle()
            b.putString(EXTRA_SECTIONID, sectionID)
            b.putString(EXTRA_TEXT, text)
            b.putInt(EXTRA_TEXTCOLOR, textColor)
            fragment.arguments = b

            // With isCancelable false, back presses and outside touches do not close the dialog;
            // only the LiveData turning false does.
            fragment.isCancelable = false
            // The loading LiveData lives only on this instance, not in the arguments. A fragment
            // recreated by the system gets the default LiveData below instead, and closes.
            fragment.mIsLoading = isLoading

            return fragment
        }
    }

    private var sectionId: String? = null
    private var text: String? = null
    private var textColor: Int? = Color.WHITE

    /**
     * Only a fragment recreated by the system keeps this default: its host's loading value is
     * lost, so it dismisses itself at once rather than stay open for good.
     */
    var mIsLoading = MutableLiveData<Boolean>().apply { value = false }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must come before the dialog gets its content, which DialogFragment adds
        // after this method returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog, and sizing the window after that call stretches it to
        // the full screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionId = arguments?.getString(EXTRA_SECTIONID)
        text = arguments?.getString(EXTRA_TEXT)
        textColor = arguments?.getInt(EXTRA_TEXTCOLOR, Color.WHITE)

        // The observer is bound to this fragment's lifecycle and gets the latest value once the
        // fragment starts. A value that is already false therefore dismisses the dialog at once.
        mIsLoading.observe(this, Observer { isLoading ->
            if (!isLoading) {
                dismiss()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.commerce_checkout_loading_dialog, container, false) as ViewGroup

        // A transparent window background leaves the layout alone to decide how the overlay looks.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<GBTextView>(R.id.view_tv_title).text = text
        requireView().findViewById<GBTextView>(R.id.view_tv_title)?.setGBSettingsFont(getGbsettingsSectionsCheckoutInfosTitlefont(sectionId))
        requireView().findViewById<GBTextView>(R.id.view_tv_title)?.setTextColor(textColor!!)
        // The title is hidden when isStringValid rejects the text.
        requireView().findViewById<GBTextView>(R.id.view_tv_title)?.visibility = if (isStringValid(text)) View.VISIBLE else View.GONE
    }

}
