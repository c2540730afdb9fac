/*
 * Wraps the dialog_update layout, exposing as final fields its LinearLayout root, a LinearLayout
 * liPermission, and the TextViews textCancel, textUpdate and textUpdateInfo. The inflate overloads
 * build the view tree and pass its root to bind, which resolves the four children by ID one after
 * another. The binding is constructed only after all four have been found. Any absent child aborts
 * binding with a NullPointerException that names it.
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

public final class DialogUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout liPermission;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textUpdate;

  @NonNull
  public final TextView textUpdateInfo;

  private DialogUpdateBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout liPermission,
      @NonNull TextView textCancel, @NonNull TextView textUpdate,
      @NonNull TextView textUpdateInfo) {
    this.rootView = rootView;
    this.liPermission = liPermission;
    this.textCancel = textCancel;
    this.textUpdate = textUpdate;
    this.textUpdateInfo = textUpdateInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment, leaving the returned root
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The root is added by the explicit addView below,
    // which requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before each of the four lookups so that, after a break, it identifies
      // exactly the view that was missing.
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

      id = R.id.text_update;
      TextView textUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textUpdate == null) {
        break missingId;
      }

      id = R.id.text_update_info;
      TextView textUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateInfo == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout and throws ClassCastException
      // otherwise.
      return new DialogUpdateBinding((LinearLayout) rootView, liPermission, textCancel, textUpdate,
          textUpdateInfo);
    }
    // Example: with li_permission, text_cancel and text_update present but text_update_info
    // absent, three lookups succeed. The fourth breaks with id set to R.id.text_update_info, and
    // that resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
