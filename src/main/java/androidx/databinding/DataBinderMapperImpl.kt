package androidx.databinding

import android.view.View
import com.norsavel.R
import com.norsavel.databinding.WebViewActivityBinding

// Written by hand where the data-binding compiler would generate it: maps each bound layout to its binding.
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.web_view_activity) WebViewActivityBinding(bindingComponent, view) else null

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
