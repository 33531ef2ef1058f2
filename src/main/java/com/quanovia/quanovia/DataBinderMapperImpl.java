/*
 * Maps Android layout resource ids to data-binding classes and back. A layout id is first turned
 * into a small local code through INTERNAL_LAYOUT_ID_LOOKUP, and the switch in getDataBinder then
 * checks the root view's tag against the expected "layout/<name>_0" string before building the
 * matching binding. getLayoutId goes the other way, from tag string to resource id, through
 * InnerLayoutIdLookup, and convertBrIdToString maps binding variable ids to names through
 * InnerBrLookup. collectDependencies gives the framework one further mapper from the base adapters
 * library to consult as well. The code table, the switch and the tag table must list the same
 * twelve layouts, or that layout's path returns null or 0.
 */
package com.quanovia.quanovia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.databinding.ActivityAuthenticationBindingImpl;
import com.quanovia.quanovia.databinding.ActivityDetectingBindingImpl;
import com.quanovia.quanovia.databinding.FragmentAuthenticationBindingImpl;
import com.quanovia.quanovia.databinding.FragmentDetectionBindingImpl;
import com.quanovia.quanovia.databinding.FragmentProfileBindingImpl;
import com.quanovia.quanovia.databinding.FragmentHomeBindingImpl;
import com.quanovia.quanovia.databinding.FragmentLoginChooserBindingImpl;
import com.quanovia.quanovia.databinding.FragmentSignUpBindingImpl;
import com.quanovia.quanovia.databinding.FragmentSigninBindingImpl;
import com.quanovia.quanovia.databinding.FragmentStreamingBindingImpl;
import com.quanovia.quanovia.databinding.FragmentSupportedChannelsBindingImpl;
import com.quanovia.quanovia.databinding.FragmentSyncingAnimationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats any code not above 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYAUTHENTICATION = 1;

  private static final int LAYOUT_ACTIVITYDETECTING = 2;

  private static final int LAYOUT_FRAGMENTAUTHENTICATION = 3;

  private static final int LAYOUT_FRAGMENTDETECTION = 4;

  private static final int LAYOUT_FRAGMENTSIGNUP = 5;

  private static final int LAYOUT_FRAGMENTSIGNIN = 6;

  private static final int LAYOUT_FRAGMENTSTREAMING = 7;

  private static final int LAYOUT_FRAGMENTSUPPORTEDCHANNELS = 8;

  // Layouts of the earlier versions' screens.
  private static final int LAYOUT_FRAGMENTHOME = 9;

  private static final int LAYOUT_FRAGMENTLOGINCHOOSER = 10;

  private static final int LAYOUT_FRAGMENTSYNCINGANIMATION = 11;

  private static final int LAYOUT_FRAGMENTPROFILE = 12;

  /**
   * Keys are R.layout resource ids and values are the local codes above. The capacity of 12 matches
   * the number of layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // Each resource id gets a distinct code; if two layouts shared a code, the switch could not
    // tell them apart and would build the wrong binding for one of them.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_authentication, LAYOUT_ACTIVITYAUTHENTICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_detecting, LAYOUT_ACTIVITYDETECTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_authentication, LAYOUT_FRAGMENTAUTHENTICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_detection, LAYOUT_FRAGMENTDETECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up, LAYOUT_FRAGMENTSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_signin, LAYOUT_FRAGMENTSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_streaming, LAYOUT_FRAGMENTSTREAMING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_supported_channels, LAYOUT_FRAGMENTSUPPORTEDCHANNELS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_chooser, LAYOUT_FRAGMENTLOGINCHOOSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_syncing_animation, LAYOUT_FRAGMENTSYNCINGANIMATION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layoutId reads back as 0, skips the whole block and ends in null at the
    // bottom, so other mappers can handle it.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is compared as a string in each case below, so it is needed before choosing the
      // binding.
      final Object tag = view.getTag();
      // A view without a tag throws rather than returning null, so a layout inflated without
      // data-binding markup fails loudly here.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag "layout/<layout name>_0", the same strings used as
      // keys in InnerLayoutIdLookup. For example, R.layout.fragment_home gives code 9, and tag
      // "layout/fragment_home_0" then builds FragmentHomeBindingImpl; any other tag throws
      // IllegalArgumentException naming the layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUTHENTICATION: {
          if ("layout/activity_authentication_0".equals(tag)) {
            return new ActivityAuthenticationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_authentication is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDETECTING: {
          if ("layout/activity_detecting_0".equals(tag)) {
            return new ActivityDetectingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_detecting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUTHENTICATION: {
          if ("layout/fragment_authentication_0".equals(tag)) {
            return new FragmentAuthenticationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_authentication is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDETECTION: {
          if ("layout/fragment_detection_0".equals(tag)) {
            return new FragmentDetectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNUP: {
          if ("layout/fragment_sign_up_0".equals(tag)) {
            return new FragmentSignUpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sign_up is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNIN: {
          if ("layout/fragment_signin_0".equals(tag)) {
            return new FragmentSigninBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signin is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTREAMING: {
          if ("layout/fragment_streaming_0".equals(tag)) {
            return new FragmentStreamingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_streaming is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTEDCHANNELS: {
          if ("layout/fragment_supported_channels_0".equals(tag)) {
            return new FragmentSupportedChannelsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_supported_channels is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILE: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINCHOOSER: {
          if ("layout/fragment_login_chooser_0".equals(tag)) {
            return new FragmentLoginChooserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_chooser is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYNCINGANIMATION: {
          if ("layout/fragment_syncing_animation_0".equals(tag)) {
            return new FragmentSyncingAnimationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_syncing_animation is invalid. Received: " + tag);
        }
      }
    }
    // Only reached for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since each registered
    // code has a case that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is checked, and a missing tag throws just as in the
      // single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch lists no cases, so for a registered layout this overload returns null after the
      // tag check; bindings are built only by the single-view overload.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for unknown tags, which becomes 0; "layout/fragment_signin_0", for
    // example, gives R.layout.fragment_signin.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 3, so unknown ids come back as null
    // rather than a placeholder name.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependent mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: Java runs its static block only on first access to sKeys, so the table is built
   * on the first convertBrIdToString call. Id 0 maps to "_all"; ids 1 to 3 name the binding
   * variables.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "fragment");
      sKeys.put(3, "streamingViewModel");
    }
  }

  /**
   * Built on the first getLayoutId call with a non-null tag. An initial capacity of 12 rounds up
   * to 16 buckets, and at the default 0.75 load factor that holds exactly the 12 entries without
   * resizing.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/activity_authentication_0", com.quanovia.quanovia.R.layout.activity_authentication);
      sKeys.put("layout/activity_detecting_0", com.quanovia.quanovia.R.layout.activity_detecting);
      sKeys.put("layout/fragment_authentication_0", com.quanovia.quanovia.R.layout.fragment_authentication);
      sKeys.put("layout/fragment_detection_0", com.quanovia.quanovia.R.layout.fragment_detection);
      sKeys.put("layout/fragment_sign_up_0", com.quanovia.quanovia.R.layout.fragment_sign_up);
      sKeys.put("layout/fragment_signin_0", com.quanovia.quanovia.R.layout.fragment_signin);
      sKeys.put("layout/fragment_streaming_0", com.quanovia.quanovia.R.layout.fragment_streaming);
      sKeys.put("layout/fragment_supported_channels_0", com.quanovia.quanovia.R.layout.fragment_supported_channels);
      sKeys.put("layout/fragment_profile_0", com.quanovia.quanovia.R.layout.fragment_profile);
      sKeys.put("layout/fragment_home_0", com.quanovia.quanovia.R.layout.fragment_home);
      sKeys.put("layout/fragment_login_chooser_0", com.quanovia.quanovia.R.layout.fragment_login_chooser);
      sKeys.put("layout/fragment_syncing_animation_0", com.quanovia.quanovia.R.layout.fragment_syncing_animation);
    }
  }
}
