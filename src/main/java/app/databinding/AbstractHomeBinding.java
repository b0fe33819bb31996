/*
 * Holds the home screen's view references for data-binding subclasses. A subclass maps the
 * inflated layout into slots, casts each slot to the widget type expected at its position, and
 * passes them here. The tabs, pager, header texts and buttons are then kept as public final
 * fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

public abstract class AbstractHomeBinding extends ViewDataBinding {

    /**
     * Each field is assigned once. If a subclass passes an argument in the wrong position, the
     * widget is stored under the wrong name or its cast fails in that subclass.
     */
    public final LinearLayout categoriesTab;
    public final TextView followingText;
    public final TextView foryouText;
    public final LinearLayout homeTab;
    public final LinearLayout homeTabs;
    public final ViewPager pager;
    public final LinearLayout profileTab;
    public final ImageView searchButton;
    public final ImageView settingsButton;
    public final TextView titleText;
    public final LinearLayout trendingTab;
    public final LinearLayout uploadTab;

    /**
     * The twenty-one view parameters must match the order subclasses pass; several are dropped
     * after the super call.
     */
    public AbstractHomeBinding(Object component, View view, int localFieldCount, LinearLayout categoriesTab, TextView followingText, TextView foryouText, LinearLayout homeTab, LinearLayout homeTabs, ImageView categoriesImage, ImageView homeImage, ImageView otherImage, ImageView trendingImage, ImageView uploadImage, ViewPager pager, LinearLayout profileTab, ImageView searchButton, ImageView settingsButton, TextView categoriesText, TextView homeText, TextView profileText, TextView trendingText, TextView titleText, LinearLayout trendingTab, LinearLayout uploadTab) {
        // The base ViewDataBinding is built first from the component, the root view and a local
        // field count. The subclass shown here passes 0 for that count, since it observes no
        // fields.
        super(component, view, localFieldCount);
        this.categoriesTab = categoriesTab;
        this.followingText = followingText;
        this.foryouText = foryouText;
        this.homeTab = homeTab;
        this.homeTabs = homeTabs;
        this.pager = pager;
        this.profileTab = profileTab;
        this.searchButton = searchButton;
        this.settingsButton = settingsButton;
        this.titleText = titleText;
        this.trendingTab = trendingTab;
        this.uploadTab = uploadTab;
    }
}
