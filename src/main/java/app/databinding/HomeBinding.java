/*
 * Binds the home layout. The static table assigns each view id a slot, mapBindings fills a 22-slot
 * array from the inflated view, and the private constructor hands the slots to AbstractHomeBinding
 * in its parameter order. A dirty-flag word tracks pending work: invalidateAll marks it and
 * requests a rebind, and executeBindings only clears it, because no variables or fields are bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.renlerel.dp.videostatus.R;

import androidx.databinding.DataBindingComponent;

public class HomeBinding extends AbstractHomeBinding {

    /**
     * Maps each view id to an array index. Index 0 is left for the root, which the constructor
     * reads as rootLayout.
     */
    public static final SparseIntArray sViewsWithIds;
    public final LinearLayout rootLayout;
    /**
     * Starts with every bit set (-1), so the binding counts as pending even before the
     * constructor's invalidateAll narrows it to 1.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings, 1);
        sViewsWithIds.put(R.id.home_tabs, 2);
        sViewsWithIds.put(R.id.foryou, 3);
        sViewsWithIds.put(R.id.following, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.search, 6);
        sViewsWithIds.put(R.id.pager, 7);
        sViewsWithIds.put(R.id.home, 8);
        sViewsWithIds.put(R.id.image_home, 9);
        sViewsWithIds.put(R.id.text_home, 10);
        sViewsWithIds.put(R.id.trending, 11);
        sViewsWithIds.put(R.id.image_trending, 12);
        sViewsWithIds.put(R.id.text_trending, 13);
        sViewsWithIds.put(R.id.upload, 14);
        sViewsWithIds.put(R.id.image_upload, 15);
        sViewsWithIds.put(R.id.categories, 16);
        sViewsWithIds.put(R.id.image_categories, 17);
        sViewsWithIds.put(R.id.text_categories, 18);
        sViewsWithIds.put(R.id.profile, 19);
        sViewsWithIds.put(R.id.image_other, 20);
        sViewsWithIds.put(R.id.text_profile, 21);
    }

    public HomeBinding(DataBindingComponent component, View view) {
        // The slot count of 22 must reach past the highest slot in the table, 21, plus the root at
        // 0.
        this(component, view, ViewDataBinding.mapBindings(component, view, 22, null, sViewsWithIds));
    }

    private HomeBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Each cast follows the slot table. For example, R.id.settings is slot 1 and goes in as
        // settingsButton. Slot 4 (following) is passed before slot 3 (foryou) because
        // followingText is the earlier parameter.
        super(component, view, 0, (LinearLayout) bindings[16], (TextView) bindings[4], (TextView) bindings[3], (LinearLayout) bindings[8], (LinearLayout) bindings[2], (ImageView) bindings[17], (ImageView) bindings[9], (ImageView) bindings[20], (ImageView) bindings[12], (ImageView) bindings[15], (ViewPager) bindings[7], (LinearLayout) bindings[19], (ImageView) bindings[6], (ImageView) bindings[1], (TextView) bindings[18], (TextView) bindings[10], (TextView) bindings[21], (TextView) bindings[13], (TextView) bindings[5], (LinearLayout) bindings[11], (LinearLayout) bindings[14]);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The lock keeps this write and the clear in executeBindings from interleaving when
            // invalidation comes from another thread.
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
