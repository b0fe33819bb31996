/*
 * Binds the share dialog layout. Thirteen view ids map to slots 1 to 13 of a 14-slot array, with
 * the root at slot 0, and the private constructor casts the slots into the argument order of
 * ShareDialogBaseBinding. The share targets and the download, copy-link, report and live-photo
 * entries are passed as TextViews, the close control as an ImageView, and the banner container as
 * a RelativeLayout. Dirty-flag handling is the same set-then-clear cycle with no bound data.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.renlerel.dp.videostatus.R;

import androidx.databinding.DataBindingComponent;

public class ShareDialogBinding extends ShareDialogBaseBinding {

    public static final SparseIntArray sViewsWithIds;
    public final RelativeLayout rootLayout;
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_layout, 1);
        sViewsWithIds.put(R.id.whatsapp, 2);
        sViewsWithIds.put(R.id.facebook, 3);
        sViewsWithIds.put(R.id.tiktok, 4);
        sViewsWithIds.put(R.id.messenger, 5);
        sViewsWithIds.put(R.id.instagram, 6);
        sViewsWithIds.put(R.id.more, 7);
        sViewsWithIds.put(R.id.report, 8);
        sViewsWithIds.put(R.id.download, 9);
        sViewsWithIds.put(R.id.copy_link, 10);
        sViewsWithIds.put(R.id.live_photo, 11);
        sViewsWithIds.put(R.id.banner_container, 12);
        sViewsWithIds.put(R.id.cross1, 13);
    }

    public ShareDialogBinding(DataBindingComponent component, View view) {
        // The count of 14 covers the root slot plus the thirteen ids in the table.
        this(component, view, ViewDataBinding.mapBindings(component, view, 14, null, sViewsWithIds));
    }

    private ShareDialogBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Argument order differs from slot order: the first argument is slot 12 (banner_container)
        // and the last is slot 2 (whatsapp). Adding a view means updating the table, the array
        // size and this call together.
        super(component, view, 0, (RelativeLayout) bindings[12], (TextView) bindings[10], (ImageView) bindings[13], (TextView) bindings[9], (TextView) bindings[3], (TextView) bindings[6], (TextView) bindings[11], (LinearLayout) bindings[1], (TextView) bindings[5], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[4], (TextView) bindings[2]);
        rootLayout = (RelativeLayout) bindings[0];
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
            // This is true from construction until executeBindings runs, because invalidateAll
            // leaves the flag at 1.
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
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
