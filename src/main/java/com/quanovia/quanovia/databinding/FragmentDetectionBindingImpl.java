/*
 * Concrete binding for the detection layout, which has no variables and no observed fields. The
 * static id table tells mapBindings which slot each of the four named views goes into, and the
 * constructor hands those slots to the base-class fields. The dirty flag exists only so that the
 * first rebind can clear it.
 */
package com.quanovia.quanovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.quanovia.quanovia.R;

public class FragmentDetectionBindingImpl extends FragmentDetectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout mboundView0;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        // Slot 0 is the root and views 1 to 4 are found by these ids, which is why mapBindings is
        // asked for five slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sync_container, 1);
        sViewsWithIds.put(R.id.sync_animation, 2);
        sViewsWithIds.put(R.id.sync_status_text, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
    }

    public FragmentDetectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentDetectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the base constructor: slot 4 (progress_bar) becomes
        // progressBar, 2 syncAnimation, 1 syncContainer and 3 syncStatusText; the local field
        // count is 0.
        super(bindingComponent, root, 0, (ProgressBar)bindings[4], (LottieAnimationView)bindings[2], (RelativeLayout)bindings[1], (TextView)bindings[3]);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (RelativeLayout)bindings[0];
        this.mboundView0.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 is the only flag; executeBindings has nothing to update and only clears it.
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    protected void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0L;
        }

    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change is ever handled.
        return false;
    }

    /**
     * Accepts every variable id and returns true, but stores nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
