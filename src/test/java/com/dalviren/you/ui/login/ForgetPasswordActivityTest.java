/*
 * Resets a seeded salesman's password through an SMS code. A wrong code is refused and leaves the
 * stored password alone. The code the server recorded succeeds: it closes the screen, stores the
 * new password and saves an auto-login entry for the phone.
 */
package com.dalviren.you.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.model.AutoLoginInfo;
import com.dalviren.you.util.DBUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ForgetPasswordActivityTest extends AppTestCase {

    private static final String PHONE = "13700137000";

    /** Other tests log in as this seeded salesman with the seed's password. */
    @After
    public void restoreThePassword() {
        server.data.salesmanByPhone(PHONE).password = "123456";
    }

    @Test
    public void setsTheNewPasswordOnlyWithTheCodeSentToThePhone() {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.et_phone, PHONE);
        type(root, R.id.et_password, "abcdef");
        type(root, R.id.et_password_again, "abcdef");
        assertEquals("验证码已发送", toastAfter(() -> click(root, R.id.tv_get_auth_code)));
        // Reads back the code the test server sent to this phone.
        String code = server.smsCode(PHONE);

        // Whatever code was sent, the code typed here differs from it.
        type(root, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(root, R.id.submit_button)));
        assertEquals("123456", server.data.salesmanByPhone(PHONE).password);

        type(root, R.id.et_auth_code, code);
        assertEquals("密码重置成功", toastAfter(() -> click(root, R.id.submit_button)));
        assertTrue(screen.isFinishing());
        assertEquals("abcdef", server.data.salesmanByPhone(PHONE).password);
        // A successful reset also writes the phone to the local auto-login table.
        List<AutoLoginInfo> saved = DBUtil.getDaoSession(screen).getAutoLoginInfoDao().loadAll();
        assertEquals(PHONE, saved.get(0).getUsername());
    }
}
