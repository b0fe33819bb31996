/*
 * Maps five layouts to their data-binding classes for the androidx data-binding runtime. layoutIds
 * turns a resource layout id into a local number from 1 to 5, getDataBinder checks the root view's
 * tag against the tag expected for that layout and builds the matching binding, and getLayoutId
 * goes the other way, from a tag to a resource id. Unknown layouts and tags give null or 0, and
 * collectDependencies lists the base-adapters mapper alongside this one.
 */
package app.feed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.HomeBinding;
import app.databinding.ProgressDialogBinding;
import app.databinding.ShareDialogBinding;
import app.databinding.VideoListBinding;
import app.databinding.VideoPlayerBinding;

import com.renlerel.dp.videostatus.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder reads as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYDOWNLOAD = 1;

  private static final int LAYOUT_ACTIVITYDOWNLOADPROGRESS = 2;

  private static final int LAYOUT_ACTIVITYLANGUAGESELECTION = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYVIDEOPLAYER = 5;

  /**
   * Sized for the five entries put in the static block below.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(5);

  static {
    layoutIds.put(R.layout.activity_download, LAYOUT_ACTIVITYDOWNLOAD);
    layoutIds.put(R.layout.activity_download_progress, LAYOUT_ACTIVITYDOWNLOADPROGRESS);
    layoutIds.put(R.layout.activity_language_selection, LAYOUT_ACTIVITYLANGUAGESELECTION);
    layoutIds.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    layoutIds.put(R.layout.activity_video_player, LAYOUT_ACTIVITYVIDEOPLAYER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layout not in the table maps to 0, skips the switch and returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root has no tag is an error rather than a miss, since the tag decides
      // which binding is built.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDOWNLOAD: {
          // The tag must be exactly the one getLayoutId maps to this layout; any other tag throws
          // IllegalArgumentException rather than returning null.
          if ("layout/activity_download_0".equals(tag)) {
            return new ShareDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_download is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDOWNLOADPROGRESS: {
          if ("layout/activity_download_progress_0".equals(tag)) {
            return new ProgressDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_download_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLANGUAGESELECTION: {
          if ("layout/activity_language_selection_0".equals(tag)) {
            return new VideoListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_language_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new HomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOPLAYER: {
          if ("layout/activity_video_player_0".equals(tag)) {
            return new VideoPlayerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_player is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with a tagged first view still returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper from the data-binding library is the only dependency listed.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag or one not listed gives 0, meaning no layout.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/activity_download_0": return R.layout.activity_download;
      case "layout/activity_download_progress_0": return R.layout.activity_download_progress;
      case "layout/activity_language_selection_0": return R.layout.activity_language_selection;
      case "layout/activity_main_0": return R.layout.activity_main;
      case "layout/activity_video_player_0": return R.layout.activity_video_player;
      default: return 0;
    }
  }

  /**
   * No layout declares variables, so only BR._all (0) has a name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }
}
