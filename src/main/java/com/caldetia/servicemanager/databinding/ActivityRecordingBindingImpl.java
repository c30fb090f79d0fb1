/*
 * Concrete binding for activity_recording with no variables or observable fields, so all it does
 * is find views. The public constructor calls mapBindings to walk the view tree into a 29-slot
 * array, using sViewsWithIds to place each view with an id at a fixed index and the root at index
 * 0. The private constructor then casts each slot into the parameter order of
 * ActivityRecordingBinding. Dirty flags only record whether a rebind is pending: invalidateAll
 * sets them, and executeBindings clears them without binding anything.
 */
package com.caldetia.servicemanager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.caldetia.servicemanager.R;
import com.caldetia.servicemanager.customviews.TextViewDMSansBold;
import com.caldetia.servicemanager.customviews.TextViewDMSansRegular;

public class ActivityRecordingBindingImpl extends ActivityRecordingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids map to indices 1 through 28, and index 0 is kept for the root ConstraintLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.title_textview, 2);
        sViewsWithIds.put(R.id.cancel_imageview, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
        sViewsWithIds.put(R.id.preview, 5);
        sViewsWithIds.put(R.id.video_thumbnail_imageview, 6);
        sViewsWithIds.put(R.id.video_preview_play, 7);
        sViewsWithIds.put(R.id.video_view, 8);
        sViewsWithIds.put(R.id.cancel_preview, 9);
        sViewsWithIds.put(R.id.flash, 10);
        sViewsWithIds.put(R.id.timer_layout, 11);
        sViewsWithIds.put(R.id.recording, 12);
        sViewsWithIds.put(R.id.secs, 13);
        sViewsWithIds.put(R.id.audio_layout, 14);
        sViewsWithIds.put(R.id.audio_status_textview, 15);
        sViewsWithIds.put(R.id.mic, 16);
        sViewsWithIds.put(R.id.start_button, 17);
        sViewsWithIds.put(R.id.stop_button, 18);
        sViewsWithIds.put(R.id.options_layout, 19);
        sViewsWithIds.put(R.id.delete_layout, 20);
        sViewsWithIds.put(R.id.delete, 21);
        sViewsWithIds.put(R.id.deleteTV, 22);
        sViewsWithIds.put(R.id.play_layout, 23);
        sViewsWithIds.put(R.id.play, 24);
        sViewsWithIds.put(R.id.playTV, 25);
        sViewsWithIds.put(R.id.save_layout, 26);
        sViewsWithIds.put(R.id.save, 27);
        sViewsWithIds.put(R.id.saveTV, 28);
    }

    public ActivityRecordingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 slots are 28 id entries plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ActivityRecordingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not index order; for example
        // audioLayout comes first but reads slot 14, and main reads the root slot 0. The 0 means
        // no observable fields are tracked.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[14]
            , (TextViewDMSansBold) bindings[15]
            , (ImageView) bindings[3]
            , (AppCompatImageView) bindings[9]
            , (ImageView) bindings[21]
            , (LinearLayout) bindings[20]
            , (TextViewDMSansRegular) bindings[22]
            , (ImageView) bindings[10]
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[16]
            , (View) bindings[19]
            , (ImageView) bindings[24]
            , (LinearLayout) bindings[23]
            , (TextViewDMSansRegular) bindings[25]
            , (PreviewView) bindings[5]
            , (ProgressBar) bindings[4]
            , (ImageView) bindings[12]
            , (ImageView) bindings[27]
            , (LinearLayout) bindings[26]
            , (TextViewDMSansRegular) bindings[28]
            , (TextViewDMSansBold) bindings[13]
            , (ImageView) bindings[17]
            , (ImageView) bindings[18]
            , (LinearLayout) bindings[11]
            , (TextViewDMSansBold) bindings[2]
            , (RelativeLayout) bindings[1]
            , (ImageView) bindings[7]
            , (ImageView) bindings[6]
            , (VideoView) bindings[8]
            );
        // Clears the layout tag on the root, which is main at slot 0, and setRootTag then stores
        // this binding on the root so the library can find it from the view.
        this.main.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 marks a full rebind as pending, and requestRebind schedules
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock that invalidateAll and executeBindings use when
            // writing them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so nothing is stored and true is returned for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields, every change report returns false, so it never triggers a
        // rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound; this only clears the flags, so hasPendingBindings turns false. The
            // flags start as all ones, and the constructor's invalidateAll lowers them to 0x1
            // before the first run.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
