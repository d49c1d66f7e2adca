/*
 * Registers a salesman under a dealer. The employer choice leads to RegisterActivity, the form is
 * filled, a code is requested, and the submit is checked against what the test server stores. The
 * second test shows a mismatched repeat password refused even with the right code, then a wrong
 * code refused, and no salesman stored for the phone either way.
 */
package com.dalviren.you.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterActivityTest extends AppTestCase {

    /** Chooses "has dealer" on ChooseEmployerActivity and opens the screen it starts. */
    private RegisterActivity openWithDealer() {
        ChooseEmployerActivity choose = Robolectric.buildActivity(ChooseEmployerActivity.class).setup().get();
        click(choose.getWindow().getDecorView(), R.id.layout_has_dealer);
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // Choosing an employer closes the chooser screen.
        assertTrue(choose.isFinishing());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    /**
     * Fills every form field but the code; the dealer code and name are the same in each test, so
     * only the phone and the passwords vary.
     */
    private static void fill(Activity screen, String phone, String password, String again) {
        type(screen.getWindow().getDecorView(), R.id.et_dealer_code, "D0001");
        type(screen.getWindow().getDecorView(), R.id.et_username, "王强");
        type(screen.getWindow().getDecorView(), R.id.et_phone, phone);
        type(screen.getWindow().getDecorView(), R.id.et_password, password);
        type(screen.getWindow().getDecorView(), R.id.et_password_again, again);
    }

    @Test
    public void registersWithTheCodeSentToThePhone() {
        RegisterActivity register = openWithDealer();
        fill(register, "13900139001", "654321", "654321");
        assertEquals("验证码已发送", toastAfter(() -> click(register.getWindow().getDecorView(), R.id.tv_get_auth_code)));

        type(register.getWindow().getDecorView(), R.id.et_auth_code, server.smsCode("13900139001"));
        assertEquals("注册成功", toastAfter(() -> click(register.getWindow().getDecorView(), R.id.submit_button)));
        assertTrue(register.isFinishing());
        Data.Salesman stored = server.data.salesmanByPhone("13900139001");
        assertEquals("654321", stored.password);
        assertEquals("王强", stored.salesmanName);
        // Registered with dealer code D0001, the salesman is stored with type "1" under dealer id
        // "1".
        assertEquals("1", stored.salesmanType);
        assertEquals("1", stored.dealerId);
    }

    @Test
    public void aSecondPasswordThatDiffersOrAWrongCodeIsRefusedAndNothingStored() {
        RegisterActivity register = openWithDealer();
        fill(register, "13900139002", "654321", "654320");
        // The toast is not checked here; the code is requested so that the submits below can carry
        // a code the server actually sent.
        toastAfter(() -> click(register.getWindow().getDecorView(), R.id.tv_get_auth_code));
        String code = server.smsCode("13900139002");
        type(register.getWindow().getDecorView(), R.id.et_auth_code, code);

        // The repeat password 654320 differs from 654321, so the submit is refused although the
        // code is right.
        assertEquals("两次输入的密码不一致", toastAfter(() -> click(register.getWindow().getDecorView(), R.id.submit_button)));

        type(register.getWindow().getDecorView(), R.id.et_password_again, "654321");
        // The passwords now match, and the code is made to differ from the one sent.
        type(register.getWindow().getDecorView(), R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(register.getWindow().getDecorView(), R.id.submit_button)));
        // Neither refused submit stored the phone.
        assertNull(server.data.salesmanByPhone("13900139002"));
    }
}
