/*
 * Binds a video list screen. VIEW_IDS assigns five view ids to slots 1 to 5, mapBindings fills a
 * six-slot array with the root at 0, and the private constructor passes the slots to
 * AbstractListBinding. invalidateAll marks the binding dirty and requests a rebind, and that
 * rebind only clears the flag again because nothing is bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.dp.videostatus.R;

import androidx.databinding.DataBindingComponent;

public class VideoListBinding extends AbstractListBinding {

    /**
     * Starts at -1, all bits set, so the binding reports pending work before invalidateAll first
     * runs.
     */
    public long dirtyFlags = -1L;

    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.list, 1);
        VIEW_IDS.put(R.id.set, 2);
        VIEW_IDS.put(R.id.loading_layout, 3);
        VIEW_IDS.put(R.id.progress, 4);
        VIEW_IDS.put(R.id.cross1, 5);
    }

    public VideoListBinding(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 6, null, VIEW_IDS));
    }

    private VideoListBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Slots become fields after these casts: for example, slot 5 (cross1) becomes closeButton
        // and slot 2 (set) becomes setButton.
        super(component, view, 0,
                (RelativeLayout) bindings[0],
                (ImageView) bindings[5],
                (RecyclerView) bindings[1],
                (RelativeLayout) bindings[3],
                (ProgressBar) bindings[4],
                (TextView) bindings[2]);
        // rootLayout is the field the super constructor just set from slot 0, so this line depends
        // on that call having run first.
        rootLayout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
