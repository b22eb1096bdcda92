/*
 * Converts between reminder repeat codes and their Chinese display labels using one static map
 * that is filled once and then only read. getRepeatDaysContent splits a comma-separated code
 * string and looks up each code. getRepeatDaysContentString joins those labels with commas.
 * getRepeatType maps a label back to its code.
 */
package com.altemex.athena.phone.util;

import android.content.Context;
import android.text.TextUtils;

import com.altemex.lib.utils.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoUtils {
    private static final String TAG = "MemoUtils";

    /**
     * The MONTH and YEAR labels are format templates with placeholders that nothing here fills in.
     */
    private static Map<String, String> repeatTypeRelation = new HashMap<>();

    static {
        repeatTypeRelation.put("D1", "星期一");
        repeatTypeRelation.put("D2", "星期二");
        repeatTypeRelation.put("D3", "星期三");
        repeatTypeRelation.put("D4", "星期四");
        repeatTypeRelation.put("D5", "星期五");
        repeatTypeRelation.put("D6", "星期六");
        repeatTypeRelation.put("D7", "星期日");
        repeatTypeRelation.put("OFF", "一次");
        repeatTypeRelation.put("DAY", "每天");
        repeatTypeRelation.put("MONTH", "每月(%1$d日)");
        repeatTypeRelation.put("YEAR", "每年(%1$d月%2$d日)");
    }

    /**
     * Returns null for null or empty input; otherwise one entry per code in input order, with null
     * for an unknown code, e.g. "D1,D3" gives the D1 and D3 labels.
     */
    public static List<String> getRepeatDaysContent(Context context, String repeatType) {
        List<String> daysContent = null;
        if (TextUtils.isEmpty(repeatType)) {
            LogMgr.e(TAG, "repeatType is null");
        } else {
            String[] repeateDates = repeatType.split(",");
            daysContent = new ArrayList<>();
            for (String daystr : repeateDates) {
                String value = repeatTypeRelation.get(daystr);
                daysContent.add(value);
            }
        }
        return daysContent;
    }

    /**
     * Joins with commas and no trailing comma; an unknown code shows up as the text "null".
     */
    public static String getRepeatDaysContentString(Context context, String repeatType) {
        String daysString = null;
        if (!TextUtils.isEmpty(repeatType)) {
            List<String> daysContent = getRepeatDaysContent(context, repeatType);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < daysContent.size(); i++) {
                if (i == daysContent.size() - 1) {
                    sb.append(daysContent.get(i));
                } else {
                    sb.append(daysContent.get(i)).append(",");
                }
            }
            daysString = sb.toString();
        }
        return daysString;
    }

    /**
     * 根据显示的重复内容获取对应的标识,如D1,OFF,DAY
     */
    public static String getRepeatType(String repeatContent) {
        // repeatContent must be non-null, and only an exact stored label matches, so a MONTH or
        // YEAR label with numbers filled in returns null.
        Set<Map.Entry<String, String>> relation = repeatTypeRelation.entrySet();
        for (Map.Entry<String, String> entity : relation) {
            if (repeatContent.equals(entity.getValue())) {
                return entity.getKey();
            }
        }
        return null;
    }
}
