/*
 * Replacement for androidx.databinding.DataBindingComponent (data-binding runtime, not served to
 * this build). Small working replacement: the app has no binding adapters of its own, so the
 * component is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
