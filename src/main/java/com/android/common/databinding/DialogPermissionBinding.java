/*
 * Binds the dialog_permission layout to typed fields: its LinearLayout root, a nested LinearLayout
 * liPermission, and the TextViews textCancel and textSettings. Either inflate overload inflates
 * the layout and hands the root to bind, which looks up the three children by ID in a fixed order
 * and only then calls the private constructor. A binding therefore exists only when all three
 * children were found. Its fields are final, so they keep pointing at the same views for the
 * binding's lifetime.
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

public final class DialogPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout liPermission;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textSettings;

  private DialogPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout liPermission, @NonNull TextView textCancel,
      @NonNull TextView textSettings) {
    this.rootView = rootView;
    this.liPermission = liPermission;
    this.textCancel = textCancel;
    this.textSettings = textSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the returned root is detached and sized
    // without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are generated for it. Attaching is
    // left to the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Checks run liPermission, textCancel, textSettings in that order. id is overwritten before
      // each one, so a break leaves it holding the ID that was not found.
      id = R.id.li_permission;
      LinearLayout liPermission = ViewBindings.findChildViewById(rootView, id);
      if (liPermission == null) {
        break missingId;
      }

      id = R.id.text_cancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.text_settings;
      TextView textSettings = ViewBindings.findChildViewById(rootView, id);
      if (textSettings == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout, or this cast throws ClassCastException even though
      // all children were found.
      return new DialogPermissionBinding((LinearLayout) rootView, liPermission, textCancel,
          textSettings);
    }
    // If text_cancel and text_settings exist but li_permission does not, the first check breaks
    // with id equal to R.id.li_permission. The message names that entry, and the later views are
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
