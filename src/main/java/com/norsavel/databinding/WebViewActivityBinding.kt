package com.norsavel.databinding

import android.view.View
import android.webkit.WebView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.norsavel.R

// Written by hand where the data-binding compiler would generate it from layout/web_view_activity.xml, which has no variables.
class WebViewActivityBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    val webView: WebView = root.findViewById(R.id.webView)!!

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
