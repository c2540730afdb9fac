/*
 * Gives typed access to the dialog_update_progress layout: a LinearLayout root, a LinearLayout
 * liPermission, and five TextViews (textCancel, textInstall, textUpdateInfo, textUpdateProgress
 * and textUpdateTitle). Both inflate overloads build the tree and delegate to bind, which resolves
 * the six children by ID in a fixed order and stops at the first missing one. The private
 * constructor is reached only after all six lookups succeed. So every field of a returned binding
 * refers to a view found under the root, and none of the fields can be reassigned.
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

public final class DialogUpdateProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout liPermission;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textInstall;

  @NonNull
  public final TextView textUpdateInfo;

  @NonNull
  public final TextView textUpdateProgress;

  @NonNull
  public final TextView textUpdateTitle;

  private DialogUpdateProgressBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout liPermission, @NonNull TextView textCancel,
      @NonNull TextView textInstall, @NonNull TextView textUpdateInfo,
      @NonNull TextView textUpdateProgress, @NonNull TextView textUpdateTitle) {
    this.rootView = rootView;
    this.liPermission = liPermission;
    this.textCancel = textCancel;
    this.textInstall = textInstall;
    this.textUpdateInfo = textUpdateInfo;
    this.textUpdateProgress = textUpdateProgress;
    this.textUpdateTitle = textUpdateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: a null parent and no attachment, so no container's layout params are
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; parent, if given, only supplies layout params. The
    // following addView needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup first stores its ID in id, so a break at any of the six checks leaves id
      // pointing at the view that failed. Any later lookups are skipped.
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

      id = R.id.text_install;
      TextView textInstall = ViewBindings.findChildViewById(rootView, id);
      if (textInstall == null) {
        break missingId;
      }

      id = R.id.text_update_info;
      TextView textUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateInfo == null) {
        break missingId;
      }

      id = R.id.text_update_progress;
      TextView textUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateProgress == null) {
        break missingId;
      }

      id = R.id.text_update_title;
      TextView textUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateTitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The cast requires the layout's root to
      // be a LinearLayout, or it throws ClassCastException.
      return new DialogUpdateProgressBinding((LinearLayout) rootView, liPermission, textCancel,
          textInstall, textUpdateInfo, textUpdateProgress, textUpdateTitle);
    }
    // Example: if the first four views are present but text_update_progress is not, the fifth
    // check breaks with id equal to R.id.text_update_progress. text_update_title is never
    // searched, and the thrown message names text_update_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
