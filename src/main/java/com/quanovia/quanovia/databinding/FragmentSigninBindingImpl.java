package com.quanovia.quanovia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.authentication.SignInFragment;

/**
 * Generated binding of the sign-in layout: it keeps the email and password fields and the
 * fragment's strings in step, wires the buttons to the fragment, and disables sign-in while a
 * login is in progress.
 */
public class FragmentSigninBindingImpl extends FragmentSigninBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 5);
    }
    @Nullable
    private OnClickListenerImpl mFragmentOnSignInClickAndroidViewViewOnClickListener;
    @Nullable
    private OnClickListenerImpl1 mFragmentOnForgotPathClickAndroidViewViewOnClickListener;

    public FragmentSigninBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentSigninBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[2]
            );
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        this.actionSignin.setTag(null);
        this.email.setTag(null);
        this.forgotPass.setTag(null);
        this.password.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    private final android.view.ViewGroup mboundView0;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setFragment((SignInFragment) variable);
        }
        else if (1 == variableId) {
            setActivity((AuthenticationActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(@Nullable SignInFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setActivity(@Nullable AuthenticationActivity Activity) {
        this.mActivity = Activity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFragmentEmail((BindableString) object, fieldId);
            case 1 :
                return onChangeFragmentPassword((BindableString) object, fieldId);
            case 2 :
                return onChangeActivityIsLoggingIn((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFragmentEmail(BindableString Fragment_email, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFragmentPassword(BindableString Fragment_password, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeActivityIsLoggingIn(androidx.databinding.ObservableField<java.lang.Boolean> Activity_isLoggingIn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SignInFragment fragment = mFragment;
        BindableString email = null;
        BindableString password = null;
        java.lang.Boolean activityIsLoggingInGet = null;
        boolean booleanValueOfActivityIsLoggingIn = false;
        OnClickListenerImpl FragmentOnSignInClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 FragmentOnForgotPathClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x29L) != 0) {
                if (fragment != null) {
                    // read fragment.email
                    email = fragment.email;
                }
                updateRegistration(0, email);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
                if (fragment != null) {
                    // read fragment.password
                    password = fragment.password;
                }
                updateRegistration(1, password);
        }
        if ((dirtyFlags & 0x24L) != 0) {
                // read Activity.isLoggingIn
                androidx.databinding.ObservableField<java.lang.Boolean> activityIsLoggingIn = AuthenticationActivity.isLoggingIn;
                updateRegistration(2, activityIsLoggingIn);
                if (activityIsLoggingIn != null) {
                    activityIsLoggingInGet = activityIsLoggingIn.get();
                }
                // read !Activity.isLoggingIn.get()
                booleanValueOfActivityIsLoggingIn = !androidx.databinding.ViewDataBinding.safeUnbox(activityIsLoggingInGet);
        }
        if ((dirtyFlags & 0x28L) != 0) {
                if (fragment != null) {
                    // read fragment::onSignInClick
                    FragmentOnSignInClickAndroidViewViewOnClickListener = (((mFragmentOnSignInClickAndroidViewViewOnClickListener == null) ? (mFragmentOnSignInClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnSignInClickAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment::onForgotPathClick
                    FragmentOnForgotPathClickAndroidViewViewOnClickListener = (((mFragmentOnForgotPathClickAndroidViewViewOnClickListener == null) ? (mFragmentOnForgotPathClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnForgotPathClickAndroidViewViewOnClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x24L) != 0) {
            this.actionSignin.setEnabled(booleanValueOfActivityIsLoggingIn);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.actionSignin.setOnClickListener(FragmentOnSignInClickAndroidViewViewOnClickListener);
            this.forgotPass.setOnClickListener(FragmentOnForgotPathClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            BindingConfig.bindEditText(this.email, email);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            BindingConfig.bindEditText(this.password, password);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private SignInFragment value;
        public OnClickListenerImpl setValue(SignInFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSignInClick(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private SignInFragment value;
        public OnClickListenerImpl1 setValue(SignInFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onForgotPathClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragment.email
        flag 1 (0x2L): fragment.password
        flag 2 (0x4L): Activity.isLoggingIn
        flag 3 (0x8L): fragment
        flag 4 (0x10L): activity
        flag 5 (0x20L): null
    flag mapping end*/
}
