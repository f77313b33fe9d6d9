package androidx.databinding

// Written by hand where the data-binding compiler would generate it: no layout here has binding adapters.
interface DataBindingComponent
