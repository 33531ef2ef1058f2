package com.quanovia.quanovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.loginfragments.LoginActivity;
import com.quanovia.quanovia.loginfragments.WelcomeFragment;

/**
 * Binds the login chooser layout of the earlier login screen: three texts whose click handlers
 * forward to the bound fragment, plus the trial text's enabled state driven by a static
 * observable on the activity class.
 */
public class FragmentLoginChooserBindingImpl extends FragmentLoginChooserBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private FragmentLoginChooserBindingImpl.OnClickListenerImpl mFragmentOnTrialCLickAndroidViewViewOnClickListener;
    @Nullable
    private FragmentLoginChooserBindingImpl.OnClickListenerImpl1 mFragmentOnLoginClickAndroidViewViewOnClickListener;
    @Nullable
    private FragmentLoginChooserBindingImpl.OnClickListenerImpl2 mFragmentOnSignUpClickAndroidViewViewOnClickListener;
    /**
     * Bit 1 marks the isLoggingIn field changed, bit 2 the fragment variable, bit 8 a full rebind;
     * bit 4 is never set by the code here.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public FragmentLoginChooserBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout has four tagged views, so bindings holds the root at index 0 and the three
        // buttons at 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentLoginChooserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 1 reserves one observed-field slot, used as slot 0 for isLoggingIn; the
        // buttons are passed in login, register, trial order from bindings 2, 1, 3.
        super(bindingComponent, root, 1, (TextView)bindings[2], (TextView)bindings[1], (TextView)bindings[3]);
        // Starting with every bit set means hasPendingBindings reports work even before
        // invalidateAll narrows the flags to 8.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (LinearLayout)bindings[0];
        this.mboundView0.setTag((Object)null);
        this.txtLogin.setTag((Object)null);
        this.txtRegister.setTag((Object)null);
        this.txtTrial.setTag((Object)null);
        this.setRootTag(root);
        // Schedules the first executeBindings so listeners and the enabled state are applied
        // without waiting for a variable to be set.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 8 is chosen so that both masks used in executeBindings (10 and 9) match, redoing
            // listeners and the enabled state together.
            this.mDirtyFlags = 8L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the fragment and 1 the activity; any other id reports false so the
        // caller knows it was not accepted.
        if (2 == variableId) {
            this.setFragment((WelcomeFragment)variable);
        } else if (1 == variableId) {
            this.setActivity((LoginActivity)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setFragment(@Nullable WelcomeFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        // Only the fragment triggers a rebind and property notification, so a change to it
        // re-wires all three click listeners.
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setActivity(@Nullable LoginActivity Activity) {
        // The activity reference is stored without setting a dirty bit or requesting a rebind, and
        // executeBindings reads isLoggingIn from the class instead of this instance.
        this.mActivity = Activity;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeActivityIsLoggingIn((ObservableField)object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only a change to the whole field value (fieldId 0) marks bit 1 dirty; returning true asks
     * the framework to rebind.
     */
    private boolean onChangeActivityIsLoggingIn(ObservableField<Boolean> ActivityIsLoggingIn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Flags are copied and cleared under the lock so changes arriving during the rest of this
        // method mark a new pending pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        WelcomeFragment Fragment = this.mFragment;
        FragmentLoginChooserBindingImpl.OnClickListenerImpl1 androidViewViewOnClickListener = null;
        FragmentLoginChooserBindingImpl.OnClickListenerImpl2 androidViewViewOnClickListener1 = null;
        FragmentLoginChooserBindingImpl.OnClickListenerImpl androidViewViewOnClickListener2 = null;
        // Stays false unless bit 1 or 8 is set, but it is only written to the view under that same
        // mask.
        Boolean boolean_ActivityIsLoggingIn = false;
        // Mask 10 covers the fragment bit (2) and full rebind (8); with a null fragment the
        // listeners stay null, so the setter calls below clear the buttons' click handlers.
        if ((dirtyFlags & 10L) != 0L && Fragment != null) {
            // Listener objects are created once and reused; each rebind only swaps the fragment
            // they forward to.
            FragmentLoginChooserBindingImpl.OnClickListenerImpl newAndroidViewViewOnClickListener = this.mFragmentOnTrialCLickAndroidViewViewOnClickListener;
            if (newAndroidViewViewOnClickListener == null) {
                newAndroidViewViewOnClickListener = new FragmentLoginChooserBindingImpl.OnClickListenerImpl();
                this.mFragmentOnTrialCLickAndroidViewViewOnClickListener = newAndroidViewViewOnClickListener;
            }

            androidViewViewOnClickListener2 = newAndroidViewViewOnClickListener.setValue(Fragment);
            FragmentLoginChooserBindingImpl.OnClickListenerImpl1 newAndroidViewViewOnClickListener1 = this.mFragmentOnLoginClickAndroidViewViewOnClickListener;
            if (newAndroidViewViewOnClickListener1 == null) {
                newAndroidViewViewOnClickListener1 = new FragmentLoginChooserBindingImpl.OnClickListenerImpl1();
                this.mFragmentOnLoginClickAndroidViewViewOnClickListener = newAndroidViewViewOnClickListener1;
            }

            androidViewViewOnClickListener = newAndroidViewViewOnClickListener1.setValue(Fragment);
            FragmentLoginChooserBindingImpl.OnClickListenerImpl2 newFragmentOnSignUpClickAndroidViewViewOnClickListener = this.mFragmentOnSignUpClickAndroidViewViewOnClickListener;
            if (newFragmentOnSignUpClickAndroidViewViewOnClickListener == null) {
                newFragmentOnSignUpClickAndroidViewViewOnClickListener = new FragmentLoginChooserBindingImpl.OnClickListenerImpl2();
                this.mFragmentOnSignUpClickAndroidViewViewOnClickListener = newFragmentOnSignUpClickAndroidViewViewOnClickListener;
            }

            androidViewViewOnClickListener1 = newFragmentOnSignUpClickAndroidViewViewOnClickListener.setValue(Fragment);
        }

        if ((dirtyFlags & 9L) != 0L) {
            ObservableField<Boolean> ActivityIsLoggingIn = LoginActivity.isLoggingIn;
            // Registering slot 0 here keeps the binding observing the current field, and moves the
            // subscription if the static field was replaced.
            this.updateRegistration(0, ActivityIsLoggingIn);
            Boolean ActivityIsLoggingInAndroidDatabindingBaseObservableFieldGet = ActivityIsLoggingIn != null ? (Boolean)ActivityIsLoggingIn.get() : null;
            // safeUnbox turns a null field or null value into false, so a missing value leaves the
            // trial button enabled.
            boolean_ActivityIsLoggingIn = ViewDataBinding.safeUnbox(ActivityIsLoggingInAndroidDatabindingBaseObservableFieldGet);
            // Inverted so the trial button is disabled while a login is in progress; for example,
            // isLoggingIn true gives setEnabled(false).
            boolean_ActivityIsLoggingIn = !boolean_ActivityIsLoggingIn;
        }

        if ((dirtyFlags & 10L) != 0L) {
            this.txtLogin.setOnClickListener(androidViewViewOnClickListener);
            this.txtRegister.setOnClickListener(androidViewViewOnClickListener1);
            this.txtTrial.setOnClickListener(androidViewViewOnClickListener2);
        }

        if ((dirtyFlags & 9L) != 0L) {
            this.txtTrial.setEnabled(boolean_ActivityIsLoggingIn);
        }
    }

    /**
     * Forwards clicks to onSignUpClick on the held fragment; it is wired to the register button.
     */
    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private WelcomeFragment value;

        public OnClickListenerImpl2() {
        }

        public FragmentLoginChooserBindingImpl.OnClickListenerImpl2 setValue(WelcomeFragment value) {
            this.value = value;
            // Returns null for a null fragment so the button gets no listener instead of one that
            // would throw on click.
            return value == null ? null : this;
        }

        public void onClick(View arg0) {
            // value is only null when setValue returned null, in which case this listener is never
            // attached.
            this.value.onSignUpClick(arg0);
        }
    }

    /**
     * Forwards clicks to onLoginClick on the held fragment; it is wired to the login button.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private WelcomeFragment value;

        public OnClickListenerImpl1() {
        }

        public FragmentLoginChooserBindingImpl.OnClickListenerImpl1 setValue(WelcomeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        public void onClick(View arg0) {
            this.value.onLoginClick(arg0);
        }
    }

    /**
     * Forwards clicks to onTrialCLick on the held fragment; it is wired to the trial button.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private WelcomeFragment value;

        public OnClickListenerImpl() {
        }

        public FragmentLoginChooserBindingImpl.OnClickListenerImpl setValue(WelcomeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        public void onClick(View arg0) {
            this.value.onTrialCLick(arg0);
        }
    }
}
