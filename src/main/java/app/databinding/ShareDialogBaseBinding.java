/*
 * Exposes the download screen's action and share buttons as public final fields for the screen's
 * code to attach clicks to; the concrete subclass passes every view once through the constructor,
 * and ViewDataBinding receives the component, root view and local field count.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The download screen's buttons, named as DownloadActivity reads them; the banner container and
 * the buttons' layout are accepted but not stored.
 */
public abstract class ShareDialogBaseBinding extends ViewDataBinding {

    public final TextView copyLinkButton;
    public final ImageView backButton;
    public final TextView downloadButton;
    public final TextView facebookButton;
    public final TextView instagramButton;
    public final TextView wallpaperButton;
    public final TextView messengerButton;
    public final TextView shareButton;
    public final TextView reportButton;
    public final TextView tiktokButton;
    public final TextView whatsappButton;

    /**
     * Order is positional and ten parameters are TextViews, so a swap compiles silently;
     * bannerContainer comes first and buttonsLayout sits between wallpaperButton and
     * messengerButton, so a caller must still fill both slots in that order.
     */
    public ShareDialogBaseBinding(Object component, View view, int localFieldCount, RelativeLayout bannerContainer, TextView copyLinkButton, ImageView backButton, TextView downloadButton, TextView facebookButton, TextView instagramButton, TextView wallpaperButton, LinearLayout buttonsLayout, TextView messengerButton, TextView shareButton, TextView reportButton, TextView tiktokButton, TextView whatsappButton) {
        super(component, view, localFieldCount);
        this.copyLinkButton = copyLinkButton;
        this.backButton = backButton;
        this.downloadButton = downloadButton;
        this.facebookButton = facebookButton;
        this.instagramButton = instagramButton;
        this.wallpaperButton = wallpaperButton;
        this.messengerButton = messengerButton;
        this.shareButton = shareButton;
        this.reportButton = reportButton;
        this.tiktokButton = tiktokButton;
        this.whatsappButton = whatsappButton;
    }
}
