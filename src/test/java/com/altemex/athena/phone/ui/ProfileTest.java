package com.altemex.athena.phone.ui;

import static com.altemex.testutil.Await.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.UserCenter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile edit (UserCenterActivity) and other info (OtherInfoActivity) against the business stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private HomeSession session;

    @Before
    public void setUp() throws Exception {
        session = HomeSession.signIn(false);
    }

    @After
    public void tearDown() {
        HomeSession.end();
    }

    @Test
    public void profileIsSentAndShownAgainWithTheOtherInfo() {
        Activity edit = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        settle();
        edit.findViewById(R.id.input_other_user_info).performClick();
        // Built from the intent the profile screen started, so the screen receives whatever extras
        // it was given.
        Activity first = Robolectric.buildActivity(OtherInfoActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        first.findViewById(R.id.bt_other_info_ok).performClick();
        settle();
        // Confirming other info before a date is picked sends no birthday.
        assertFalse(UserCenter.profileOf(session.account).has("birthday"));
        text(edit, R.id.et_user_center_nickname).setText("小明");
        edit.findViewById(R.id.tv_user_center_sex).performClick();
        // Item 1 of the sex dialog is the one later stored as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.tv_user_center_birth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May. The date shows as 1990-5-20 without
        // padding, and the constellation is worked out from it as 金牛座.
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1990-5-20", text(edit, R.id.tv_user_center_birth).getText().toString());
        assertEquals("金牛座", text(edit, R.id.tv_user_center_constellation).getText().toString());
        edit.findViewById(R.id.tv_user_center_constellation).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) pop.getContentView().findViewById(R.id.lv_stars)).performItemClick(null, 2, 2);
        pop.getContentView().findViewById(R.id.bt_ok).performClick();
        edit.findViewById(R.id.bt_ok).performClick();
        settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload shows the success toast, finishes the screen and stores the nickname
        // locally.
        assertTrue(edit.isFinishing());
        assertEquals("小明", SharedPerferenceUtil.getUserNickname());
        JsonObject kept = UserCenter.profileOf(session.account);
        assertEquals("女", kept.get("sex").getAsString());
        assertEquals("1990-5-20", kept.get("birthday").getAsString());
        assertEquals("双子座", kept.get("constellation").getAsString());

        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        Activity again = controller.get();
        settle();
        assertEquals("小明", text(again, R.id.et_user_center_nickname).getText().toString());
        assertEquals("双子座", text(again, R.id.tv_user_center_constellation).getText().toString());
        again.findViewById(R.id.input_other_user_info).performClick();
        Intent intent = shadowOf(again).getNextStartedActivity();
        Activity other = Robolectric.buildActivity(OtherInfoActivity.class, intent).setup().get();
        text(other, R.id.et_other_info_profession).setText("教师");
        text(other, R.id.et_other_info_region).setText("杭州");
        other.findViewById(R.id.bt_other_info_ok).performClick();
        settle();
        assertTrue(other.isFinishing());
        kept = UserCenter.profileOf(session.account);
        assertEquals("教师", kept.get("occupation").getAsString());
        assertEquals("杭州", kept.get("city").getAsString());
        // Saving other info keeps the nickname uploaded before.
        assertEquals("小明", kept.get("nickName").getAsString());

        text(again, R.id.et_user_center_nickname).setText("小红");
        // Cycling the same screen through stop and restart must not reload over the typed, unsaved
        // nickname.
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals("小红", text(again, R.id.et_user_center_nickname).getText().toString());
        again.findViewById(R.id.input_other_user_info).performClick();
        other = Robolectric.buildActivity(OtherInfoActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("教师", text(other, R.id.et_other_info_profession).getText().toString());
    }

    @Test
    public void failedUploadKeepsTheScreen() {
        Activity edit = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        settle();
        SharedPerferenceUtil.setAccessToken("refused");
        edit.findViewById(R.id.bt_ok).performClick();
        settle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        HomeSession.end();
        // Clearing the toasts makes sure the failure text checked next comes from the second
        // attempt.
        ShadowToast.reset();
        edit.findViewById(R.id.bt_ok).performClick();
        settle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // After both failures the screen stays open.
        assertFalse(edit.isFinishing());
    }

    /**
     * Casts the view found under the id to a TextView, which also covers the EditText fields.
     */
    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }
}
