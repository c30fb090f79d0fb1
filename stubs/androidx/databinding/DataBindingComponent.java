// Stand-in for the Android data binding runtime (androidx.databinding:databinding-runtime is not served by Maven): androidx.databinding.DataBindingComponent. The app declares no binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
