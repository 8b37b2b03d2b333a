/*
 * A dialog that asks for an email address and hands it to mListener when Done is pressed, then
 * dismisses itself. The caller must set the public mListener before the button is used. Input that
 * is blank after trimming is ignored, and the dialog stays open.
 */
package com.garmevel.android.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garmevel.android.R;

public class FragmentForgotPassword extends DialogFragment {
    private Button btnDone;
    private EditText etEmail;

    public onSubmitListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with no title, the fullscreen flag and a transparent background.
        // requestFeature has to come before setContentView, as Android requires. The views are
        // then found in the dialog's own content.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_forgot_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        btnDone = (Button) dialog.findViewById(R.id.btnDone);
        etEmail = (EditText) dialog.findViewById(R.id.etEmail);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(etEmail.getText().toString().trim()))
                    return;
                mListener.setOnSubmitListener(etEmail.getText().toString());
                dismiss();
            }
        });

        return dialog;

    }

    public interface onSubmitListener {
        void setOnSubmitListener(String email);
    }
}
