/*
 * Binds the activity_ipinput layout: a LinearLayout root with the btn_ip_ok button and the edit_ip
 * text field, both with ids from com.android.common.R. Callers either inflate a new tree or bind
 * an existing one. Either way they get a binding only when both views are present.
 */
package com.android.smartparking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.smartparking.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityIpinputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnIpOk;

  @NonNull
  public final EditText editIp;

  private ActivityIpinputBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnIpOk,
      @NonNull EditText editIp) {
    this.rootView = rootView;
    this.btnIpOk = btnIpOk;
    this.editIp = editIp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIpinputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIpinputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. It decides only whether the root is added to
    // parent afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_ipinput, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIpinputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The button is checked before the field, so if both are missing the error names btn_ip_ok.
      id = com.android.common.R.id.btn_ip_ok;
      MaterialButton btnIpOk = ViewBindings.findChildViewById(rootView, id);
      if (btnIpOk == null) {
        break missingId;
      }

      id = com.android.common.R.id.edit_ip;
      EditText editIp = ViewBindings.findChildViewById(rootView, id);
      if (editIp == null) {
        break missingId;
      }

      return new ActivityIpinputBinding((LinearLayout) rootView, btnIpOk, editIp);
    }
    // getResourceName turns the numeric id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
