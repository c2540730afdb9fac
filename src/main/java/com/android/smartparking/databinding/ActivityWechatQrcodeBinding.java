/*
 * Inflates or wraps the activity_wechat_qrcode layout and keeps typed references to its
 * FrameLayout root and four children: two ImageViews, a camera PreviewView and a plain View. Both
 * inflate overloads end in bind. bind looks up every child by id and fails with the missing id's
 * resource name, so once an instance exists all fields are non-null.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;

public final class ActivityWechatQrcodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivFlashlight;

  @NonNull
  public final ImageView ivResult;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final View viewfinderView;

  private ActivityWechatQrcodeBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivFlashlight,
      @NonNull ImageView ivResult, @NonNull PreviewView previewView,
      @NonNull View viewfinderView) {
    this.rootView = rootView;
    this.ivFlashlight = ivFlashlight;
    this.ivResult = ivResult;
    this.previewView = previewView;
    this.viewfinderView = viewfinderView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind cast from its argument, typed narrower than
    // ViewBinding's View.
    return rootView;
  }

  @NonNull
  public static ActivityWechatQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null here, so attachToParent has to stay false; the other overload would
    // otherwise call addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWechatQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so the returned view is the layout root itself rather than the
    // parent, which bind can then cast.
    View root = inflater.inflate(R.layout.activity_wechat_qrcode, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWechatQrcodeBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id for the error message.
    int id;
    // id is reassigned before each lookup so that after a break it still holds the id that failed;
    // a missing previewView, for example, leaves id equal to R.id.previewView.
    missingId: {
      id = R.id.ivFlashlight;
      ImageView ivFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (ivFlashlight == null) {
        break missingId;
      }

      id = R.id.ivResult;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.viewfinderView;
      View viewfinderView = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderView == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityWechatQrcodeBinding((FrameLayout) rootView, ivFlashlight, ivResult,
          previewView, viewfinderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
