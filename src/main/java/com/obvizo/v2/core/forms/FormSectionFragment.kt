/*
 * Builds a form from the section's settings and posts what the user enters. onCreateView asks
 * FormFactory for a view for each field id, calls initField on it and keeps it in mFields. send
 * reads the same list to check the fields and to build the JSON it posts. onActivityResult hands
 * picker results to the file fields in that list.
 */
package com.obvizo.v2.core.forms

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import com.obvizo.v2.commerce.core.data.requests.FormAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.fields.GBFieldFile
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.data.Settings
import org.json.JSONObject

/**
 * A form section: one field per field entry of the section's settings, in their order, and a send
 * button. Sending shows the error of every required field left empty and of every filled field
 * whose content is malformed; when there is none, the fields' data is posted as one JSON object.
 */
class FormSectionFragment : SimpleNavbarFragment() {

    /**
     * The form's fields in display order, shared by send and onActivityResult; cleared on each
     * onCreateView so a rebuilt view does not keep the fields of the last one.
     */
    private val mFields = ArrayList<GBFieldCommon>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        // 16dp in pixels, e.g. 32 at a density of 2.0; the fields' bottom margin is half of it,
        // 16.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val form = LinearLayout(context)
        form.orientation = LinearLayout.VERTICAL
        // The top padding adds the navbar's height to the usual 16dp.
        form.setPadding(padding, mNavbar.navBarHeight + padding, padding, padding)
        mFields.clear()
        for (fieldId in Settings.getGbsettingsSectionsFieldsIds(mSectionId)) {
            // A field whose type has no view is skipped, so it is never checked or sent.
            val field = FormFactory.createField(context, mSectionId, fieldId) ?: continue
            // The input takes the first id and its wrapper the next one.
            if (field is GBMatFieldBasic) field.setChildId(View.generateViewId().also { View.generateViewId() })
            // initField reads the field's settings, such as its type, required flag, fonts and
            // colours, and builds its children.
            field.initField(mSectionId, fieldId)
            mFields.add(field)
            // Full width (-1, match parent) and natural height (-2, wrap content).
            form.addView(field, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = padding / 2 })
        }
        val send = Button(context)
        send.text = Languages.getFormSend()
        send.setOnClickListener { send(it) }
        form.addView(send)
        getContentView()?.addView(ScrollView(context).apply { addView(form) })
        return root
    }

    private fun send(button: View) {
        // An empty field is only an error when it is required, and an empty optional field is not
        // checked for format. All faulty fields get their error shown, not just the first.
        val fieldsInError = mFields.filter { (it.isRequired && !it.isFieldFilled()) || (it.isFieldFilled() && !it.isRegexOK()) }
        fieldsInError.forEach { it.animateFieldError() }
        if (fieldsInError.isNotEmpty()) return
        // Each field gives one "id":value member; null and "" are dropped, and the rest are joined
        // in braces, e.g. "size":"M" and "colors":["Red"] give {"size":"M","colors":["Red"]}, or
        // {} when none is left.
        val formData = JSONObject(mFields.mapNotNull { it.getFieldData() }.filter { it.isNotEmpty() }.joinToString(",", "{", "}"))
        // The button stays disabled until the response comes, so the form cannot be posted twice
        // in the meantime.
        button.isEnabled = false
        FormAPIManager.postForm(mSectionId, formData, object : CommerceAPIManagerListener<Any> {
            override fun onRequestResponse(responseApi: CommerceAPIResponse<Any>) {
                button.isEnabled = true
                // The fields are emptied only on success; after a failure the entries stay for
                // another try.
                if (responseApi.isSuccess) mFields.forEach { it.cleanField() }
                Toast.makeText(button.context, if (responseApi.isSuccess) Languages.getFormSent() else Languages.getFormError(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every file field gets every result; each one keeps it only if the request code is its
        // own and it opened the picker.
        mFields.forEach { (it as? GBFieldFile)?.onActivityResult(requestCode, resultCode, data) }
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String, sectionPosition: Int) = FormSectionFragment().apply { createBundle(sectionId, sectionPosition) }
    }
}
