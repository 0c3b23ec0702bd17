/*
 * Derives the numbers behind the status notification from device memory and from values kept in
 * preferences. getPowerIndex seeds a stored index once from the share of free memory.
 * recordDownCycle stores a drop of 40–59% of that index with a timestamp, and getDecayedDown
 * shrinks the drop linearly to 0 over 24 hours. updateQuickUp and getMaxRemaining use the same
 * linear decay for a "quick" value (24 hours) and a "deep" value (48 hours). Dates are kept as
 * yyyyMMddHHmmss strings.
 */
package com.belrerel.jiangwen.business.perf;

import android.app.ActivityManager;
import android.content.Context;

import com.belrerel.jiangwen.common.util.DateUtils;
import com.belrerel.jiangwen.common.util.PreferenceUtil;
import com.belrerel.jiangwen.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Random;

public class PowerUtils {

    public static int getPowerIndex(Context ctx)
    {
        int index = 0;
        Integer gonghao_init = PreferenceUtil.getInt(ctx, "gonghao_init", Integer.valueOf(0));
        if(gonghao_init.intValue() == 0)
        {
            // the index is seeded once from the share of free memory and then stored
            Long now_ava = getAvailMemory(ctx);
            Long ava_total = getTotalMemory();
            // The arithmetic reduces to 20 × avail / total, truncated, so score is 0..20 and the
            // index is 70..90; e.g. 1 GB free of 4 GB gives 2000 × 0.25 = 500, 500 / 100 = 5,
            // index 75.
            int score = (int)((now_ava.longValue() * 20L * 100L) / ava_total.longValue() / 100L);
            PreferenceUtil.putInt(ctx, "gonghao_init", score + 70);
            index = score + 70;
        } else
        {
            index = gonghao_init.intValue();
        }
        return index;
    }

    public static Long getTotalMemory()
    {
        long total;
        BufferedReader reader;
        // 256 MB when /proc/meminfo cannot be read
        total = 0x10000000L;
        reader = null;
        try
        {
            // Reads /proc/meminfo through a cat process; the loop stops at the first line
            // containing "MemTotal:" or at end of output, leaving str null in the latter case.
            reader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("cat /proc/meminfo").getInputStream()));
            String str;
            do
            {
                if((str = reader.readLine()) == null)
                    break;
            } while(str.indexOf("MemTotal:") == -1);
            if(str != null)
            {
                String memory = str.replace("MemTotal:", "").replace("kB", "").trim();
                // meminfo reports kB, so "MemTotal: 3906252 kB" becomes 3906252 × 1024 bytes;
                // without a MemTotal line the 256 MB default is returned.
                total = (long)(Float.parseFloat(memory) * 1024F);
            }
        }
        catch(IOException ex)
        {
        }
        finally
        {
            if(reader != null)
                try
                {
                    reader.close();
                }
                catch(Exception ex) { }
        }
        return Long.valueOf(total);
    }

    /**
     * Returns what is left of the stored drop: with a drop of 60 and 6 hours (21600000 ms)
     * elapsed, 60 − 60 × 21600000 / 86400000 = 45. With no stored date it is 0.
     */
    public static int getDecayedDown(Context ctx)
    {
        int minus_today = 0;
        String last_measure_date = PreferenceUtil.getString(ctx, "gonghao_date");
        if(!StringUtils.isEmpty(last_measure_date))
        {
            Integer down_number = PreferenceUtil.getInt(ctx, "gonghao_down", Integer.valueOf(0));
            Date before = null;
            try
            {
                before = DateUtils.parse(last_measure_date, "yyyyMMddHHmmss");
                Date now = new Date();
                long diff = now.getTime() - before.getTime();
                // From 24 hours on, or on an unparsable date, it is 0.
                if(diff < 86400000L)
                    minus_today = (int)(down_number.intValue() - down_number.intValue() * diff / 86400000L);
            }
            catch(Exception e) { }
        }
        return minus_today;
    }

    public static void recordDownCycle(Context ctx)
    {
        // The index and the remaining drop are read before the date is overwritten, because
        // getDecayedDown measures elapsed time from the old date.
        int now_score = getPowerIndex(ctx);
        int minus_today = getDecayedDown(ctx);
        Date now = new Date();
        PreferenceUtil.putString(ctx, "gonghao_date", DateUtils.format(now, "yyyyMMddHHmmss"));
        Random random = new Random();
        int down_p = 40 + random.nextInt(20);
        // A new drop is stored only if it exceeds what remains of the old one; e.g. index 80 at
        // 50% gives 40, which is skipped if 45 remains. The date was already reset, so a kept drop
        // restarts its decay from its full stored value.
        if(down_p * now_score / 100 > minus_today)
            PreferenceUtil.putInt(ctx, "gonghao_down", now_score * down_p / 100);
    }

    public static void updateQuickUp(Context ctx)
    {
        // Both values are read before "quick_date" is rewritten, so the remaining boost reflects
        // the previous quick date.
        int memoryScore = getMemoryScore(ctx);
        int memory_remaining = getMaxRemaining(ctx);
        Date now = new Date();
        PreferenceUtil.putString(ctx, "quick_date", DateUtils.format(now, "yyyyMMddHHmmss"));
        if(memory_remaining < 15 && memoryScore >= 40)
        {
            // Smaller memory scores give larger values; e.g. score 60 with 10 remaining gives (80
            // − 60) / 4 + 5 = 10. Any other case stores 15.
            PreferenceUtil.putInt(ctx, "quick_up", (80 - memoryScore) / 4 + 5);
        } else
        {
            PreferenceUtil.putInt(ctx, "quick_up", 15);
        }
    }

    /**
     * Returns the larger of two decaying values: "quick_up" over 24 hours from "quick_date" and
     * "deep_up" over 48 hours from "deep_date". Each is 0 when its date is missing, unparsable or
     * past its window.
     */
    public static int getMaxRemaining(Context ctx)
    {
        int quick_remaining;
        int deep_remaining;
        int remaining = 0;
        quick_remaining = 0;
        String quick_date = PreferenceUtil.getString(ctx, "quick_date");
        if(!StringUtils.isEmpty(quick_date))
        {
            Integer quick_up = PreferenceUtil.getInt(ctx, "quick_up", Integer.valueOf(0));
            try
            {
                Date before = DateUtils.parse(quick_date, "yyyyMMddHHmmss");
                Date later = new Date();
                long diff = later.getTime() - before.getTime();
                if(diff < 86400000L)
                    quick_remaining = (int)(quick_up.intValue() - quick_up.intValue() * diff / 86400000L);
            }
            catch(Exception e)
            {
            }
        }
        deep_remaining = 0;
        String deep_date = PreferenceUtil.getString(ctx, "deep_date");
        if(!StringUtils.isEmpty(deep_date))
        {
            Integer deep_up = PreferenceUtil.getInt(ctx, "deep_up", Integer.valueOf(0));
            try
            {
                Date before = DateUtils.parse(deep_date, "yyyyMMddHHmmss");
                Date later = new Date();
                long diff = later.getTime() - before.getTime();
                if(diff < 172800000L)
                    deep_remaining = (int)(deep_up.intValue() - deep_up.intValue() * diff / 172800000L);
            }
            catch(Exception e)
            {
            }
        }
        if(quick_remaining > deep_remaining)
            remaining = quick_remaining;
        else
            remaining = deep_remaining;
        return remaining;
    }

    public static int getMemoryScore(Context ctx)
    {
        int free_score = 0;
        int size_score = 0;
        Long total = getTotalMemory();
        if(total.longValue() <= 2147483648L)
        {
            // The ratio is integer division, so the size score steps by whole doublings below 2
            // GB: 1 GB gives ratio 2, one doubling, 50 / 2 = 25; 512 MB gives 50 / 3 = 16;
            // anything from 1 GB exclusive to 2 GB gives ratio 1 and the full 50.
            double doublings = Math.log(2147483648L / total.longValue()) / Math.log(2D);
            size_score = (int)(50D / (1.0D + doublings));
        } else
           size_score = 50;
        Long avail = getAvailMemory(ctx);
        // The free part is 30 × avail / total truncated, 0..30, so the total score ranges 0..80,
        // the bound updateQuickUp subtracts from.
        free_score = (int)(30L * avail.longValue() * 100L / total.longValue() / 100L);
        return size_score + free_score;
    }

    public static Long getAvailMemory(Context context)
    {
        // availMem is in bytes, the same unit getTotalMemory returns, so the two can be divided
        // directly.
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return Long.valueOf(memoryInfo.availMem);
    }
}
