/*
 * The host sets the callback with setDataCallback before the view is created. onCreateView reads
 * the hint from it and wires the send button. onStart turns the dialog window into a full-width,
 * bottom-aligned sheet and focuses the box. Send is enabled only while the trimmed text is
 * non-empty, and the click handler checks this again before calling retainCommentText.
 */
package com.android.mileslife.view.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mileslife.R;

/**
 * Comment input that an H5 page asks for ("android:showCommentInput"): a bottom sheet with a text
 * box, the hint the page gives and a send button. Sending hands the text to the callback and
 * closes the sheet; closing it otherwise drops the text.
 */
public class CommentDialogFragment extends DialogFragment {

    /**
     * What the page supplies: the box's hint, and where the sent text goes.
     */
    public interface DialogFragmentDataCallback {
        /**
         * hintText is called twice in onCreateView, once for the empty check and once for setHint.
         */
        @NonNull
        String hintText();

        void retainCommentText(String text);
    }

    /**
     * The callback is a plain field, not a fragment argument. When it is null, the layout's own
     * hint stays and send only closes the sheet.
     */
    private DialogFragmentDataCallback dataCallback;
    private EditText commentEt;
    private TextView sendTv;

    public void setDataCallback(DialogFragmentDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, which happens
        // after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the sheet cancels it, and the typed text is dropped.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_dialog, container, false);
        commentEt = (EditText) view.findViewById(R.id.comment_dialog_et);
        sendTv = (TextView) view.findViewById(R.id.comment_dialog_send_tv);

        if (dataCallback != null && !TextUtils.isEmpty(dataCallback.hintText())) {
            commentEt.setHint(dataCallback.hintText());
        }
        // The box starts empty, so send starts disabled.
        sendTv.setEnabled(false);
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of spaces counts as empty: "  " trims to length 0 and keeps send
                // disabled.
                sendTv.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what is sent, so " hi " arrives as "hi".
                String text = commentEt.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                if (dataCallback != null) {
                    dataCallback.retainCommentText(text);
                }
                // The sheet is closed only after the callback has taken the text.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            // These settings are applied after super.onStart, once the dialog exists. The window
            // spans the full width and is as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The keyboard comes up with the sheet.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The box takes focus so the keyboard, brought up by the soft input mode, types into it.
        if (commentEt != null) {
            commentEt.requestFocus();
        }
    }
}
