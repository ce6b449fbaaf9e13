package android.databinding;

/**
 * What the data-binding compiler generates for the app. The app's layouts use no instance binding
 * adapters, so the component has no getters.
 */
public interface DataBindingComponent {
}
