/*
 * Shows the signed-in user's balance, income, call price, package, preferred online hours and
 * leaderboard avatars, and sends taps on its rows to other screens or dialogs. InitView must run
 * first, since it creates the time-picker popup and looks up the views that initListener, the
 * click handler and updateInfo use. updateInfo reads the Broadcaster passed to it, which onResume
 * and refreshInfo take from MyApplication.getUserInfo(). Choosing a time range writes both options
 * into that shared model and posts them to the account URL. On success the response comes back as
 * message 101 to doHandler, which updates the online-hours row.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.OnClick;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.AccountVipActivity;
import com.weltatra.yizhiliao.activity.ChargeActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.IncomeActivity;
import com.weltatra.yizhiliao.activity.InviteActivity;
import com.weltatra.yizhiliao.activity.InviteCodeActivity;
import com.weltatra.yizhiliao.activity.RankActivity;
import com.weltatra.yizhiliao.activity.SettingActivity;
import com.weltatra.yizhiliao.activity.phone.ReBindActivity;
import com.weltatra.yizhiliao.activity.phone.SendSmsActivity;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.AppUtil;
import com.weltatra.yizhiliao.utils.DensityUtils;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.view.TimePickerPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Profile tab. It fills its rows from the shared MyApplication.getUserInfo() model on every
 * resume. Several actions need that model to be non-null.
 */
public class SelfChildInfoFragment extends BaseFragment {

    TextView myAccountTv;
    TextView packageTv;
    TextView myIncomeTv;
    TextView myChargeTv;
    LinearLayout chargeLayout;
    LinearLayout toInviteLayout;
    TextView onlineTv;
    LinearLayout onlineLayout;
    ScrollView wholeLayout;
    View toInviteLine;
    CardView zhuboLayout;
    LinearLayout rankingListLayout;
    /**
     * Created once in InitView and reused for every open, so the selection listener set in
     * initListener stays attached.
     */
    private TimePickerPopup onlineTimePopup;
    private String depositText;

    @Override
    protected int LayoutId() {
        return R.layout.fragment_self;
    }

    @Override
    protected void InitView(View rootView, Bundle saveInstanceState) {

        // Must exist before initListener runs, because that method sets the selection listener on
        // it.
        onlineTimePopup = new TimePickerPopup(getActivity());
        myAccountTv = rootView.findViewById(R.id.myAccountTv);
        packageTv = rootView.findViewById(R.id.my_package);
        myIncomeTv = rootView.findViewById(R.id.myIncomeTv);
        myChargeTv = rootView.findViewById(R.id.mychargeTv);
        chargeLayout = rootView.findViewById(R.id.chargetLayout);
        toInviteLayout = rootView.findViewById(R.id.toInviteLayout);
        onlineTv = rootView.findViewById(R.id.onlineTv);
        onlineLayout = rootView.findViewById(R.id.onlineLayout);
        wholeLayout = rootView.findViewById(R.id.wholeLayout);
        toInviteLine = rootView.findViewById(R.id.toInviteLine);
        zhuboLayout = rootView.findViewById(R.id.zhuboLayout);
        rankingListLayout = rootView.findViewById(R.id.view_ranking_list);

    }

    @Override
    protected void logic() {
    }

    @Override
    public void doHandler(Message msg) {
        // 101 is the code the time-picker request posts on success; messages with any other code
        // are ignored here.
        if (msg.what == 101) {
            // A result of 0 counts as success. A null parse falls through to the network-error
            // toast, and any other result shows the server's message.
            BaseResult baseResult = JsonUtils.fromJson((String) msg.obj, BaseResult.class);
            if (baseResult != null && baseResult.getResult() == 0) {
                onlineTimePopup.dismiss();
                // The popup supplies its own formatted strings, which fill the two placeholders of
                // time_dis.
                String[] startAndEndTime = onlineTimePopup.getSelectedTimes();
                String timeDis = getResources().getString(R.string.time_dis);
                timeDis = String.format(timeDis, startAndEndTime[0], startAndEndTime[1]);
                onlineTv.setText(timeDis);
            } else if (baseResult != null) {
                showFgToast(baseResult.getMessage());
            } else {
                showFgToast(getString(R.string.request_net_err));
            }
        }
    }

    @Override
    protected void initListener() {
        onlineTimePopup.setOnTimeSelectListener(new TimePickerPopup.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(int onlineTime, int offlineTime) {
                // Both options go in one request body, serialized as a JSON list of Params.
                List<Params> params = new ArrayList<>();
                params.add(new Params("preferOnlineOption", onlineTime));
                params.add(new Params("preferOfflineOption", offlineTime));
                // The shared model is updated before the request is sent, so it holds the new
                // values whatever the server replies, and the next updateInfo shows them.
                if (MyApplication.getUserInfo() != null) {
                    MyApplication.getUserInfo().setPreferOnlineOption(onlineTime);
                    MyApplication.getUserInfo().setPreferOfflineOption(offlineTime);
                }
                ApiClient.getInstance().post(ApiUrls.getAccountUrl(), JsonUtils.toJson(params), new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Hands the raw response to doHandler under code 101, which closes the
                        // popup and sets the row text.
                        handler.obtainMessage(101, result).sendToTarget();
                    }

                    @Override
                    public void onFailure(Map<String, ?> result) {

                    }
                });
            }
        });
    }

    @OnClick({R.id.AccountLayout, R.id.chargetLayout, R.id.incomeLayout, R.id.onlineLayout, R.id.setLayout, R.id.inviteLayout, R.id.toInviteLayout, R.id.view_ranking_list, R.id.customer_service, R.id.phoneLayout, R.id.ll_package})
    public void linearLayoutClickEvent(View view) {
        // Rows that read fields of the shared model check it for null first and show a toast
        // instead. The ranking row passes the model as the "broadcaster" extra as is.
        switch (view.getId()) {
            case R.id.AccountLayout:
                if (MyApplication.getUserInfo() == null) {
                    showFgToast(getResources().getString(R.string.request_net_err));
                    return;
                }
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            case R.id.chargetLayout:
                if (MyApplication.getUserInfo() == null) {
                    showFgToast(getResources().getString(R.string.request_err));
                    return;
                }
                Intent intent = new Intent(getActivity(), ChargeActivity.class);
                // The whole model is passed to the charge screen under the "intend_data" key.
                intent.putExtra("intend_data", MyApplication.getUserInfo());
                startActivity(intent);
                break;
            case R.id.inviteLayout:
                intentActivity(InviteActivity.class);
                break;
            case R.id.ll_package:
                intentActivity(AccountVipActivity.class, "0");
                break;
            case R.id.incomeLayout:
                intentActivity(IncomeActivity.class);
                break;
            case R.id.onlineLayout:
                if (MyApplication.getUserInfo() == null) {
                    showFgToast(getResources().getString(R.string.request_net_err));
                    return;
                }
                // Read before the toggle so the popup opens at the user's stored options.
                int startAndEndTime[] = new int[]{MyApplication.getUserInfo().getPreferOnlineOption(), MyApplication.getUserInfo().getPreferOfflineOption()};
                // Tapping the row while the popup is open closes it instead of reopening it.
                if (onlineTimePopup.isShowing()) {
                    onlineTimePopup.dismiss();
                } else {
                    onlineTimePopup.setSelectedTimes(startAndEndTime);
                    // Anchored to the bottom of the scroll view, with the view's half-width and
                    // height as offsets.
                    onlineTimePopup.showAtLocation(wholeLayout, Gravity.BOTTOM, wholeLayout.getWidth() / 2, wholeLayout.getHeight());
                }
                break;
            case R.id.setLayout:
                intentActivity(SettingActivity.class);
                break;
            case R.id.toInviteLayout:
                intentActivity(InviteCodeActivity.class);
                break;
            case R.id.view_ranking_list:                   //排行榜
                Intent i = new Intent(getContext(), RankActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("broadcaster", MyApplication.getUserInfo());
                i.putExtras(bundle);
                startActivity(i);
                break;
            case R.id.customer_service:
                if (MyApplication.getUserInfo() == null) {
                    showFgToast(getResources().getString(R.string.request_net_err));
                    return;
                }
                String versionName = AppUtil.getInstance().getAppVersionName();
                // Builds a support header of the app name and version, Android release, SDK level
                // and device model, then user ID and nickname, closed by a dashed line. Both
                // contact items prefill their messages with it.
                StringBuffer sb = new StringBuffer();
                sb.append(getString(R.string.app_name));
                sb.append(":");
                sb.append(versionName);
                sb.append("\n");

                sb.append(Build.VERSION.RELEASE);
                sb.append(",");
                sb.append(Build.VERSION.SDK_INT);
                sb.append(",");
                sb.append(Build.MODEL);
                sb.append("\n");

                sb.append("ID:");
                sb.append(MyApplication.getUserInfo().getUid());
                sb.append("\n");
                sb.append("Name:");
                sb.append(MyApplication.getUserInfo().getNickname());
                sb.append("\n");
                sb.append("--------------------------");
                sb.append("\n");

                final ActionSheetDialog dialog = new ActionSheetDialog(getContext());
                dialog.builder();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                // Each sheet item gets its own listener; none of them uses the index argument.
                dialog.addSheetItem("Whatsapp:" + MyApplication.whatsappNumber, ActionSheetDialog.SheetItemColor.Blue,R.mipmap.whatsapp,new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int index) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_VIEW);
                            // The header is URL-encoded into the text query so its line breaks and
                            // colons survive in the URI.
                            sendIntent.setData(Uri.parse(String.format("https://wa.me/%s?text=%s",MyApplication.whatsappNumber,Uri.encode(sb.toString()))));
                            startActivity(sendIntent);
                    }
                });
                dialog.addSheetItem("Email:" + MyApplication.serviceEmail, ActionSheetDialog.SheetItemColor.Blue, R.mipmap.email,new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int index) {
                        String url = "mailto:%s?subject=%s&body=%s";
                        // The nickname becomes the subject and the header the body, each
                        // URL-encoded so spaces and line breaks stay valid in the mailto URI.
                        String tempUrl = String.format(url,MyApplication.serviceEmail,Uri.encode(MyApplication.getUserInfo().getNickname()),Uri.encode(sb.toString())); // 定义好邮箱地址，邮件主题，邮件内容

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse(tempUrl));
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // mailto.
                        startActivity(Intent.createChooser(emailIntent, "Send email tips"));
                    }
                });

                dialog.addSheetItem("Assistant " + "10000" , ActionSheetDialog.SheetItemColor.Blue,R.mipmap.cs_msg_icon, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int index) {
                        // Opens ChatActivity with the same id shown in the item's label.
                        intentActivity(ChatActivity.class, "10000");
                    }
                });
                dialog.show();

                break;
            case R.id.phoneLayout:
                if (MyApplication.getUserInfo() == null) {
                    showFgToast(getResources().getString(R.string.request_net_err));
                    return;
                }
                // With no phone on record the user goes to the SMS screen in "bind" mode;
                // otherwise to the rebinding screen.
                if (TextUtils.isEmpty(MyApplication.getUserInfo().getPhone())) {
                    intentActivity(SendSmsActivity.class, "bind");
                } else {
                    intentActivity(ReBindActivity.class);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. Its "intend_data" extra holds the start
        // and end time strings.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String result[] = data.getStringArrayExtra("intend_data");
                String timeDis = getResources().getString(R.string.time_dis);
                timeDis = String.format(timeDis, result[0], result[1]);
                onlineTv.setText(timeDis);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each return to the tab, so changes made on other screens show up.
        updateInfo(MyApplication.getUserInfo());
    }

    public void refreshInfo() {
        // When the fragment is not visible yet, one retry is posted 200 ms later. If it is still
        // hidden then, nothing is updated.
        if (isVisible()) {
            updateInfo(MyApplication.getUserInfo());
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        updateInfo(MyApplication.getUserInfo());
                    }
                }
            }, 200);
        }
    }

    private void updateInfo(Broadcaster info) {
        // Returns early on a null model or a detached fragment, since getString and getResources
        // need an attached context.
        if (info == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // The numbers are turned into text by string concatenation.
        depositText = info.getDeposit() + "";
        String incomeText = info.getIncome() + "";
        if (!TextUtils.isEmpty(depositText)) {
            myAccountTv.setText(depositText);
        }
        myIncomeTv.setText(incomeText);

        // Auth 2 shows the charge row and card and fills the leaderboard; any other value hides
        // both.
        if (info.getAuth() == 2) {
            chargeLayout.setVisibility(View.VISIBLE);
            zhuboLayout.setVisibility(View.VISIBLE);
            showLeaderboard(info);
        } else {
            chargeLayout.setVisibility(View.GONE);
            zhuboLayout.setVisibility(View.GONE);
        }

        // Levels 1 and 2 pick a package label; any other level clears the text.
        if (info.getLevel() == 1) {
            packageTv.setText(getString(R.string.package_weekly));
        } else if (info.getLevel() == 2) {
            packageTv.setText(getString(R.string.package_monthly));
        } else {
            packageTv.setText("");
        }

        // A charge of 0 or less shows the not-set text; otherwise call_price is formatted with
        // getChargeValues().
        if (info.getCharge() <= 0) {
            myChargeTv.setText(getResources().getText(R.string.my_un_setting));
        } else {
            myChargeTv.setText(getString(R.string.call_price, info.getChargeValues()));
        }

        try {
            String onlineTime = "";
            String offlineTime = "";
            // Hours are zero-padded to two digits, so option 8 gives "08:00" and option 14 gives
            // "14:00".
            if (info.getPreferOnlineOption()<=9) {
                onlineTime = "0" + info.getPreferOnlineOption() + ":00";
            }else {
                onlineTime = info.getPreferOnlineOption() + ":00";
            }
            if (info.getPreferOfflineOption()<=9) {
                offlineTime = "0" + info.getPreferOfflineOption() + ":00";
            }else {
                offlineTime = info.getPreferOfflineOption() + ":00";
            }
            String timeDis = getResources().getString(R.string.time_dis);
            timeDis = String.format(timeDis, onlineTime, offlineTime);
            onlineTv.setText(timeDis);
            // These rows show for auth 2 only.
            if (info.getAuth() != 2) {
                onlineLayout.setVisibility(View.GONE);
                toInviteLine.setVisibility(View.GONE);
            } else {
                onlineLayout.setVisibility(View.VISIBLE);
                toInviteLine.setVisibility(View.VISIBLE);
            }
            try {
                // Has its own try so a failure here leaves the rows set above untouched.
                if (info.isActivated()) {
                    toInviteLayout.setVisibility(View.GONE);
                } else {
                    toInviteLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLeaderboard(Broadcaster info) {
        // A null or empty list leaves the row's previous content and visibility as they were.
        if (info.getLeaderboardArrs() != null && info.getLeaderboardArrs().size() > 0) {
            rankingListLayout.setVisibility(View.VISIBLE);
            //更新排行榜
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 40f), DensityUtils.dp2px(getContext(), 40f));
            layoutParams.setMarginEnd(DensityUtils.dp2px(getContext(), 4f));
            // Cleared first so repeated resumes do not append duplicate avatars.
            rankingListLayout.removeAllViews();
            int viewIndex = 0;
            for (LeaderboardArr leaderboardArr : info.getLeaderboardArrs()) {
                viewIndex++;
                // Only the first six entries get an avatar. For example, nine entries give six
                // avatars followed by the arrow.
                if (viewIndex>6){
                    continue;
                }
                ImageView avatarIv = new ImageView(getContext());
                avatarIv.setLayoutParams(layoutParams);
                GlideUtils.loadAvatar(leaderboardArr.getPortrait(), avatarIv);
                rankingListLayout.addView(avatarIv);
            }
            // The arrow is appended after the avatars, with no layout params set.
            ImageView arrowIv = new ImageView(getContext());
            arrowIv.setImageResource(R.mipmap.ic_arrow);
            rankingListLayout.addView(arrowIv);
        }
    }

}
