/*
 * Checks the settings screen reached from the "My" tab: the shown account and version, cache
 * clearing, and logout. It also checks changes of password and phone confirmed with the SMS code
 * the server hands back to the test. Every test after the first makes its own salesman with
 * newSalesman under a fresh number. Changing that salesman's password or phone therefore leaves
 * the seeded account "13800138000", used to log in elsewhere, as it was.
 */
package com.dalviren.you.ui.setting;

import static com.dalviren.you.ui.my.Account.confirm;
import static com.dalviren.you.ui.my.Account.myTab;
import static com.dalviren.you.ui.my.Account.newSalesman;
import static com.dalviren.you.ui.my.Account.open;
import static com.dalviren.you.ui.my.Account.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.AutoLoginInfo;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingActivityTest extends AppTestCase {

    /** The settings screen, reached from the "My" tab. */
    private static SettingActivity openSettings(String phone) {
        HomeActivity home = myTab(phone);
        click(home.getWindow().getDecorView(), R.id.layout_setting);
        return open(home, SettingActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndVersionClearsTheCacheAndLogsOut() throws IOException {
        // A 2048-byte file placed in the app's path before the screen opens; the cache size shows
        // 2.00KB (2048 / 1024), and after clearing 0.00KB, with the file deleted.
        File cached = new File(Utils.getPath(), "cached.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity setting = openSettings("13800138000");
        View root = setting.getWindow().getDecorView();
        // The cache size is waited for, as the assertion polls until the text reaches the expected
        // value.
        idleUntil(() -> text(root, R.id.tv_cache_size).equals("2.00KB"));
        assertEquals("13800138000", text(root, R.id.tv_login_account_number));
        assertEquals("1.0", text(root, R.id.tv_version_name));

        click(root, R.id.layout_clear_cache);
        // confirm() accepts the dialog opened by the clear-cache tap; the success toast only
        // appears after that.
        assertEquals("缓存已清除", toastAfter(() -> confirm()));
        idleUntil(() -> text(root, R.id.tv_cache_size).equals("0.00KB"));
        assertFalse(cached.exists());

        click(root, R.id.btn_exit_login);
        confirm();
        Intent login = started(setting, LoginActivity.class);
        // Logout must start the login screen with exactly NEW_TASK and CLEAR_TASK, so the old
        // task's screens are dropped, and the settings screen must finish.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void changesThePasswordWithTheCodeSentToThePhone() {
        String phone = "13911120001";
        newSalesman(server, phone, true);
        SettingActivity setting = openSettings(phone);
        click(setting.getWindow().getDecorView(), R.id.layout_login_password);
        UpdatePasswordActivity update = open(setting, UpdatePasswordActivity.class);
        View root = update.getWindow().getDecorView();
        // The phone field comes filled with the number of the logged-in salesman.
        assertEquals(phone, text(root, R.id.et_phone));
        type(root, R.id.et_password, "abc123");
        type(root, R.id.et_password_again, "abc123");
        assertEquals("验证码已发送", toastAfter(() -> click(root, R.id.tv_get_auth_code)));
        // server.smsCode returns the code the server issued to that phone when tv_get_auth_code
        // was tapped.
        type(root, R.id.et_auth_code, server.smsCode(phone));

        assertEquals("修改成功", toastAfter(() -> click(root, R.id.submit_button)));
        started(update, LoginActivity.class);
        assertEquals("abc123", server.data.salesmanByPhone(phone).password);
        // The saved auto-login row keeps its account but has its password emptied. After that the
        // old password 123456 is refused, while abc123 reaches the home screen.
        assertEquals("", DBUtil.getDaoSession(update).getAutoLoginInfoDao().loadAll().get(0).getPassword());
        logIn(phone, "123456");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        started(logIn(phone, "abc123"), HomeActivity.class);
    }

    @Test
    public void anEmptyCodeOrADifferentSecondPasswordChangesNothing() {
        String phone = "13911120002";
        newSalesman(server, phone, true);
        SettingActivity setting = openSettings(phone);
        click(setting.getWindow().getDecorView(), R.id.layout_login_password);
        UpdatePasswordActivity update = open(setting, UpdatePasswordActivity.class);
        View root = update.getWindow().getDecorView();
        type(root, R.id.et_password, "abc123");
        type(root, R.id.et_password_again, "abc124");
        // Submit stays disabled while the two passwords differ.
        assertFalse(root.findViewById(R.id.submit_button).isEnabled());

        toastAfter(() -> click(root, R.id.tv_get_auth_code));
        type(root, R.id.et_auth_code, server.smsCode(phone));
        // Even with a valid code, the mismatch is reported on submit, and the server password
        // stays at newSalesman's 123456 with the screen left open.
        assertEquals("两次输入的密码不一致", toastAfter(() -> click(root, R.id.submit_button)));
        assertEquals("123456", server.data.salesmanByPhone(phone).password);
        assertFalse(update.isFinishing());
    }

    @Test
    public void changesThePhoneToAFreeNumberWithTheCodeSentToIt() {
        String phone = "13911120003";
        String newPhone = "13911120004";
        String id = newSalesman(server, phone, true).id;
        SettingActivity setting = openSettings(phone);
        click(setting.getWindow().getDecorView(), R.id.layout_login_account_number);
        UpdatePhoneNumberActivity update = open(setting, UpdatePhoneNumberActivity.class);
        View root = update.getWindow().getDecorView();
        // The label ends with the current number, so it is matched with endsWith rather than
        // compared in full.
        assertTrue(text(root, R.id.tv_now_phone_number).endsWith(phone));

        type(root, R.id.et_phone, "13800138000");
        // 13800138000 belongs to the seeded salesman, so asking for a code there is refused with
        // 该手机号已注册.
        assertEquals("该手机号已注册", toastAfter(() -> click(root, R.id.tv_get_auth_code)));
        type(root, R.id.et_phone, newPhone);
        assertEquals("验证码已发送", toastAfter(() -> click(root, R.id.tv_get_auth_code)));
        // The code is the one sent to the new number, not the old one.
        type(root, R.id.et_auth_code, server.smsCode(newPhone));
        assertEquals("修改成功", toastAfter(() -> click(root, R.id.submit_button)));

        started(update, LoginActivity.class);
        // The same salesman id now sits under the new number and the old one is gone. The saved
        // auto-login username follows the change, and the unchanged password 123456 still logs in.
        assertNull(server.data.salesmanByPhone(phone));
        assertEquals(id, server.data.salesmanByPhone(newPhone).id);
        AutoLoginInfo saved = DBUtil.getDaoSession(update).getAutoLoginInfoDao().loadAll().get(0);
        assertEquals(newPhone, saved.getUsername());
        started(logIn(newPhone, "123456"), HomeActivity.class);
    }
}
