/*
 * Abstract binding that exposes each view of the activity_recording layout as a public final
 * field, set once in the constructor from views a subclass has already found. The static inflate
 * overloads create the layout through ViewDataBinding.inflateInternal, and bind attaches to a view
 * that is already inflated by going through the registered mapper. Overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent(). Callers obtain instances from these
 * factories, because the constructor is protected.
 */
package com.caldetia.servicemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.caldetia.servicemanager.R;
import com.caldetia.servicemanager.customviews.TextViewDMSansBold;
import com.caldetia.servicemanager.customviews.TextViewDMSansRegular;

/**
 * Every field is marked NonNull, so each view must exist in the layout;
 * ActivityRecordingBindingImpl fills them from its mapped view array.
 */
public abstract class ActivityRecordingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout audioLayout;

  @NonNull
  public final TextViewDMSansBold audioStatusTextview;

  @NonNull
  public final ImageView cancelImageview;

  @NonNull
  public final AppCompatImageView cancelPreview;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final TextViewDMSansRegular deleteTV;

  @NonNull
  public final ImageView flash;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ImageView mic;

  /**
   * Typed as a plain View, unlike the other containers, so callers get only View methods unless
   * they cast.
   */
  @NonNull
  public final View optionsLayout;

  @NonNull
  public final ImageView play;

  @NonNull
  public final LinearLayout playLayout;

  @NonNull
  public final TextViewDMSansRegular playTV;

  /**
   * CameraX view that shows the live camera preview.
   */
  @NonNull
  public final PreviewView preview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView recording;

  @NonNull
  public final ImageView save;

  @NonNull
  public final LinearLayout saveLayout;

  @NonNull
  public final TextViewDMSansRegular saveTV;

  @NonNull
  public final TextViewDMSansBold secs;

  @NonNull
  public final ImageView startButton;

  @NonNull
  public final ImageView stopButton;

  @NonNull
  public final LinearLayout timerLayout;

  @NonNull
  public final TextViewDMSansBold titleTextview;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final ImageView videoPreviewPlay;

  @NonNull
  public final ImageView videoThumbnailImageview;

  @NonNull
  public final VideoView videoView;

  /**
   * Views are passed in alphabetical field order. Many share a type, such as ImageView, so the
   * compiler cannot catch two swapped arguments; a subclass must keep this exact order.
   * _localFieldCount is the number of observable fields to track.
   */
  protected ActivityRecordingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout audioLayout, TextViewDMSansBold audioStatusTextview,
      ImageView cancelImageview, AppCompatImageView cancelPreview, ImageView delete,
      LinearLayout deleteLayout, TextViewDMSansRegular deleteTV, ImageView flash,
      ConstraintLayout main, ImageView mic, View optionsLayout, ImageView play,
      LinearLayout playLayout, TextViewDMSansRegular playTV, PreviewView preview,
      ProgressBar progressBar, ImageView recording, ImageView save, LinearLayout saveLayout,
      TextViewDMSansRegular saveTV, TextViewDMSansBold secs, ImageView startButton,
      ImageView stopButton, LinearLayout timerLayout, TextViewDMSansBold titleTextview,
      RelativeLayout toolbar, ImageView videoPreviewPlay, ImageView videoThumbnailImageview,
      VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioLayout = audioLayout;
    this.audioStatusTextview = audioStatusTextview;
    this.cancelImageview = cancelImageview;
    this.cancelPreview = cancelPreview;
    this.delete = delete;
    this.deleteLayout = deleteLayout;
    this.deleteTV = deleteTV;
    this.flash = flash;
    this.main = main;
    this.mic = mic;
    this.optionsLayout = optionsLayout;
    this.play = play;
    this.playLayout = playLayout;
    this.playTV = playTV;
    this.preview = preview;
    this.progressBar = progressBar;
    this.recording = recording;
    this.save = save;
    this.saveLayout = saveLayout;
    this.saveTV = saveTV;
    this.secs = secs;
    this.startButton = startButton;
    this.stopButton = stopButton;
    this.timerLayout = timerLayout;
    this.titleTextview = titleTextview;
    this.toolbar = toolbar;
    this.videoPreviewPlay = videoPreviewPlay;
    this.videoThumbnailImageview = videoThumbnailImageview;
    this.videoView = videoView;
  }

  @NonNull
  public static ActivityRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with the app-wide default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_recording into root, adding it only when attachToRoot is true; root may be
    // null.
    return ViewDataBinding.<ActivityRecordingBinding>inflateInternal(inflater, R.layout.activity_recording, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the view is inflated detached and gets no layout params
    // from a parent.
    return ViewDataBinding.<ActivityRecordingBinding>inflateInternal(inflater, R.layout.activity_recording, null, false, component);
  }

  @NonNull
  public static ActivityRecordingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityRecordingBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper, for this layout, checks the root tag and returns ActivityRecordingBindingImpl,
    // which is why the cast holds; a wrong tag throws inside the mapper.
    return (ActivityRecordingBinding)bind(component, view, R.layout.activity_recording);
  }
}
