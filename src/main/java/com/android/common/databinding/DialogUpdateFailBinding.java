/*
 * Maps the dialog_update_fail layout onto a binding with a LinearLayout root and the TextViews
 * textCancel and textRetry. inflate produces the view tree and forwards it to bind, which looks up
 * both TextViews by ID and returns a binding only when neither is missing.
 */
package com.android.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.common.R;

public final class DialogUpdateFailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textRetry;

  private DialogUpdateFailBinding(@NonNull LinearLayout rootView, @NonNull TextView textCancel,
      @NonNull TextView textRetry) {
    this.rootView = rootView;
    this.textCancel = textCancel;
    this.textRetry = textRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateFailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent without attaching, so the root comes back standalone with no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the parent only shapes layout params. The
    // addView below does the attaching, so parent cannot be null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateFailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Order is textCancel, then textRetry. id always holds the ID of the lookup being tried,
      // which the failure path reports.
      id = R.id.text_cancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.text_retry;
      TextView textRetry = ViewBindings.findChildViewById(rootView, id);
      if (textRetry == null) {
        break missingId;
      }

      // Throws ClassCastException unless the inflated root is a LinearLayout.
      return new DialogUpdateFailBinding((LinearLayout) rootView, textCancel, textRetry);
    }
    // If text_retry is the absent one, id is still R.id.text_retry from the last assignment, so
    // the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
