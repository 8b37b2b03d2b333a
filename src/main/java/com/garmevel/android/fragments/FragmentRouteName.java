/*
 * A dialog for entering or editing a route name. For the field to be prefilled, setText must be
 * called before the dialog is created. Done passes the current text, possibly empty, to the public
 * mListener, which the caller must set. The dialog does not dismiss itself.
 */
package com.garmevel.android.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garmevel.android.R;

public class FragmentRouteName extends DialogFragment {
    private Button btnDone;
    private EditText etRouteName;
    /**
     * Prefill set through setText; null leaves the field empty.
     */
    private String text;
    private Dialog dialog;

    public onSubmitListener mListener;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Kept in a field and built like the forgot-password dialog: no title, fullscreen and a
        // transparent background, with requestFeature before setContentView.
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_route_name);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        btnDone = (Button) dialog.findViewById(R.id.btnDone);
        etRouteName = (EditText) dialog.findViewById(R.id.etRouteName);
        // append leaves the cursor after the prefilled name. When the dialog is recreated, text is
        // unset and the field gets its typed text back from the saved dialog state.
        if (text != null)
            etRouteName.append(text);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no empty check and no dismiss. The listener receives whatever is typed,
                // including an empty string, and is left to close the dialog.
                mListener.setOnSubmitListener(etRouteName.getText().toString());
            }
        });

        return dialog;
    }

    /**
     * Takes effect only in the next onCreateDialog. Calling it while the dialog is showing does
     * not change the field.
     */
    public void setText(String text){
        this.text = text;
    }

    public interface onSubmitListener{
        void setOnSubmitListener(String routeName);
    }
}
