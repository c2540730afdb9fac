/*
 * Holds typed references to the dialog_print_tip layout: a LinearLayout root plus the TextViews
 * textAffirm and textCancel. inflate creates the view tree and delegates to bind, which finds both
 * TextViews by ID and builds the binding only when both are present. Otherwise it throws an
 * exception naming the missing ID.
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

public final class DialogPrintTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textAffirm;

  @NonNull
  public final TextView textCancel;

  private DialogPrintTipBinding(@NonNull LinearLayout rootView, @NonNull TextView textAffirm,
      @NonNull TextView textCancel) {
    this.rootView = rootView;
    this.textAffirm = textAffirm;
    this.textCancel = textCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrintTipBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and no container layout params apply to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrintTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent is only used for layout params. Because of the
    // explicit addView, parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_print_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrintTipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookup order is textAffirm then textCancel. id tracks the current target so the failure
      // path can report it.
      id = R.id.text_affirm;
      TextView textAffirm = ViewBindings.findChildViewById(rootView, id);
      if (textAffirm == null) {
        break missingId;
      }

      id = R.id.text_cancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      // Succeeds only if rootView is a LinearLayout; otherwise the cast throws ClassCastException.
      return new DialogPrintTipBinding((LinearLayout) rootView, textAffirm, textCancel);
    }
    // Reached only through a break. With text_affirm missing, id is R.id.text_affirm and the
    // exception text ends in its full name, such as package:id/text_affirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
