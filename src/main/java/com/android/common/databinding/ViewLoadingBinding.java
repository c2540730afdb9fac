/*
 * Binds the view_loading layout, holding its LinearLayout root, a second LinearLayout liRoot, and
 * a TextView textInfo. inflate builds the tree and passes the root to bind, which locates liRoot
 * and textInfo by ID. The binding is built only if both exist; otherwise bind throws naming the
 * first one missing.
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

public final class ViewLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout liRoot;

  @NonNull
  public final TextView textInfo;

  private ViewLoadingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout liRoot,
      @NonNull TextView textInfo) {
    this.rootView = rootView;
    this.liRoot = liRoot;
    this.textInfo = textInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated root unattached and without container layout params, since the parent is
    // null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled by addView rather than the inflater, so parent must be non-null if
    // attachToParent is true. Otherwise the parent is used for layout params only.
    View root = inflater.inflate(R.layout.view_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoadingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // liRoot is looked up by the ID li_root under rootView. getRoot returns rootView, not this
      // view. id records li_root in case the lookup fails.
      id = R.id.li_root;
      LinearLayout liRoot = ViewBindings.findChildViewById(rootView, id);
      if (liRoot == null) {
        break missingId;
      }

      id = R.id.text_info;
      TextView textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ViewLoadingBinding((LinearLayout) rootView, liRoot, textInfo);
    }
    // When li_root is missing, id is R.id.li_root, textInfo is never searched, and the message
    // names li_root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
