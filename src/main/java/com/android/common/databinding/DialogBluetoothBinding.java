/*
 * Inflates or wraps the dialog_bluetooth layout and holds final references to its LinearLayout
 * root and two TextView children, textCancel and textConnect. Both inflate overloads lead into
 * bind, which finds each child by ID once, so callers read the public fields instead of looking
 * views up again. An instance is only built through bind, after every required view has been
 * found, and its fields never change afterwards.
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

public final class DialogBluetoothBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textConnect;

  private DialogBluetoothBinding(@NonNull LinearLayout rootView, @NonNull TextView textCancel,
      @NonNull TextView textConnect) {
    this.rootView = rootView;
    this.textCancel = textCancel;
    this.textConnect = textConnect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the returned root stays detached and gets no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only supplies layout params. The addView
    // below does the attaching, which means parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBluetoothBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found. The first missing ID in this order is the one reported.
      id = R.id.text_cancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.text_connect;
      TextView textConnect = ViewBindings.findChildViewById(rootView, id);
      if (textConnect == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new DialogBluetoothBinding((LinearLayout) rootView, textCancel, textConnect);
    }
    // For example, if text_connect is absent, id still equals R.id.text_connect, and the message
    // ends with its full resource name in package:id/text_connect form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
