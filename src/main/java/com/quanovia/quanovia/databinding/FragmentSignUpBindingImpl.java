/*
 * Implements the sign-up binding by mapping the layout's views into an eleven-slot array, then
 * keeping them in step with observable fields on the fragment and with a static login flag on
 * `AuthenticationActivity`. Each observed source owns one bit in `mDirtyFlags`. Change callbacks
 * and `setFragment` set bits, and `requestRebind` schedules a pass. `executeBindings` then takes
 * and clears the bits under the lock, re-reads and re-registers only the sources whose masks
 * match, and pushes text, enabled state and listeners to the views. Bit 0x200 means a full refresh
 * and is part of every mask, which is how `invalidateAll` redraws everything. Click listeners are
 * cached objects that forward to the current fragment.
 */
package com.quanovia.quanovia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.SignUpFragment;

public class FragmentSignUpBindingImpl extends FragmentSignUpBinding {

    /**
     * Null because the layout includes no other bound layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps views that have ids but no expressions to array slots 8, 9 and 10; the views with
     * expressions are found through their binding tags and fill slots 0 to 7.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 8);
        sViewsWithIds.put(R.id.by_tapping_sign, 9);
        sViewsWithIds.put(R.id.progress_spinner, 10);
    }
    // variables
    @Nullable
    private OnClickListenerImpl mFragmentOnGenderClickAndroidViewViewOnClickListener;
    /**
     * The listener objects are created lazily, at most once each, and then reused; every pass
     * re-points them at the current fragment through `setValue`.
     */
    @Nullable
    private OnClickListenerImpl1 mFragmentOnEmailRegisterClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl2 mFragmentOnAgeRangeClickAndroidViewViewOnClickListener;

    /**
     * Asks `mapBindings` for 11 slots, which must cover the highest index used, 10 for the
     * progress spinner.
     */
    public FragmentSignUpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * The 7 passed up is the number of observable slots, 0 to 6, used by `updateRegistration` and
     * `onFieldChange`. Slot 0 holds the root frame layout.
     */
    private FragmentSignUpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[0]
            );
        // Clears the binding tags that `mapBindings` used to locate these views, so they no longer
        // hold lookup placeholders.
        this.actionRegister.setTag(null);
        this.ageRange.setTag(null);
        this.email.setTag(null);
        this.gender.setTag(null);
        this.linksView.setTag(null);
        this.password.setTag(null);
        this.passwordConfirm.setTag(null);
        this.registrationFragment.setTag(null);
        // Tags the root with this binding, so data-binding lookups on the same view return this
        // instance.
        setRootTag(root);
        // Forces the first full pass, so every view is populated before the first frame that shows
        // it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial all-ones value with only the full-refresh bit; since
                // every mask includes 0x200, this single bit is enough to run every branch.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any bit still set means `executeBindings` has not yet consumed a change.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an unknown id without changing anything. For example, id 1 routes to
     * `setActivity`, while id 3 returns false. A value of the wrong type fails on the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2: fragment, 1: activity
        if (2 == variableId) {
            setFragment((com.quanovia.quanovia.authentication.SignUpFragment) variable);
        }
        else if (1 == variableId) {
            setActivity((com.quanovia.quanovia.authentication.AuthenticationActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x80, which appears in every fragment mask but not in 0x240, so replacing the
     * fragment re-reads all fragment fields and listeners but not the login flag.
     */
    public void setFragment(@Nullable com.quanovia.quanovia.authentication.SignUpFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        // Notifies property callbacks registered for variable id 2 before the rebind is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Only stores the field: no dirty bit is set and no rebind follows. `executeBindings` reads
     * the login flag through the class rather than through this variable.
     */
    public void setActivity(@Nullable com.quanovia.quanovia.authentication.AuthenticationActivity Activity) {
        this.mActivity = Activity;
    }

    /**
     * `localFieldId` is the slot given to `updateRegistration` in `executeBindings`; returning
     * true makes the base class schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // For example, a change to the fragment's email, registered in slot 5, arrives with
        // `localFieldId` 5 and sets bit 0x20.
        switch (localFieldId) {
            case 0 :
                return onChangeFragmentLinks((androidx.databinding.ObservableField<android.text.Spanned>) object, fieldId);
            case 1 :
                return onChangeFragmentDspGender((BindableString) object, fieldId);
            case 2 :
                return onChangeFragmentPassword((BindableString) object, fieldId);
            case 3 :
                return onChangeFragmentDspAgeRange((BindableString) object, fieldId);
            case 4 :
                return onChangeFragmentPasswordConfirm((BindableString) object, fieldId);
            case 5 :
                return onChangeFragmentEmail((BindableString) object, fieldId);
            case 6 :
                return onChangeActivityIsLoggingIn((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    // fieldId 0 means the whole object changed
    private boolean onChangeFragmentLinks(androidx.databinding.ObservableField<android.text.Spanned> Fragment_links, int fieldId) {
        // Any other `fieldId` returns false, so a change to a single property of the object does
        // not dirty the binding.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 handler: whole-object changes to the gender display value set bit 0x2, which selects
     * both its re-read and the gender text update.
     */
    private boolean onChangeFragmentDspGender(BindableString Fragment_dspGender, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFragmentPassword(BindableString Fragment_password, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFragmentDspAgeRange(BindableString Fragment_dspAgeRange, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFragmentPasswordConfirm(BindableString Fragment_passwordConfirm, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFragmentEmail(BindableString Fragment_email, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6 handler: bit 0x40 is matched only by mask 0x240, which re-reads the static flag and
     * updates the register button's enabled state.
     */
    private boolean onChangeActivityIsLoggingIn(androidx.databinding.ObservableField<java.lang.Boolean> Activity_isLoggingIn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change that arrives mid-pass sets
        // fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BindableString dspGender = null;
        android.text.Spanned LinksAndroidViewTextViewGetLinksValue = null;
        java.lang.Boolean activityIsLoggingInGet = null;
        // The fragment is read once, so the whole pass works against one fragment even if
        // `setFragment` runs during it.
        com.quanovia.quanovia.authentication.SignUpFragment fragment = mFragment;
        androidx.databinding.ObservableField<java.lang.Boolean> activityIsLoggingIn1 = null;
        BindableString password = null;
        boolean booleanValueOfActivityIsLoggingIn = false;
        BindableString dspAgeRange = null;
        BindableString passwordConfirm = null;
        androidx.databinding.ObservableField<android.text.Spanned> links = null;
        android.view.View.OnFocusChangeListener FragmentOnAgeRangeFocusViewOnFocusChangeListener = null;
        android.view.View.OnFocusChangeListener FragmentOnGenderFocusViewOnFocusChangeListener = null;
        BindableString email = null;
        OnClickListenerImpl FragmentOnGenderClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 FragmentOnEmailRegisterClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 FragmentOnAgeRangeClickAndroidViewViewOnClickListener = null;

        // 0x2bf is the union of the fragment-field masks. For example, dirtyFlags of 0x40 gives
        // 0x40 & 0x2bf = 0, so only the login branch runs.
        if ((dirtyFlags & 0x2bfL) != 0) {


            if ((dirtyFlags & 0x281L) != 0) {

                    if (fragment != null) {
                        // read fragment.links
                        links = fragment.links;
                    }
                // Re-pointing slot 0 drops the observer on any previous links object, so after a
                // fragment swap only the new fragment's field is watched; a null value just clears
                // the slot.
                updateRegistration(0, links);


                // When `links` is null, the text passed to `linksView` stays null.
                if (links != null) {
                    // read fragment.links.get()
                    LinksAndroidViewTextViewGetLinksValue = links.get();
                }
            }
            if ((dirtyFlags & 0x282L) != 0) {

                    if (fragment != null) {
                        // read fragment.dspGender
                        dspGender = fragment.dspGender;
                    }
                updateRegistration(1, dspGender);
            }
            if ((dirtyFlags & 0x284L) != 0) {

                    if (fragment != null) {
                        // read fragment.password
                        password = fragment.password;
                    }
                updateRegistration(2, password);
            }
            if ((dirtyFlags & 0x288L) != 0) {

                    if (fragment != null) {
                        // read fragment.dspAgeRange
                        dspAgeRange = fragment.dspAgeRange;
                    }
                updateRegistration(3, dspAgeRange);
            }
            if ((dirtyFlags & 0x290L) != 0) {

                    if (fragment != null) {
                        // read fragment.passwordConfirm
                        passwordConfirm = fragment.passwordConfirm;
                    }
                updateRegistration(4, passwordConfirm);
            }
            if ((dirtyFlags & 0x2a0L) != 0) {

                    if (fragment != null) {
                        // read fragment.email
                        email = fragment.email;
                    }
                updateRegistration(5, email);
            }
        }
        // Reached when the login bit or the full-refresh bit is set; the flag is a static field
        // read through the class.
        if ((dirtyFlags & 0x240L) != 0) {



                // read Activity.isLoggingIn
                activityIsLoggingIn1 = com.quanovia.quanovia.authentication.AuthenticationActivity.isLoggingIn;
            updateRegistration(6, activityIsLoggingIn1);


                // If the field or its value is null, `safeUnbox` yields false and the negation
                // yields true, so the register button stays enabled.
                if (activityIsLoggingIn1 != null) {
                    // read Activity.isLoggingIn.get()
                    activityIsLoggingInGet = activityIsLoggingIn1.get();
                }


                // read !Activity.isLoggingIn.get()
                booleanValueOfActivityIsLoggingIn = !androidx.databinding.ViewDataBinding.safeUnbox(activityIsLoggingInGet);
        }
        // Listeners change only when the fragment is replaced or on a full refresh, not when one
        // of its fields changes.
        if ((dirtyFlags & 0x280L) != 0) {

                // `setValue` re-points the cached listener at the current fragment; with a null
                // fragment these locals stay null, and the views' listeners are cleared below.
                if (fragment != null) {
                    // read fragment::onGenderClick
                    FragmentOnGenderClickAndroidViewViewOnClickListener = (((mFragmentOnGenderClickAndroidViewViewOnClickListener == null) ? (mFragmentOnGenderClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnGenderClickAndroidViewViewOnClickListener).setValue(fragment));
                }

                if (fragment != null) {
                    // read fragment::onGenderFocus
                    FragmentOnGenderFocusViewOnFocusChangeListener = fragment.onGenderFocus;
                }

                if (fragment != null) {
                    // read fragment::onEmailRegisterClick
                    FragmentOnEmailRegisterClickAndroidViewViewOnClickListener = (((mFragmentOnEmailRegisterClickAndroidViewViewOnClickListener == null) ? (mFragmentOnEmailRegisterClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnEmailRegisterClickAndroidViewViewOnClickListener).setValue(fragment));
                }

                if (fragment != null) {
                    // read fragment::onAgeRangeClick
                    FragmentOnAgeRangeClickAndroidViewViewOnClickListener = (((mFragmentOnAgeRangeClickAndroidViewViewOnClickListener == null) ? (mFragmentOnAgeRangeClickAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mFragmentOnAgeRangeClickAndroidViewViewOnClickListener).setValue(fragment));
                }

                if (fragment != null) {
                    // read fragment::onAgeRangeFocus
                    FragmentOnAgeRangeFocusViewOnFocusChangeListener = fragment.onAgeRangeFocus;
                }
        }
        // The register button is disabled while the login flag is true and enabled otherwise.
        if ((dirtyFlags & 0x240L) != 0) {

            this.actionRegister.setEnabled(booleanValueOfActivityIsLoggingIn);
        }
        if ((dirtyFlags & 0x280L) != 0) {

            // Passing null here removes any earlier listener when there is no fragment.
            this.actionRegister.setOnClickListener(FragmentOnEmailRegisterClickAndroidViewViewOnClickListener);
            this.ageRange.setOnClickListener(FragmentOnAgeRangeClickAndroidViewViewOnClickListener);
            this.ageRange.setOnFocusChangeListener(FragmentOnAgeRangeFocusViewOnFocusChangeListener);
            this.gender.setOnClickListener(FragmentOnGenderClickAndroidViewViewOnClickListener);
            this.gender.setOnFocusChangeListener(FragmentOnGenderFocusViewOnFocusChangeListener);
        }
        if ((dirtyFlags & 0x288L) != 0) {

            // Age range and gender get display text from `convertBindableToString`, while email
            // and the password fields go through `BindingConfig.bindEditText` instead.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ageRange, BindingConfig.convertBindableToString(dspAgeRange));
        }
        if ((dirtyFlags & 0x2a0L) != 0) {

            BindingConfig.bindEditText(this.email, email);
        }
        if ((dirtyFlags & 0x282L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gender, BindingConfig.convertBindableToString(dspGender));
        }
        if ((dirtyFlags & 0x281L) != 0) {

            // Sets the `Spanned` value read earlier, or null when `links` or its value is absent.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.linksView, LinksAndroidViewTextViewGetLinksValue);
        }
        if ((dirtyFlags & 0x284L) != 0) {

            BindingConfig.bindEditText(this.password, password);
        }
        if ((dirtyFlags & 0x290L) != 0) {

            // Bit 0x10 from the confirm-password source, or 0x200 on a full refresh, refreshes
            // only this field.
            BindingConfig.bindEditText(this.passwordConfirm, passwordConfirm);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The fragment that clicks are forwarded to; it is replaced on every pass that has bit
         * 0x80 or 0x200 set.
         */
        private SignUpFragment value;
        /**
         * Returns null for a null fragment, so the result can be passed straight to
         * `setOnClickListener` to clear it.
         */
        public OnClickListenerImpl setValue(SignUpFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards to whichever fragment `setValue` stored last.
            this.value.onGenderClick(arg0); 
        }
    }
    /**
     * Same forwarding pattern as the gender listener, wired to the register button.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private SignUpFragment value;
        public OnClickListenerImpl1 setValue(SignUpFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEmailRegisterClick(arg0); 
        }
    }
    /**
     * Same forwarding pattern again, wired to the age range field.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private SignUpFragment value;
        public OnClickListenerImpl2 setValue(SignUpFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Delegates to the fragment's age-range click handler with the clicked view.
            this.value.onAgeRangeClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragment.links
        flag 1 (0x2L): fragment.dspGender
        flag 2 (0x4L): fragment.password
        flag 3 (0x8L): fragment.dspAgeRange
        flag 4 (0x10L): fragment.passwordConfirm
        flag 5 (0x20L): fragment.email
        flag 6 (0x40L): Activity.isLoggingIn
        flag 7 (0x80L): fragment
        flag 8 (0x100L): activity
        flag 9 (0x200L): null
    flag mapping end*/
}
