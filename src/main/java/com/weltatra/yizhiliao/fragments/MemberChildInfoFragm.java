/*
 * Shows a broadcaster's location, intro, last-active text, preferred online hours and domain in
 * views bound by the binding class. Callers push data through updateInfo. The lifecycle hooks here
 * do no work, so the views stay as inflated until that call.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

public class MemberChildInfoFragm extends BaseFragment {
    @BindView(R.id.activityTimeTv)
    TextView activityTimeTv;
    @BindView(R.id.inviteLayout)
    LinearLayout inviteLayout;
    @BindView(R.id.toInviteLayout)
    LinearLayout toInviteLayout;
    @BindView(R.id.onlineLayout)
    LinearLayout onlineLayout;
    @BindView(R.id.introduceTv)
    TextView introduceTv;
    @BindView(R.id.ar_addTv)
    TextView ar_addTv;
    @BindView(R.id.locationTv)
    TextView locationTv;
    @BindView(R.id.hangyeTv)
    TextView hangyeTv;
    @BindView(R.id.onlineTv)
    TextView onlineTv;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int LayoutId() {
        return R.layout.fragment_member_info;
    }

    @Override
    protected void InitView(View parentView, Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void logic() {
    }

    /**
     * A null broadcaster leaves every view unchanged.
     */
    private void fillInfo(Broadcaster selectedBroadcaster) {
        if (selectedBroadcaster != null) {
            // 地区
            int serverCountry = PrefsManager.getInstance().getInt("serverCountry");
            if (serverCountry == 2) {
                // 国外地区
                String country = LocationManager.getInstance().getCountry(selectedBroadcaster.getCountry());
                if (country != null) {
                    locationTv.setText(country);
                }
            } else {
                //国内
                String province = LocationManager.getInstance().getProvince(selectedBroadcaster.getProvince());
                String city = LocationManager.getInstance().getCity(selectedBroadcaster.getProvince(), selectedBroadcaster.getCity());
                if (province != null) {
                    // With both names resolved the text reads "province-city". A missing city
                    // shows the province alone, and a missing province leaves the old text.
                    locationTv.setText(city != null ? province + "-" + city : province);
                }
            }

            introduceTv.setText(selectedBroadcaster.getIntro());

            try {
                // 多久之前活跃过
                String activeStatus = DateUtils.formatLastActive(getActivity(), selectedBroadcaster.getLastActiveAt());
                // "-1" selects the activitying text. Other values are shown only when
                // serverCountry is not 2, so in the overseas case the view keeps its previous
                // text.
                if (activeStatus.equals("-1")) {
                    activityTimeTv.setText(getResources().getString(R.string.activitying));
                } else if (serverCountry != 2) {
                    activityTimeTv.setText(getString(R.string.activity_time, activeStatus));
                }

                try {
                    String onlineTime = null;
                    String offlineTime = null;
                    // Hours from 0 to 9 get a leading zero, so 9 becomes "09:00" and 14 becomes
                    // "14:00"; the pair then fills the time_dis pattern.
                    if (selectedBroadcaster.getPreferOnlineOption() <= 9) {
                        onlineTime = "0" + selectedBroadcaster.getPreferOnlineOption() + ":00";
                    } else {
                        onlineTime = selectedBroadcaster.getPreferOnlineOption() + ":00";
                    }
                    if (selectedBroadcaster.getPreferOfflineOption() <= 9) {
                        offlineTime = "0" + selectedBroadcaster.getPreferOfflineOption() + ":00";
                    } else {
                        offlineTime = selectedBroadcaster.getPreferOfflineOption() + ":00";
                    }

                    onlineTv.setText(String.format(getResources().getString(R.string.time_dis), onlineTime, offlineTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // Runs after both try blocks, so an error caught above does not stop the domain from
            // being shown.
            hangyeTv.setText(selectedBroadcaster.getDomain());
        }
    }

    /**
     * Fills the views only while the hosting activity exists and is not destroyed, so a late call
     * after the screen closes is dropped.
     */
    public void updateInfo(Broadcaster broadcaster) {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            fillInfo(broadcaster);
        }
    }
}
