/*
 * Base for list screens. It keeps the root layout, a close button, a RecyclerView, a loading
 * overlay with its progress bar, and a set button, as handed over by a subclass after view
 * mapping.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractListBinding extends ViewDataBinding {

    public final ImageView closeButton;
    public final RecyclerView list;
    public final RelativeLayout loadingLayout;
    public final ProgressBar progressBar;
    public final TextView setButton;
    public final RelativeLayout rootLayout;

    public AbstractListBinding(Object component, View view, int localFieldCount, RelativeLayout rootLayout, ImageView closeButton, RecyclerView list, RelativeLayout loadingLayout, ProgressBar progressBar, TextView setButton) {
        super(component, view, localFieldCount);
        // rootLayout is assigned here, so a subclass can use it right after its super call, as
        // VideoListBinding does.
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.list = list;
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
        this.setButton = setButton;
    }
}
