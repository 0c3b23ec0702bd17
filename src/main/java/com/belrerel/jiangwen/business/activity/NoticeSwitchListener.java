/*
 * Turns the status notification on or off from the settings screen. Each tap reads the stored
 * "setting_swtich" flag and flips it, then updates the switch image, the notification with id 2439
 * and StatusNoticeService to match. A stored 0 means on.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.view.View;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.service.StatusNoticeService;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

class NoticeSwitchListener implements android.view.View.OnClickListener {

    final SettingActivity activity;

    NoticeSwitchListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // A missing preference reads as 0 (on), so the first tap ever turns the notification off.
        if(PreferenceUtil.getInt(activity.getApplicationContext(), "setting_swtich", Integer.valueOf(0)).intValue() == 0)
        {
            activity.switchImage.setImageResource(R.drawable.setting_notice_switch_off);
            PreferenceUtil.putInt(activity.getApplicationContext(), "setting_swtich", 1);
            // Stopping the service does not remove what it already posted, so the status
            // notification is cancelled by its id, 2439, the id StatusNoticeService posts it
            // under.
            activity.helper.cancel(2439);
            Intent intent = new Intent(activity, StatusNoticeService.class);
            activity.stopService(intent);
        } else
        {
            activity.switchImage.setImageResource(R.drawable.setting_notice_switch_on);
            PreferenceUtil.putInt(activity.getApplicationContext(), "setting_swtich", 0);
            Intent intent = new Intent(activity, StatusNoticeService.class);
            activity.startService(intent);
        }
    }
}
