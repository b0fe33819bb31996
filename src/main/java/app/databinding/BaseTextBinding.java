/*
 * Base binding for a layout with a LinearLayout container and a TextView label; the label is
 * exposed as a public final field.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class BaseTextBinding extends ViewDataBinding {

    public final TextView label;

    public BaseTextBinding(Object component, View view, int localFieldCount, LinearLayout container, TextView label) {
        super(component, view, localFieldCount);
        this.label = label;
    }
}
