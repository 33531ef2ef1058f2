/*
 * Maps layout resource ids and root-view tags to the binding classes of the app's layouts.
 * getDataBinder switches on a layout id, checks that the root view carries the matching
 * "layout/<name>_0" tag and builds that layout's binding object. getLayoutId goes the other way,
 * from such a tag back to the layout id, through a static map. convertBrIdToString turns a small
 * binding-variable index into its name from a fixed array. The tag strings in the switch and the
 * map keys must stay in step, so adding a layout means changing both.
 */
package android.databinding;

import android.view.View;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.databinding.ActivityCameraBinding;
import com.quanovia.quanovia.databinding.ActivityDetectingBinding;
import com.quanovia.quanovia.databinding.ActivityLoginScreensBinding;
import com.quanovia.quanovia.databinding.FragmentDetectionBinding;
import com.quanovia.quanovia.databinding.FragmentHomeBinding;
import com.quanovia.quanovia.databinding.FragmentLoginChooserBinding;
import com.quanovia.quanovia.databinding.FragmentProfileBinding;
import com.quanovia.quanovia.databinding.FragmentSignUpBinding;
import com.quanovia.quanovia.databinding.FragmentSigninBinding;
import com.quanovia.quanovia.databinding.FragmentSupportedChannelsBinding;
import com.quanovia.quanovia.databinding.FragmentSyncingAnimationBinding;
import com.quanovia.quanovia.databinding.RowProgressBinding;
import com.quanovia.quanovia.databinding.RowTweetListBinding;

import java.util.HashMap;

/**
 * Holds no instance state: every lookup reads either the switch constants or the two static nested
 * tables, so one instance can serve any number of calls.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * Each case takes the same three steps: reject a view without a tag, accept only the exact tag
   * string for that layout, and otherwise throw, naming the layout and the tag received. A layout
   * id that is not listed falls through to a null result.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    switch(layoutId) {
      case  R.layout.activity_camera: {
        // The root view's tag is what ties it to a layout, and reading it once lets the null check
        // and the equality test see the same value.
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Calling equals on the literal means a non-String tag simply does not match and is
        // reported by the exception below. For example, a view tagged
        // "layout/activity_detecting_0" passed with R.layout.activity_camera throws rather than
        // building the wrong binding.
        if ("layout/activity_camera_0".equals(tag)) {
          return new ActivityCameraBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
      }
      case  R.layout.activity_detecting: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_detecting_0".equals(tag)) {
          return new ActivityDetectingBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_detecting is invalid. Received: " + tag);
      }
      case  R.layout.activity_login_screens: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_login_screens_0".equals(tag)) {
          return new ActivityLoginScreensBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_login_screens is invalid. Received: " + tag);
      }
      case  R.layout.fragment_detection: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_detection_0".equals(tag)) {
          return new FragmentDetectionBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_detection is invalid. Received: " + tag);
      }
      case  R.layout.fragment_home: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_home_0".equals(tag)) {
          return new FragmentHomeBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
      }
      case  R.layout.fragment_login_chooser: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_login_chooser_0".equals(tag)) {
          return new FragmentLoginChooserBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_login_chooser is invalid. Received: " + tag);
      }
      case  R.layout.fragment_profile: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_profile_0".equals(tag)) {
          return new FragmentProfileBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
      }
      // fragment_sign_up and fragment_signin are separate layouts with distinct tag strings, so
      // neither case accepts the other's views.
      case  R.layout.fragment_sign_up: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_sign_up_0".equals(tag)) {
          return new FragmentSignUpBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_sign_up is invalid. Received: " + tag);
      }
      case  R.layout.fragment_signin: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_signin_0".equals(tag)) {
          return new FragmentSigninBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_signin is invalid. Received: " + tag);
      }
      case  R.layout.fragment_supported_channels: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_supported_channels_0".equals(tag)) {
          return new FragmentSupportedChannelsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_supported_channels is invalid. Received: " + tag);
      }
      case  R.layout.fragment_syncing_animation: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_syncing_animation_0".equals(tag)) {
          return new FragmentSyncingAnimationBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_syncing_animation is invalid. Received: " + tag);
      }
      case  R.layout.row_progress: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_progress_0".equals(tag)) {
          return new RowProgressBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_progress is invalid. Received: " + tag);
      }
      // The row layouts pass the same check as the screens: the tag has to end in "_0" exactly, so
      // a row view tagged with any other suffix is rejected here.
      case  R.layout.row_tweet_list: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/row_tweet_list_0".equals(tag)) {
          return new RowTweetListBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for row_tweet_list is invalid. Received: " + tag);
      }
    }
    // Reached only when layoutId matches none of the thirteen cases. Callers receive null instead
    // of an exception, unlike on the bad-tag paths above.
    return null;
  }

  /**
   * Returns null for every layout id, so no binding is built here from an array of root views.
   * Each layout above is handled only through the single-view overload.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0 without reaching the map.
    if (tag == null) {
      return 0;
    }
    // The first access to sKeys loads the nested class, so its static block fills the map on the
    // first lookup and not before. An unknown tag such as "layout/other_0" gives null and so 0,
    // while "layout/row_progress_0" gives R.layout.row_progress.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The bounds check turns any index outside the array into null: with three names, 1 returns
    // "activity", while 3 or -1 return null.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  private static class InnerBrLookup {
    /**
     * Each name's position is its id, so inserting a name before the end would shift the ids of
     * every name after it.
     */
    static String[] sKeys = new String[] {
      "_all"
      ,"activity"
      ,"fragment"};
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares against, each mapped to its
     * layout id. The 13 entries match the 13 cases of the switch.
     */
    static HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/fragment_home_0", com.quanovia.quanovia.R.layout.fragment_home);
      sKeys.put("layout/activity_camera_0", com.quanovia.quanovia.R.layout.activity_camera);
      sKeys.put("layout/row_progress_0", com.quanovia.quanovia.R.layout.row_progress);
      sKeys.put("layout/fragment_sign_up_0", com.quanovia.quanovia.R.layout.fragment_sign_up);
      sKeys.put("layout/activity_detecting_0", com.quanovia.quanovia.R.layout.activity_detecting);
      sKeys.put("layout/fragment_detection_0", com.quanovia.quanovia.R.layout.fragment_detection);
      sKeys.put("layout/fragment_supported_channels_0", com.quanovia.quanovia.R.layout.fragment_supported_channels);
      sKeys.put("layout/fragment_syncing_animation_0", com.quanovia.quanovia.R.layout.fragment_syncing_animation);
      sKeys.put("layout/fragment_login_chooser_0", com.quanovia.quanovia.R.layout.fragment_login_chooser);
      sKeys.put("layout/activity_login_screens_0", com.quanovia.quanovia.R.layout.activity_login_screens);
      sKeys.put("layout/fragment_profile_0", com.quanovia.quanovia.R.layout.fragment_profile);
      sKeys.put("layout/row_tweet_list_0", com.quanovia.quanovia.R.layout.row_tweet_list);
      sKeys.put("layout/fragment_signin_0", com.quanovia.quanovia.R.layout.fragment_signin);
    }
  }
}
