/*
 * Holds the player screen's eleven views as public final fields, so callers reach them without
 * findViewById; a concrete subclass supplies each view once through the constructor, and
 * ViewDataBinding receives the component, root view and local field count.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The player screen's views, in the order VideoPlayerBinding passes them.
 */
public abstract class AbstractVideoPlayerBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;
    public final ImageView back;
    public final TextView commnet;
    public final TextView download;
    public final TextView downloads;
    public final ProgressBar loading;
    public final TextView name;
    public final LinearLayout overlayLayout;
    public final PlayerView player;
    public final ImageView profilePic;
    public final TextView title;

    /**
     * Arguments are matched by position only, and several share a type (five TextViews, two
     * ImageViews, two LinearLayouts), so passing two of them swapped still compiles but wires the
     * wrong view to a field.
     */
    public AbstractVideoPlayerBinding(Object component, View view, int localFieldCount, LinearLayout rootLayout, ImageView back, TextView commnet, TextView download, TextView downloads, ProgressBar loading, TextView name, LinearLayout overlayLayout, PlayerView player, ImageView profilePic, TextView title) {
        super(component, view, localFieldCount);
        this.rootLayout = rootLayout;
        this.back = back;
        this.commnet = commnet;
        this.download = download;
        this.downloads = downloads;
        this.loading = loading;
        this.name = name;
        this.overlayLayout = overlayLayout;
        this.player = player;
        this.profilePic = profilePic;
        this.title = title;
    }
}
