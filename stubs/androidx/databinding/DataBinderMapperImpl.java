// Stand-in for the Android data binding runtime (androidx.databinding:databinding-runtime is not served by Maven): androidx.databinding.DataBinderMapperImpl, the app-level mapper the build tools would generate: it merges the app's com.caldetia.servicemanager.DataBinderMapperImpl.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.caldetia.servicemanager.DataBinderMapperImpl());
    }
}
