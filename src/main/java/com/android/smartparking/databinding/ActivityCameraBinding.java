/*
 * Exposes the views of the activity_camera layout: a flash ImageView, three Material buttons and
 * the fr_container frame, all under a FrameLayout root. inflate builds the tree and hands it to
 * bind. bind resolves every view in field order and returns an instance only when all five are
 * found, so no field is null after construction.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnFlash;

  @NonNull
  public final MaterialButton btnManually;

  @NonNull
  public final MaterialButton btnNoCarCard;

  @NonNull
  public final MaterialButton btnReturn;

  @NonNull
  public final FrameLayout frContainer;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument.
   */
  private ActivityCameraBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnFlash,
      @NonNull MaterialButton btnManually, @NonNull MaterialButton btnNoCarCard,
      @NonNull MaterialButton btnReturn, @NonNull FrameLayout frContainer) {
    this.rootView = rootView;
    this.btnFlash = btnFlash;
    this.btnManually = btnManually;
    this.btnNoCarCard = btnNoCarCard;
    this.btnReturn = btnReturn;
    this.frContainer = frContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets a non-null parent shape the layout params while
    // addView below does the attaching. When attachToParent is true and parent is null, the call
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // btn_flash is the only id here taken from the app's R class. The four that follow come from
      // com.android.common.R, so renaming them in that module changes these lookups.
      id = R.id.btn_flash;
      ImageView btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = com.android.common.R.id.btn_manually;
      MaterialButton btnManually = ViewBindings.findChildViewById(rootView, id);
      if (btnManually == null) {
        break missingId;
      }

      id = com.android.common.R.id.btn_no_car_card;
      MaterialButton btnNoCarCard = ViewBindings.findChildViewById(rootView, id);
      if (btnNoCarCard == null) {
        break missingId;
      }

      id = com.android.common.R.id.btn_return;
      MaterialButton btnReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnReturn == null) {
        break missingId;
      }

      id = com.android.common.R.id.fr_container;
      FrameLayout frContainer = ViewBindings.findChildViewById(rootView, id);
      if (frContainer == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type makes it throw
      // ClassCastException.
      return new ActivityCameraBinding((FrameLayout) rootView, btnFlash, btnManually, btnNoCarCard,
          btnReturn, frContainer);
    }
    // Example: if btn_return is absent, the break leaves id at that view's id, and the message
    // gives the full resource name ending in id/btn_return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
