/*
 * Binds the home screen layout to a HomeFragment and a HomeActivityViewModel. It resolves the
 * layout's views into one array, then keeps their enabled state, visibility, text, checked state
 * and click handlers in step with six observable values. Each setter or observed change ORs a bit
 * into mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under
 * the object lock, and recomputes and reapplies only the view properties whose masks intersect
 * them. Bits 0x1 to 0x20 stand for the observables in slots 0 to 5, 0x40 for the fragment, 0x80
 * for the view model and 0x100 for a full refresh, so every mask tested in executeBindings
 * includes 0x100.
 */
package com.quanovia.quanovia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;

/**
 * View fields such as backward, stop and toggleMute, and the variables mFragment and
 * mHomeViewModel, are not declared here: they are inherited and filled through the parent
 * constructor.
 */
public class FragmentHomeBindingImpl extends FragmentHomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout includes no other layouts, so mapBindings gets null for them.
        sIncludes = null;
        // Each id is looked up in the inflated tree, and the view is stored at the paired index of
        // the bindings array, filling slots 11 to 25; slot 0 is the root LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view, 11);
        sViewsWithIds.put(R.id.min_max_container, 12);
        sViewsWithIds.put(R.id.bottom_controls_minimized, 13);
        sViewsWithIds.put(R.id.boostVolumeBar, 14);
        sViewsWithIds.put(R.id.linear_channel_name_description, 15);
        sViewsWithIds.put(R.id.btn_maximize, 16);
        sViewsWithIds.put(R.id.bottom_controls_maximized, 17);
        sViewsWithIds.put(R.id.bottom_controls_constraint, 18);
        sViewsWithIds.put(R.id.boostVolume, 19);
        sViewsWithIds.put(R.id.linearLayout, 20);
        sViewsWithIds.put(R.id.nonLeniar, 21);
        sViewsWithIds.put(R.id.tuner_pointer, 22);
        sViewsWithIds.put(R.id.textView3, 23);
        sViewsWithIds.put(R.id.guideline, 24);
        sViewsWithIds.put(R.id.guideline2, 25);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private OnClickListenerImpl mFragmentOnAudioSyncMinusClickAndroidViewViewOnClickListener;
    /**
     * Cached forwarding listeners, one per fragment handler; executeBindings creates each on the
     * first pass with a non-null fragment and retargets it with setValue on later passes.
     */
    private OnClickListenerImpl1 mFragmentOnAudioSyncPlusClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl4 mFragmentOnClickMinimizeAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mFragmentOnClickShareAndroidViewViewOnClickListener;
    private OnClickListenerImpl3 mFragmentOnStopClickAndroidViewViewOnClickListener;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x100, the
     * full-refresh bit.
     */
    private long mDirtyFlags = -1L;

    public FragmentHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the length of the bindings array, slots 0 to 25, matching the highest index used
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private FragmentHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observable slots, matching cases 0 to 5 in onFieldChange; each array
        // entry is cast to the view type the parent constructor expects at that position.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.Button) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[24]
            , (androidx.constraintlayout.widget.Guideline) bindings[25]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[21]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ToggleButton) bindings[6]
            , (android.widget.ToggleButton) bindings[1]
            , (android.view.View) bindings[22]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags of the views this binding updates, after they have been captured from
        // the array.
        this.backward.setTag(null);
        this.buttonMaximize.setTag(null);
        this.forward.setTag(null);
        this.imgShare.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.stop.setTag(null);
        this.stopMinimized.setTag(null);
        this.toggleMute.setTag(null);
        this.toggleMuteMinimized.setTag(null);
        this.txtChannelDescription.setTag(null);
        this.txtChannelTitle.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Schedules the first pass with everything dirty, so every view gets its initial state
        // even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x100 alone already satisfies every mask in
                // executeBindings, so any narrower bits add nothing.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts, including bits set by observable changes that no pass has
            // applied yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by numeric variable id to the typed setter. A value of the wrong type throws
     * ClassCastException at the cast, and any other id returns false to tell the caller this
     * layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2: fragment, 3: homeViewModel
        if (2 == variableId) {
            setFragment((com.quanovia.quanovia.mainscreen.HomeFragment) variable);
        }
        else if (3 == variableId) {
            setHomeViewModel((com.quanovia.quanovia.mainscreen.HomeActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.quanovia.quanovia.mainscreen.HomeFragment Fragment) {
        // The field is written before the dirty bit is raised, so the next executeBindings, which
        // reads mFragment, sees the new fragment.
        this.mFragment = Fragment;
        synchronized(this) {
            // 0x40 selects the blocks masked 0x140, 0x150 and 0x160: click listeners,
            // channel-detected state and program name.
            mDirtyFlags |= 0x40L;
        }
        // Notifies observers of this binding's own bindable property 2.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setHomeViewModel(@Nullable com.quanovia.quanovia.mainscreen.HomeActivityViewModel HomeViewModel) {
        this.mHomeViewModel = HomeViewModel;
        synchronized(this) {
            // 0x80 selects the four view-model blocks masked 0x181, 0x182, 0x184 and 0x188.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration or updateLiveDataRegistration in
        // executeBindings; ids outside 0 to 5 return false and change nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeHomeViewModelIsUnMuteEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeHomeViewModelChannelName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeHomeViewModelIsMuted((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                // Slot 3 also holds homeViewModel.isMuted: slot 3 drives toggleMute's checked
                // state, slot 2 drives toggleMuteMinimized's.
                return onChangeHomeViewModelIsMuted1((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeFragmentIsChannelDetected((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeFragmentProgramName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 marks the slot dirty and returns true to report a change that affects this
     * binding; any other id returns false and leaves the flags untouched. Bit 0x1 makes the 0x181
     * mask refresh both toggles' enabled and clickable state.
     */
    private boolean onChangeHomeViewModelIsUnMuteEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> HomeViewModelIsUnMuteEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 makes the 0x182 mask refresh txtChannelTitle's text and visibility.
     */
    private boolean onChangeHomeViewModelChannelName(androidx.lifecycle.MutableLiveData<java.lang.String> HomeViewModelChannelName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 makes the 0x184 mask refresh toggleMuteMinimized's checked state.
     */
    private boolean onChangeHomeViewModelIsMuted(androidx.lifecycle.MutableLiveData<java.lang.Boolean> HomeViewModelIsMuted, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 makes the 0x188 mask refresh toggleMute's checked state.
     */
    private boolean onChangeHomeViewModelIsMuted1(androidx.lifecycle.MutableLiveData<java.lang.Boolean> HomeViewModelIsMuted1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 makes the 0x150 mask refresh backward, forward and stop.
     */
    private boolean onChangeFragmentIsChannelDetected(androidx.databinding.ObservableField<java.lang.Boolean> FragmentIsChannelDetected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 makes the 0x160 mask refresh txtChannelDescription.
     */
    private boolean onChangeFragmentProgramName(androidx.databinding.ObservableField<java.lang.String> FragmentProgramName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags in one locked step means a change arriving during this
        // pass sets fresh bits and leads to another pass, instead of being wiped without being
        // applied.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String fragmentProgramNameGet = null;
        java.lang.String homeViewModelChannelNameValue = null;
        java.lang.Boolean fragmentIsChannelDetectedGet = null;
        // Both variables are read once into locals, so a setter running meanwhile cannot swap them
        // partway through the pass.
        com.quanovia.quanovia.mainscreen.HomeFragment fragment = mFragment;
        boolean androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsUnMuteEnableddatabindingGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> homeViewModelIsMuted2 = null;
        androidx.databinding.ObservableField<java.lang.Boolean> fragmentIsChannelDetected = null;
        java.lang.Boolean homeViewModelIsMutedValue1 = null;
        java.lang.Boolean homeViewModelIsMutedValue = null;
        int androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGetViewVISIBLEInt0 = 0;
        com.quanovia.quanovia.mainscreen.HomeActivityViewModel homeViewModel = mHomeViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> homeViewModelIsMuted = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> homeViewModelChannelName = null;
        int homeViewModelChannelNameAndroidxDatabindingViewDataBindingSafeUnboxHomeViewModelChannelNamedatabindingGetValueViewVISIBLEInt0View = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGet = false;
        java.lang.Boolean androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMuteddatabindingGetValueInt1InputTypeInputTypeNUMBER = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedvalueInt1InputTypeInputTypeNUMBER = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedValue = false;
        android.widget.CompoundButton.OnCheckedChangeListener fragmentOnMuteChangedListener = null;
        OnClickListenerImpl fragmentOnAudioSyncMinusClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 fragmentOnAudioSyncPlusClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 fragmentOnClickShareAndroidViewViewOnClickListener = null;
        OnClickListenerImpl3 fragmentOnStopClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl4 fragmentOnClickMinimizeAndroidViewViewOnClickListener = null;
        androidx.databinding.ObservableField<java.lang.String> fragmentProgramName = null;
        boolean homeViewModelChannelNameAndroidxDatabindingViewDataBindingSafeUnboxHomeViewModelChannelNamedatabindingGetValue = false;
        int androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMuteddatabindingGetValueViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedValue1 = false;

        // 0x140 is the fragment replaced or a full refresh. With a null fragment every listener
        // local stays null, so the views below get null listeners.
        if ((dirtyFlags & 0x140L) != 0) {


                // Reuses the cached instance, creating it on first need; setValue points it at the
                // current fragment and returns it.
                if (fragment != null) {
                    // read fragment::onAudioSyncMinusClick
                    fragmentOnAudioSyncMinusClickAndroidViewViewOnClickListener = (((mFragmentOnAudioSyncMinusClickAndroidViewViewOnClickListener == null) ? (mFragmentOnAudioSyncMinusClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnAudioSyncMinusClickAndroidViewViewOnClickListener).setValue(fragment));
                }
                if (fragment != null) {
                    // read fragment::onAudioSyncPlusClick
                    fragmentOnAudioSyncPlusClickAndroidViewViewOnClickListener = (((mFragmentOnAudioSyncPlusClickAndroidViewViewOnClickListener == null) ? (mFragmentOnAudioSyncPlusClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnAudioSyncPlusClickAndroidViewViewOnClickListener).setValue(fragment));
                }
                if (fragment != null) {
                    // read fragment::onClickShare
                    fragmentOnClickShareAndroidViewViewOnClickListener = (((mFragmentOnClickShareAndroidViewViewOnClickListener == null) ? (mFragmentOnClickShareAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mFragmentOnClickShareAndroidViewViewOnClickListener).setValue(fragment));
                }
                // The fragment's own OnCheckedChangeListener is used as is, not wrapped, and both
                // toggles share it.
                if (fragment != null) {
                    // read fragment.onMuteChangedListener
                    fragmentOnMuteChangedListener = fragment.onMuteChangedListener;
                }
                if (fragment != null) {
                    // read fragment::onStopClick
                    fragmentOnStopClickAndroidViewViewOnClickListener = (((mFragmentOnStopClickAndroidViewViewOnClickListener == null) ? (mFragmentOnStopClickAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mFragmentOnStopClickAndroidViewViewOnClickListener).setValue(fragment));
                }
                if (fragment != null) {
                    // read fragment::onClickMinimize
                    fragmentOnClickMinimizeAndroidViewViewOnClickListener = (((mFragmentOnClickMinimizeAndroidViewViewOnClickListener == null) ? (mFragmentOnClickMinimizeAndroidViewViewOnClickListener = new OnClickListenerImpl4()) : mFragmentOnClickMinimizeAndroidViewViewOnClickListener).setValue(fragment));
                }
        }
        // 0x150 is a change of fragment, of its isChannelDetected field, or a full refresh.
        if ((dirtyFlags & 0x150L) != 0)
        {

                if (fragment != null) {
                    // read fragment.isChannelDetected
                    fragmentIsChannelDetected = fragment.isChannelDetected;
                }
                // Points slot 4's observer at the current field, so a later set on that field
                // comes back as onFieldChange case 4.
                updateRegistration(4, fragmentIsChannelDetected);


                // safeUnbox turns a null Boolean into false. Example: a null fragment or an unset
                // field gives false, so backward and forward are disabled and stop is GONE; true
                // enables them and makes stop VISIBLE.
                if (fragmentIsChannelDetected != null) {
                    // read fragment.isChannelDetected.get()
                    fragmentIsChannelDetectedGet = fragmentIsChannelDetected.get();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(fragment.isChannelDetected.get())
                androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGet = androidx.databinding.ViewDataBinding.safeUnbox(fragmentIsChannelDetectedGet);
            if((dirtyFlags & 0x150L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGet) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(fragment.isChannelDetected.get()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGetViewVISIBLEInt0 = ((androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x181 is an isUnMuteEnabled change (0x1), a new view model or a full refresh. A null
        // view model or a null value unboxes to false, leaving both toggles disabled and not
        // clickable.
        if ((dirtyFlags & 0x181L) != 0) {



                if (homeViewModel != null) {
                    // read homeViewModel.isUnMuteEnabled
                    homeViewModelIsMuted2 = homeViewModel.isUnMuteEnabled();
                }
                // Registers the LiveData in slot 0 so that later value changes come back through
                // onFieldChange case 0.
                updateLiveDataRegistration(0, homeViewModelIsMuted2);


                if (homeViewModelIsMuted2 != null) {
                    // read homeViewModel.isUnMuteEnabled.getValue()
                    homeViewModelIsMutedValue = homeViewModelIsMuted2.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(homeViewModel.isUnMuteEnabled.getValue())
                androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsUnMuteEnableddatabindingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(homeViewModelIsMutedValue);
        }
        // 0x160 is the programName field or the fragment changed. Example: null or "" gives
        // isEmpty true, so txtChannelDescription is GONE; "News" makes it VISIBLE with that text.
        if ((dirtyFlags & 0x160L) != 0) {


                if (fragment != null) {
                    // read fragment.programName
                    fragmentProgramName = fragment.programName;
                }
                // Slot 5 follows the current programName field, as slot 4 does for
                // isChannelDetected.
                updateRegistration(5, fragmentProgramName);


                if (fragmentProgramName != null) {
                    // read fragment.programName.get()
                    fragmentProgramNameGet = fragmentProgramName.get();
                }


                // read android.text.TextUtils.isEmpty(fragment.programName.get())
                homeViewModelChannelNameAndroidxDatabindingViewDataBindingSafeUnboxHomeViewModelChannelNamedatabindingGetValue = android.text.TextUtils.isEmpty(fragmentProgramNameGet);
            if((dirtyFlags & 0x160L) != 0) {
                if(homeViewModelChannelNameAndroidxDatabindingViewDataBindingSafeUnboxHomeViewModelChannelNamedatabindingGetValue) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read android.text.TextUtils.isEmpty(fragment.programName.get()) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMuteddatabindingGetValueViewVISIBLEViewGONE = ((homeViewModelChannelNameAndroidxDatabindingViewDataBindingSafeUnboxHomeViewModelChannelNamedatabindingGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // 0x184 reads isMuted through slot 2; the unboxed value later sets toggleMuteMinimized's
        // checked state.
        if ((dirtyFlags & 0x184L) != 0) {



                if (homeViewModel != null) {
                    // read homeViewModel.isMuted
                    homeViewModelIsMuted = homeViewModel.isMuted();
                }
                updateLiveDataRegistration(2, homeViewModelIsMuted);


                if (homeViewModelIsMuted != null) {
                    // read homeViewModel.isMuted.getValue()
                    homeViewModelIsMutedValue1 = homeViewModelIsMuted.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(homeViewModel.isMuted.getValue())
                androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedValue = androidx.databinding.ViewDataBinding.safeUnbox(homeViewModelIsMutedValue1);
        }
        // 0x188 reads the same isMuted LiveData, registered again in slot 3; its value sets
        // toggleMute's checked state.
        if ((dirtyFlags & 0x188L) != 0) {



                if (homeViewModel != null) {
                    // read homeViewModel.isMuted
                    homeViewModelIsMuted2 = homeViewModel.isMuted();
                }
                updateLiveDataRegistration(3, homeViewModelIsMuted2);


                if (homeViewModelIsMuted2 != null) {
                    // read homeViewModel.isMuted.getValue()
                    androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMuteddatabindingGetValueInt1InputTypeInputTypeNUMBER = homeViewModelIsMuted2.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(homeViewModel.isMuted.getValue())
                androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedvalueInt1InputTypeInputTypeNUMBER = androidx.databinding.ViewDataBinding.safeUnbox(androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMuteddatabindingGetValueInt1InputTypeInputTypeNUMBER);
        }
        // 0x182 reads channelName. A null or empty name still becomes txtChannelTitle's text, but
        // the title's visibility is set to GONE.
        if ((dirtyFlags & 0x182L) != 0) {



                if (homeViewModel != null) {
                    // read homeViewModel.channelName
                    homeViewModelChannelName = homeViewModel.getChannelName();
                }
                updateLiveDataRegistration(1, homeViewModelChannelName);


                if (homeViewModelChannelName != null) {
                    // read homeViewModel.channelName.getValue()
                    homeViewModelChannelNameValue = homeViewModelChannelName.getValue();
                }


                // read android.text.TextUtils.isEmpty(homeViewModel.channelName.getValue())
                androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedValue1 = android.text.TextUtils.isEmpty(homeViewModelChannelNameValue);
            if((dirtyFlags & 0x182L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedValue1) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read android.text.TextUtils.isEmpty(homeViewModel.channelName.getValue()) ? View.GONE : View.VISIBLE
                homeViewModelChannelNameAndroidxDatabindingViewDataBindingSafeUnboxHomeViewModelChannelNamedatabindingGetValueViewVISIBLEInt0View = ((androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedValue1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Computed values are applied from here on, and each view is touched only when its mask
        // matches. Example: a programName change alone gives 0x20, which matches only 0x160, so
        // only txtChannelDescription is updated.
        if ((dirtyFlags & 0x150L) != 0) {

            this.backward.setEnabled(androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGet);
            this.forward.setEnabled(androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGet);
            this.stop.setVisibility(androidxDatabindingViewDataBindingSafeUnboxFragmentIsChannelDetectedGetViewVISIBLEInt0);
        }
        // Listeners are set even when null, which removes the handlers from the views when the
        // fragment is cleared.
        if ((dirtyFlags & 0x140L) != 0) {

            this.backward.setOnClickListener(fragmentOnAudioSyncMinusClickAndroidViewViewOnClickListener);
            this.buttonMaximize.setOnClickListener(fragmentOnClickMinimizeAndroidViewViewOnClickListener);
            this.forward.setOnClickListener(fragmentOnAudioSyncPlusClickAndroidViewViewOnClickListener);
            this.imgShare.setOnClickListener(fragmentOnClickShareAndroidViewViewOnClickListener);
            // stop and stopMinimized share one listener, so both call onStopClick.
            this.stop.setOnClickListener(fragmentOnStopClickAndroidViewViewOnClickListener);
            this.stopMinimized.setOnClickListener(fragmentOnStopClickAndroidViewViewOnClickListener);
            this.toggleMute.setOnCheckedChangeListener(fragmentOnMuteChangedListener);
            this.toggleMuteMinimized.setOnCheckedChangeListener(fragmentOnMuteChangedListener);
        }
        // The adapter calls setChecked only when the state differs, so an unchanged value does not
        // fire the toggle's OnCheckedChangeListener.
        if ((dirtyFlags & 0x188L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleMute, androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedvalueInt1InputTypeInputTypeNUMBER);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // Enabled and clickable both follow isUnMuteEnabled, for the full-size and the
            // minimized toggle alike.
            this.toggleMute.setEnabled(androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsUnMuteEnableddatabindingGetValue);
            this.toggleMute.setClickable(androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsUnMuteEnableddatabindingGetValue);
            this.toggleMuteMinimized.setEnabled(androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsUnMuteEnableddatabindingGetValue);
            this.toggleMuteMinimized.setClickable(androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsUnMuteEnableddatabindingGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleMuteMinimized, androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMutedValue);
        }
        if ((dirtyFlags & 0x160L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtChannelDescription, fragmentProgramNameGet);
            this.txtChannelDescription.setVisibility(androidxDatabindingViewDataBindingSafeUnboxHomeViewModelIsMuteddatabindingGetValueViewVISIBLEViewGONE);
        }
        // The title text and its visibility are written together from the same channelName value.
        if ((dirtyFlags & 0x182L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtChannelTitle, homeViewModelChannelNameValue);
            this.txtChannelTitle.setVisibility(homeViewModelChannelNameAndroidxDatabindingViewDataBindingSafeUnboxHomeViewModelChannelNamedatabindingGetValueViewVISIBLEInt0View);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.quanovia.quanovia.mainscreen.HomeFragment value;
        /**
         * Stores the fragment and returns this, or null for a null fragment, so the result can go
         * straight to setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.quanovia.quanovia.mainscreen.HomeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment's handler; this listener is wired to
            // backward.
            this.value.onAudioSyncMinusClick(arg0); 
        }
    }
    /**
     * Same setValue contract as OnClickListenerImpl; wired to forward, and clicks reach
     * onAudioSyncPlusClick.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.quanovia.quanovia.mainscreen.HomeFragment value;
        public OnClickListenerImpl1 setValue(com.quanovia.quanovia.mainscreen.HomeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAudioSyncPlusClick(arg0); 
        }
    }
    /**
     * Same setValue contract; wired to buttonMaximize, and clicks reach onClickMinimize.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private com.quanovia.quanovia.mainscreen.HomeFragment value;
        public OnClickListenerImpl4 setValue(com.quanovia.quanovia.mainscreen.HomeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickMinimize(arg0); 
        }
    }
    /**
     * Same setValue contract; wired to imgShare, and clicks reach onClickShare.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.quanovia.quanovia.mainscreen.HomeFragment value;
        public OnClickListenerImpl2 setValue(com.quanovia.quanovia.mainscreen.HomeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickShare(arg0); 
        }
    }
    /**
     * Same setValue contract; one instance serves both stop and stopMinimized.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.quanovia.quanovia.mainscreen.HomeFragment value;
        public OnClickListenerImpl3 setValue(com.quanovia.quanovia.mainscreen.HomeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onStopClick(arg0); 
        }
    }
}
