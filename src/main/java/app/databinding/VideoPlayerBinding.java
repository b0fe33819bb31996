/*
 * Binds the video player layout. Ten view ids take slots 1 to 10 of an eleven-slot array, with the
 * root LinearLayout at slot 0. The private constructor passes them to AbstractVideoPlayerBinding,
 * including the ExoPlayer PlayerView from slot 1. Like the other bindings here, it holds only a
 * dirty flag that invalidateAll sets and executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.renlerel.dp.videostatus.R;
import com.google.android.exoplayer2.ui.PlayerView;

import androidx.databinding.DataBindingComponent;

public class VideoPlayerBinding extends AbstractVideoPlayerBinding {

    public static final SparseIntArray sViewsWithIds;
    /**
     * Begins at -1, so hasPendingBindings is true before the constructor runs invalidateAll.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.player, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.loading, 3);
        sViewsWithIds.put(R.id.overlay_layout, 4);
        sViewsWithIds.put(R.id.profile_pic, 5);
        sViewsWithIds.put(R.id.downloads, 6);
        sViewsWithIds.put(R.id.commnet, 7);
        sViewsWithIds.put(R.id.name, 8);
        sViewsWithIds.put(R.id.title, 9);
        sViewsWithIds.put(R.id.download, 10);
    }

    public VideoPlayerBinding(DataBindingComponent component, View view) {
        // The count of 11 covers the root slot plus the ten ids in the table.
        this(component, view, ViewDataBinding.mapBindings(component, view, 11, null, sViewsWithIds));
    }

    private VideoPlayerBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Slot numbers set the argument order, e.g. player is 1 and goes in as
        // PlayerView, download is 10; keep both in step when editing.
        super(component, view, 0, (LinearLayout) bindings[0], (ImageView) bindings[2], (TextView) bindings[7], (TextView) bindings[10], (TextView) bindings[6], (ProgressBar) bindings[3], (TextView) bindings[8], (LinearLayout) bindings[4], (PlayerView) bindings[1], (ImageView) bindings[5], (TextView) bindings[9]);
        // rootLayout is inherited and read here right after the super call, which receives slot 0
        // as its first argument.
        rootLayout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing to 0 makes hasPendingBindings false until the next invalidateAll; no view
            // is changed in between.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted; any value passed is ignored and false is reported.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
