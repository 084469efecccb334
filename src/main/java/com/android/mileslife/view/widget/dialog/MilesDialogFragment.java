/*
 * Confirmation dialog fragment whose layout, texts and button labels come from fragment arguments.
 * The newInstance factories pack the values into a Bundle, onCreate reads them back into fields,
 * and onCreateDialog inflates the layout, fills three text views and builds an AlertDialog with a
 * positive and a negative button. Button presses go to the DialogPressListener set through
 * setPressListener. The listener is a plain field and is not stored in the arguments.
 */
package com.android.mileslife.view.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.mileslife.R;

public class MilesDialogFragment extends DialogFragment {

    private int layoutId;
    private String title;
    private String msg;
    private String subMsg;
    private String sureTxt;
    private String cancelTxt;
    private DialogPressListener listener;

    /**
     * This overload stores no button labels and no cancelable flag. onCreate then reads null
     * labels, which onCreateDialog replaces with the default confirm and cancel strings, and false
     * for cancelable.
     */
    public static MilesDialogFragment newInstance(int layoutId, String title, String msg, String subMsg) {
        MilesDialogFragment fragment = new MilesDialogFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", layoutId);
        args.putString("titleArg", title);
        args.putString("msgArg", msg);
        args.putString("subMsgArg", subMsg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * cancelFlag is applied in onCreate through setCancelable; passing null for sureTxt or
     * cancelTxt falls back to the default button strings.
     */
    public static MilesDialogFragment newInstance(int layoutId, String title, String msg, String subMsg, String sureTxt, String cancelTxt, boolean cancelFlag) {
        MilesDialogFragment fragment = new MilesDialogFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", layoutId);
        args.putString("titleArg", title);
        args.putString("msgArg", msg);
        args.putString("subMsgArg", subMsg);
        args.putString("sureTxtArg", sureTxt);
        args.putString("cancelTxtArg", cancelTxt);
        args.putBoolean("cancelableArg", cancelFlag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPressListener(DialogPressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = getArguments().getInt("layoutIdArg");
        title = getArguments().getString("titleArg");
        msg = getArguments().getString("msgArg");
        subMsg = getArguments().getString("subMsgArg");
        sureTxt = getArguments().getString("sureTxtArg");
        cancelTxt = getArguments().getString("cancelTxtArg");
        // A missing "cancelableArg" key reads as false, so dialogs from the four-argument factory
        // cannot be dismissed by back or outside touch.
        setCancelable(getArguments().getBoolean("cancelableArg"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The inflated layout must contain cmm_dialog_title, cmm_dialog_msg and
        // cmm_dialog_sub_msg, since all three are used without null checks.
        View view = getActivity().getLayoutInflater().inflate(layoutId, null);
        TextView titleTv = view.findViewById(R.id.cmm_dialog_title);
        TextView msgTv = view.findViewById(R.id.cmm_dialog_msg);
        TextView subMsgTv = view.findViewById(R.id.cmm_dialog_sub_msg);

        titleTv.setText(title);
        msgTv.setText(msg);
        subMsgTv.setText(subMsg);

        // 如果按钮不设置，则填充默认按钮
        if (sureTxt == null) {
            sureTxt = getString(R.string.action_confirm);
        }
        if (cancelTxt == null) {
            cancelTxt = getString(R.string.action_cancel);
        }

        builder.setView(view)
                .setPositiveButton(sureTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at click time, so it may be set after the dialog is
                        // created; with none set, either button only closes the dialog.
                        if (listener != null) {
                            listener.setSure();
                        }
                    }
                })
                .setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.setCancel();
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Callback for the two buttons: setSure for the positive button, setCancel for the negative
     * one.
     */
    public interface DialogPressListener {

        void setSure();

        void setCancel();
    }
}
