/*
 * Holds typed references to the views of the activity_blue_tooth layout: a LinearLayout root with
 * the SelectMac text view and the fr_container frame. Callers get an instance from inflate, which
 * builds the view tree, or from bind, which wraps a tree that already exists. Both paths end in
 * bind, which looks up each view and stops with an exception if one is absent.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;

public final class ActivityBlueToothBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView SelectMac;

  @NonNull
  public final FrameLayout frContainer;

  private ActivityBlueToothBinding(@NonNull LinearLayout rootView, @NonNull TextView SelectMac,
      @NonNull FrameLayout frContainer) {
    this.rootView = rootView;
    this.SelectMac = SelectMac;
    this.frContainer = frContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlueToothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlueToothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets a non-null parent supply the layout params, while attaching is
    // left to the addView step below. When attachToParent is true, parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_blue_tooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlueToothBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before searching. A break therefore leaves id holding the id of the
    // first view that was not found.
    missingId: {
      id = R.id.SelectMac;
      TextView SelectMac = ViewBindings.findChildViewById(rootView, id);
      if (SelectMac == null) {
        break missingId;
      }

      // This id comes from the com.android.common module's R class, not from the app's own R
      // class.
      id = com.android.common.R.id.fr_container;
      FrameLayout frContainer = ViewBindings.findChildViewById(rootView, id);
      if (frContainer == null) {
        break missingId;
      }

      return new ActivityBlueToothBinding((LinearLayout) rootView, SelectMac, frContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
