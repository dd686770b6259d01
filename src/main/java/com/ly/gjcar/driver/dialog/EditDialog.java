/*
 * A non-cancelable dialog for entering a new language name. On confirm, spaces and "^" are removed
 * from the text. The result must be non-empty and must not equal any name in the list given to the
 * constructor. If both checks pass, the text goes to the listener and the dialog closes; otherwise
 * a toast explains the problem and the dialog stays open.
 */
package com.ly.gjcar.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.LanguageBean;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.util.ArrayList;

public class EditDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

    private EditText editText;
    /**
     * The caller's list reference is kept, so the duplicate check also sees names added to it
     * after construction.
     */
    private ArrayList<LanguageBean> languages;

    private OnEditConfirmListener listener;
    private Context context;
    /**
     * Set to false by a duplicate match and reset to true at the end of every confirm attempt, so
     * one rejected name does not block the next try.
     */
    private boolean valid=true;

    public EditDialog(Context context, ArrayList<LanguageBean> languages) {
        super(context, R.style.dialog_ask);
        setContentView(R.layout.ly_dialog_edit);
        this.languages = languages;
        this.context = context;
        setCancelable(false);

        titleView = (TextView) findViewById(R.id.tv_dialog_ask_title);
        leftButton = (TextView) findViewById(R.id.tv_dialog_ask_left);
        rightButton = (TextView) findViewById(R.id.tv_dialog_ask_right);
        editText = (EditText) findViewById(R.id.et_dialog_content);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setOnEditListener(OnEditConfirmListener listener) {
        this.listener = listener;
    }


    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_ask_left:
                dismiss();
                break;
            case R.id.tv_dialog_ask_right:
                // Only this emptiness check trims; the text passed on is not trimmed. For example,
                // " ^ " becomes "" and shows the prompt, while "Fr ench\t" passes and is sent as
                // "French\t".
                if (!editText.getText().toString().replace(" ", "").replace("^", "").trim().equals("")) {
                    for (int i = 0; i < languages.size(); i++) {
                        // The stripped text is compared with each existing name, exactly and
                        // case-sensitively.
                        if (languages.get(i).getName().equals(editText.getText().toString().replace(" ", "").replace("^", ""))) {
                            // The loop does not stop at the first match, so every matching entry
                            // shows this toast.
                            ToastUtils.show(context, "添加失败，语言重复");
                            valid = false;
                        }
                    }
                    // A listener must be set before a valid confirm; with none set, the call below
                    // throws NullPointerException.
                    if (valid == true) {
                        // The "which" argument is always 1. The content is sent with spaces and "^"
                        // removed.
                        listener.onConfirm(1, editText.getText().toString().replace(" ", "").replace("^", ""));
                        dismiss();
                    }
                    valid=true;
                } else {
                    ToastUtils.show(context, "请输入语言名称");
                }

                break;
            default:
                break;
        }
    }

    public interface OnEditConfirmListener {
        void onConfirm(int which, String content);
    }
}
