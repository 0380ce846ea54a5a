/*
 * Builds three kinds of centered dialog on the single window of a BaseDialog. One is a terms
 * dialog with a clickable declaration link. The other two are two-button dialogs on the dialog_ios
 * layout: one takes string resource ids and the other takes plain strings. Each method inflates
 * its layout, sets it as the window content at 80% of the screen width and shows the dialog, then
 * fills in text and wires the buttons. Confirm buttons dismiss and then report through CallBack,
 * while cancel buttons only dismiss.
 */
package com.weltatra.chatroom.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.AgreementWebActy;
import com.weltatra.yizhiliao.activity.CommondWebActivity;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.PrefsManager;

/**
 * Every show method does nothing when cannotShow is true.
 */
public class DialogUi extends BaseDialog {

    /**
     * Kept for reading display metrics when sizing the window and for the finishing check in the
     * constructor.
     */
    private Context mContext;
    private boolean cannotShow = false;

    public DialogUi(Context context) {
        super(context);
        mContext = context;
        // cannotShow is true for a finishing Activity and for any context that is not an Activity,
        // so no dialog is shown for either.
        if (mContext instanceof Activity){
            cannotShow = ((Activity) mContext).isFinishing();
        }else {
            cannotShow = true;
        }
    }
    /**
     * Terms dialog. Pressing the card dismisses it and calls back with an empty string, and every
     * call that gets past the guard also stores false under agree_login.
     */
    public void showClause(CallBack callBack){
        if (cannotShow)
            return;
        View view = getLayoutInflater().inflate(R.layout.view_dialog_clause, null);
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        // Width is 80% of the screen width, truncated: a 1080 px wide display gives 864. It is
        // written into the window attributes before show(), which adds the window with them.
        window.getAttributes().width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        setCancelable(true);
        window.setGravity(Gravity.CENTER);
        show();
        TextView agreementTv = view.findViewById(R.id.agreementTv);
        final TextView contentTv = view.findViewById(R.id.tv_content);
        CardView ok = view.findViewById(R.id.btn_subscribe_week);
        // The text is cleared, then the whole declare string is appended as one clickable span
        // that opens AgreementWebActy. A tap on the span cancels the view's own click, which the
        // same tap has queued, so only one page opens.
        agreementTv.setText("");
        final String str=view.getContext().getString(R.string.declare);
        final SpannableString spannableString = new SpannableString(str);
        // The span runs from 0 to str.length(), so it covers the whole declare text.
        // EXCLUSIVE_EXCLUSIVE means text inserted at either edge stays outside the link.
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                widget.cancelPendingInputEvents();
                Intent intent = new Intent(view.getContext(), AgreementWebActy.class);
                view.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Blue text plus an underline makes the declaration look like a link.
                ds.setColor(Color.BLUE);
                // 表示超链接超链接下划线
                ds.setUnderlineText(true);
            }

        }, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a tap on the link from painting a colored background over
        // it.
        agreementTv.setHighlightColor(Color.TRANSPARENT);
        agreementTv.append(spannableString);
        // Taps reach a ClickableSpan only when LinkMovementMethod is set.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.callBack("");
            }
        });
        PrefsManager.getInstance().putBoolean("agree_login", false);
        // Runs for taps whose click no span has cancelled. It opens the web page with the UGC
        // policy URL, titled with the agreement string.
        agreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), CommondWebActivity.class);
                intent.putExtra("web_url", ApiUrls.getUgcPolicyUrl());
                intent.putExtra("web_title", view.getContext().getResources().getString(R.string.agreement));
                view.getContext().startActivity(intent);
            }
        });

    }
    /**
     * A title or message of 0 selects the defaults ban_message and room_banned. rightBtn has no
     * default, and getString throws for an id that does not exist, so it must be a real string
     * resource.
     */
    public void showIosDDialog(CallBack callBack, int title,int message,int rightBtn){
        if (cannotShow)
            return;
        View view = getLayoutInflater().inflate(R.layout.dialog_ios, null);
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        window.getAttributes().width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setGravity(Gravity.CENTER);
        setCancelable(true);
        show();
        if (title == 0 ){
            TextView titleTV = view.findViewById(R.id.common_dialog_title_tv);
            titleTV.setText(view.getResources().getString(R.string.ban_message));
        }else {
            TextView titleTV = view.findViewById(R.id.common_dialog_title_tv);
            titleTV.setText(view.getResources().getString(title));
        }

        if (message == 0 ){
            TextView messageTV = view.findViewById(R.id.common_dialog_message_tv);
            messageTV.setText(view.getResources().getString(R.string.room_banned));
        }else {
            TextView messageTV = view.findViewById(R.id.common_dialog_message_tv);
            messageTV.setText(view.getResources().getString(message));
        }

        final EditText ed_message = view.findViewById(R.id.et_message);
        // The input field is hidden here, and confirm always calls back with an empty string.
        ed_message.setVisibility(View.GONE);
        view.findViewById(R.id.common_dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView buttom = ((TextView) view.findViewById(R.id.common_dialog_confirm_tv));
        buttom.setText(view.getResources().getString(rightBtn));
        view.findViewById(R.id.common_dialog_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.callBack("");
            }
        });
    }

    /**
     * Strings are used as given. Confirm passes the input field's text, read at click time, to the
     * callback, and the field keeps whatever visibility the layout declares.
     */
    public void showIosDialog(String title, String message, String bottom, final CallBack callBack){
        if (cannotShow)
            return;
        View view = getLayoutInflater().inflate(R.layout.dialog_ios, null);
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        window.getAttributes().width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setGravity(Gravity.CENTER);
        setCancelable(true);
        show();
        TextView titleTV = view.findViewById(R.id.common_dialog_title_tv);
        titleTV.setText(title);
        TextView messageTV = view.findViewById(R.id.common_dialog_message_tv);
        messageTV.setText(message);
        ((TextView)view.findViewById(R.id.common_dialog_confirm_tv)).setText(bottom);

        final EditText ed_message = view.findViewById(R.id.et_message);
        view.findViewById(R.id.common_dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.common_dialog_confirm_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.callBack(ed_message.getText().toString());
            }
        });
    }

    /**
     * Gets the dialog's result string: empty from showClause and showIosDDialog, or the typed text
     * from showIosDialog.
     */
    public interface CallBack {
        void callBack(String data);
    }

}
