/*
 * Walks the account screens of the 我的 tab end to end. Each test starts the app through startApp,
 * clicks and types into real activities under Robolectric, and moves between screens with open and
 * returned, which pass intents and results between activities. Server effects are checked by
 * reading the shared server's tables under its lock, and local login state through Sqlite's query
 * methods. Steps that wait on network replies go through waitFor, waitForToast or waitForFinish,
 * which pump the main looper until the expected toast, finish or text appears. Tests that need an
 * account first make a new one with newMobile or register.
 */
package com.quarivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.activity.AboutActivity;
import com.quarivel.app.activity.AccountActivity;
import com.quarivel.app.activity.CreditcardActivity;
import com.quarivel.app.activity.FeedbackActivity;
import com.quarivel.app.activity.FeedbackResultActivity;
import com.quarivel.app.activity.ForgetPwdActivity;
import com.quarivel.app.activity.LoginActivity;
import com.quarivel.app.activity.MainActivity;
import com.quarivel.app.activity.ModifyAccountActivity;
import com.quarivel.app.activity.ModifyPwdActivity;
import com.quarivel.app.activity.RegisterActivity;
import com.quarivel.app.activity.RegisterProtocolActivity;
import com.quarivel.app.activity.SetActivity;
import com.quarivel.app.activity.UpdateActivity;
import com.quarivel.app.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The account jobs of 我的, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {
    /**
     * Toast the app shows when a row that needs a login is tapped while logged out; the settings
     * logout check and the gated-rows loop both compare against it.
     */
    private static final String NOT_LOGGED_IN = "您还没有登录，请先登录！";
    /**
     * Toast shown when the phone number is rejected before any request is sent.
     */
    private static final String BAD_PHONE = "您输入的电话号码有误，请重新输入！";

    @Test
    public void registerAsCarrierFillsTheLoginScreen() {
        MainActivity main = startApp();
        // Switches to the 我的 tab; the login button belongs to the fragment this tab shows, so it
        // must be clicked first.
        click(main, R.id.activity_main_center);
        click(main, R.id.fragment_center_login_btn);
        // Clicking only records the started intent; open checks that main's next started intent
        // targets LoginActivity and builds the activity from it.
        LoginActivity login = open(main, LoginActivity.class);
        click(login, R.id.activity_login_register_btn);
        RegisterActivity register = open(login, RegisterActivity.class);

        // The protocol page opens from the register screen, but register stays the screen under
        // test for the steps that follow.
        click(register, R.id.activity_register_protocol);
        RegisterProtocolActivity protocol = open(register, RegisterProtocolActivity.class);
        assertEquals("用户注册协议", text(protocol, R.id.layout_head_btn_name));
        assertFalse(text(protocol, R.id.activity_agreement_content).isEmpty());

        // Seven digits fails the app's own check, so the toast is already showing after the click,
        // no wait is needed, and the field has been cleared.
        type(register, R.id.activity_register_phone, "1234567");
        click(register, R.id.activity_register_validate_btn);
        assertEquals(BAD_PHONE, ShadowToast.getTextOfLatestToast());
        assertEquals("", text(register, R.id.activity_register_phone));

        String mobile = newMobile();
        type(register, R.id.activity_register_phone, mobile);
        click(register, R.id.activity_register_validate_btn);
        // The code request goes over the network and its reply comes back on another thread, so
        // the toast has to be waited for.
        waitForToast("验证码已发送!");
        // One simulated second lets the countdown tick once: the button then reads 59 and stays
        // unclickable, so no second request can be made during the countdown.
        later(1);
        assertEquals("重新发送(59)秒后", text(register, R.id.activity_register_validate_btn));
        assertFalse(register.findViewById(R.id.activity_register_validate_btn).isClickable());

        ((Spinner) register.findViewById(R.id.activity_register_spinner)).setSelection(2);
        // Spinner selection callbacks are posted to the looper, so it is idled before submitting;
        // position 2 is what the server later stores as member_type "2".
        idle();
        // server.lastCode returns the code the server generated for this number, so no message has
        // to be received.
        type(register, R.id.activity_register_validate_code, server.lastCode(mobile));
        type(register, R.id.activity_register_pwd, "secret1");
        click(register, R.id.activity_register_btn);
        // A successful registration finishes RegisterActivity; returned then delivers its result
        // to LoginActivity, which fills in the phone and password checked next.
        waitForFinish(register);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        returned(register);
        assertEquals(mobile, text(login, R.id.activity_login_uname));
        assertEquals("secret1", text(login, R.id.activity_login_upwd));
        // The server row shows the chosen member type and the password as typed.
        Map<String, String> user = user(mobile);
        assertEquals("2", user.get("member_type"));
        assertEquals("secret1", user.get("password"));
    }

    @Test
    public void loginStoresUserStatusAndTokenAndWrongPasswordShowsReason() {
        // The account is created directly through the server API, so only the login path runs
        // through the UI.
        String mobile = register("pw1234", "车主");
        MainActivity main = startApp();
        click(main, R.id.activity_main_center);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_center_not_login).getVisibility());
        click(main, R.id.fragment_center_login_btn);
        LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.activity_login_uname, mobile);
        type(login, R.id.activity_login_upwd, "wrong");
        click(login, R.id.activity_login_login_btn);
        // The wrong password is rejected by the server. The app clears only the password field and
        // leaves the local status at "0".
        waitForToast("手机号或密码错误");
        assertEquals("", text(login, R.id.activity_login_upwd));
        assertEquals("0", Sqlite.queryStatus());

        type(login, R.id.activity_login_upwd, "pw1234");
        click(login, R.id.activity_login_login_btn);
        // Only a successful login finishes LoginActivity; returned hands its result to
        // MainActivity, which then hides the not-logged-in panel.
        waitForFinish(login);
        returned(login);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_center_not_login).getVisibility());
        assertEquals("1", Sqlite.queryStatus());
        // The locally stored token equals the user's id on the server.
        assertEquals(user(mobile).get("id"), Sqlite.queryToken());
        assertEquals(mobile, Sqlite.queryUserName());
        assertEquals("pw1234", Sqlite.queryUserPwd());
        // A user registered with type 车主 is stored locally with member type "1".
        assertEquals("1", Sqlite.queryUserMemberType());
    }

    @Test
    public void forgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() {
        String mobile = register("oldpw", "经销商");
        MainActivity main = startApp();
        click(main, R.id.activity_main_center);
        click(main, R.id.fragment_center_login_btn);
        LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.activity_login_uname, mobile);
        // The forgotten-password screen is opened from the login screen, so returned later hands
        // its result back to login.
        click(login, R.id.activity_login_forgetpwd_btn);
        ForgetPwdActivity forget = open(login, ForgetPwdActivity.class);
        type(forget, R.id.activity_forgetpwd_phone, mobile);
        click(forget, R.id.activity_forgetpwd_validate_btn);
        waitForToast("验证码已发送!");
        type(forget, R.id.activity_forgetpwd_validate_code, server.lastCode(mobile));
        type(forget, R.id.activity_forgetpwd_pwd, "newpw");
        click(forget, R.id.activity_forgetpwd_btn);
        waitForFinish(forget);
        assertEquals("密码重置成功!", ShadowToast.getTextOfLatestToast());
        // Both login fields are empty afterwards, even though the phone was typed before the
        // reset.
        returned(forget);
        assertEquals("", text(login, R.id.activity_login_uname));
        assertEquals("", text(login, R.id.activity_login_upwd));
        assertEquals("newpw", user(mobile).get("password"));

        // Logging in with the old password now fails with the same toast as any wrong password;
        // only the new one succeeds.
        type(login, R.id.activity_login_uname, mobile);
        type(login, R.id.activity_login_upwd, "oldpw");
        click(login, R.id.activity_login_login_btn);
        waitForToast("手机号或密码错误");
        type(login, R.id.activity_login_upwd, "newpw");
        click(login, R.id.activity_login_login_btn);
        waitForFinish(login);
        returned(login);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Sqlite.queryStatus());
    }

    @Test
    public void settingsChangePasswordShowVersionAndAboutThenLogOut() {
        String mobile = register("pw1", "物流");
        MainActivity main = startApp();
        login(main, mobile, "pw1");
        // login leaves the app on the 我的 tab, where the settings button lives.
        click(main, R.id.fragment_center_set_btn);
        SetActivity set = open(main, SetActivity.class);

        // open takes set's started intents one by one in order, so each click is followed at once
        // by its own open; the update and about screens are only checked, never finished.
        click(set, R.id.activity_set_update);
        assertEquals("1.0", text(open(set, UpdateActivity.class), R.id.activity_update_versionCode));
        click(set, R.id.activity_set_about);
        assertEquals("关于", text(open(set, AboutActivity.class), R.id.layout_head_btn_name));

        click(set, R.id.activity_set_modifypwd);
        ModifyPwdActivity modify = open(set, ModifyPwdActivity.class);
        type(modify, R.id.activity_modifypwd_phone, mobile);
        click(modify, R.id.activity_modifypwd_code_btn);
        waitForToast("验证码已发送!");
        type(modify, R.id.activity_modifypwd_code, server.lastCode(mobile));
        type(modify, R.id.activity_modifypwd_usedpwd, "pw2");
        type(modify, R.id.activity_modifypwd_newpwd, "pw3");
        // The two password fields differ, so the app rejects the form with a toast before sending
        // anything and clears the first field.
        click(modify, R.id.activity_modifypwd_btn);
        assertEquals("两次输入的密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(modify, R.id.activity_modifypwd_usedpwd));
        type(modify, R.id.activity_modifypwd_usedpwd, "pw2");
        type(modify, R.id.activity_modifypwd_newpwd, "pw2");
        click(modify, R.id.activity_modifypwd_btn);
        // A successful change finishes the screen, updates the server password and resets the
        // local status to "0", logging the user out.
        waitForFinish(modify);
        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("pw2", user(mobile).get("password"));
        assertEquals("0", Sqlite.queryStatus());
        // ModifyPwdActivity starts LoginActivity itself, filled with the phone but not the
        // password.
        LoginActivity login = open(modify, LoginActivity.class);
        assertEquals(mobile, text(login, R.id.activity_login_uname));
        assertEquals("", text(login, R.id.activity_login_upwd));

        // This login is never handed back with returned because the activity that opened it has
        // already finished; success shows only in the stored status.
        type(login, R.id.activity_login_upwd, "pw2");
        click(login, R.id.activity_login_login_btn);
        waitForFinish(login);
        assertEquals("1", Sqlite.queryStatus());
        // The exit button logs out. returned passes set's result to main, which shows the
        // not-logged-in panel again, and the account row is gated once more.
        click(set, R.id.activity_set_exit);
        returned(set);
        assertEquals("0", Sqlite.queryStatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_center_not_login).getVisibility());
        click(main, R.id.fragment_center_account_btn);
        assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountShowsServerDataAndSavesEdits() {
        String mobile = register("pw", "车主");
        String uid = user(mobile).get("id");
        // Profile data is saved on the server before the app starts, so the account screen has
        // something to load. Sex "2" is later shown as 女.
        post("/User/saveUserInfo", "uid", uid, "name", "张三", "sex", "2", "mobile", mobile,
                "address", "北京市朝阳区", "youbian", "100020");
        MainActivity main = startApp();
        login(main, mobile, "pw");
        click(main, R.id.fragment_center_account_btn);
        final AccountActivity account = open(main, AccountActivity.class);
        // The account fields are filled from a network reply, so the test waits until the name
        // appears before checking the rest.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(account, R.id.activity_account_name).equals("张三");
            }
        });
        assertEquals("女", text(account, R.id.activity_account_sex));
        assertEquals(user(mobile).get("reg_time"), text(account, R.id.activity_account_register_time));
        assertEquals(mobile, text(account, R.id.activity_account_phone));
        assertEquals("北京市朝阳区", text(account, R.id.activity_account_address));
        assertEquals("100020", text(account, R.id.activity_account_zip_code));

        // The header's function button opens the editor, filled with the same values.
        click(account, R.id.layout_head_btn_function);
        ModifyAccountActivity modify = open(account, ModifyAccountActivity.class);
        assertEquals("张三", text(modify, R.id.activity_modifyaccount_name));
        assertEquals("100020", text(modify, R.id.activity_modifyaccount_zip_code));
        // Back with unsaved edits shows a CustomDialog instead of closing the screen at once.
        click(modify, R.id.layout_head_btn_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        // find(View, Object) walks the dialog's view tree for a view showing exactly this text.
        assertNotNull(find(dialog.getWindow().getDecorView(), "您的信息没有保存，是否关闭？"));
        find(dialog.getWindow().getDecorView(), "取消").performClick();
        idle();
        // Cancel closes the dialog and leaves the editor open.
        assertFalse(dialog.isShowing() || modify.isFinishing());

        // The phone is changed as well, so the server row is looked up by the new number
        // afterwards.
        String phone = newMobile();
        type(modify, R.id.activity_modifyaccount_name, "李四");
        // Choosing the first radio button saves sex "1", which the account screen then shows as 男.
        click(modify, R.id.activity_modifyaccount_sex_r1);
        type(modify, R.id.activity_modifyaccount_phone, phone);
        type(modify, R.id.activity_modifyaccount_zip_code, "200120");
        click(modify, R.id.activity_modifyaccount_ascertain);
        waitForFinish(modify);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        returned(modify);
        // returned triggers the account screen to reload, which again arrives asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(account, R.id.activity_account_name).equals("李四");
            }
        });
        assertEquals("男", text(account, R.id.activity_account_sex));
        assertEquals(phone, text(account, R.id.activity_account_phone));
        // The address field was not edited, so its loaded value is saved back unchanged.
        assertEquals("北京市朝阳区", text(account, R.id.activity_account_address));
        assertEquals("200120", text(account, R.id.activity_account_zip_code));
        Map<String, String> user = user(phone);
        assertEquals("1", user.get("sex"));
        assertEquals("北京市朝阳区", user.get("address"));
        assertEquals("200120", user.get("youbian"));
    }

    @Test
    public void creditCardApplicationChecksIdAndAddressAndIsStored() {
        String mobile = register("pw", "经销商");
        MainActivity main = startApp();
        login(main, mobile, "pw");
        click(main, R.id.fragment_center_creditcard_btn);
        CreditcardActivity card = open(main, CreditcardActivity.class);
        // The bank list comes from the server, and the adapter is set only when the reply arrives.
        final Spinner spinner = (Spinner) card.findViewById(R.id.activity_creditcard_spinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null;
            }
        });
        SpinnerAdapter banks = spinner.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < banks.getCount(); i++) {
            shown.add((String) banks.getItem(i));
        }
        // The spinner lists server.banks in the same order.
        assertEquals(server.banks, shown);
        spinner.setSelection(1);
        idle();

        type(card, R.id.activity_creditcard_name, "王五");
        // The ID check runs first: this value is refused and the field cleared. The same number
        // with X as its last character passes, and the next failure is the empty address.
        type(card, R.id.activity_creditcard_idcard, "110105194912310021");
        click(card, R.id.activity_creditcard_submit);
        assertEquals("您输入的身份证信息不合法，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(card, R.id.activity_creditcard_idcard));
        type(card, R.id.activity_creditcard_idcard, "11010519491231002X");
        click(card, R.id.activity_creditcard_submit);
        // Both of these checks run in the app, so their toasts are already shown when the click
        // returns.
        assertEquals("地址不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());

        type(card, R.id.activity_creditcard_address, "杭州");
        type(card, R.id.activity_creditcard_phone, mobile);
        click(card, R.id.activity_creditcard_validate_btn);
        waitForToast("验证码已发送!");
        type(card, R.id.activity_creditcard_validate_code, server.lastCode(mobile));
        click(card, R.id.activity_creditcard_submit);
        waitForFinish(card);
        returned(card);
        assertEquals("信用卡申请提交成功，请等待工作人员与您联系！", ShadowToast.getTextOfLatestToast());
        // The server's tables are changed by its own threads, so they are read under its lock; the
        // last card row is the one just submitted.
        synchronized (server) {
            Map<String, String> row = server.cards.get(server.cards.size() - 1);
            assertEquals(user(mobile).get("id"), row.get("uid"));
            // The stored bank matches spinner position 1, and the typed address goes to the city
            // column.
            assertEquals(server.banks.get(1), row.get("bankname"));
            assertEquals("11010519491231002X", row.get("card"));
            assertEquals("杭州", row.get("city"));
        }
    }

    @Test
    public void feedbackShowsResultPageAndIsStored() {
        String mobile = register("pw", "车主");
        MainActivity main = startApp();
        login(main, mobile, "pw");
        click(main, R.id.fragment_center_feedback_btn);
        FeedbackActivity feedback = open(main, FeedbackActivity.class);
        // Empty content is refused by the app without a request.
        click(feedback, R.id.activity_feedback_btn);
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.activity_feedback_content, "希望增加夜间配送");
        click(feedback, R.id.activity_feedback_btn);
        // FeedbackActivity finishes and starts the result page itself, so that page is opened from
        // feedback.
        waitForFinish(feedback);
        FeedbackResultActivity result = open(feedback, FeedbackResultActivity.class);
        assertEquals("希望增加夜间配送", text(result, R.id.activity_feedbackresult_content));
        // The time is shown as four-digit year, month, day, then hours, minutes and seconds, each
        // two digits.
        assertTrue(text(result, R.id.activity_feedbackresult_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("感谢您的热心反馈，我们会在第一时间回复您！", text(result, R.id.activity_feedbackresult_text));
        synchronized (server) {
            // Feedback is stored in the server's notices table.
            Map<String, String> row = server.notices.get(server.notices.size() - 1);
            assertEquals(user(mobile).get("id"), row.get("uid"));
            assertEquals("希望增加夜间配送", row.get("content"));
        }
    }

    @Test
    public void customerServicePanelDialsAndCancels() {
        // The service panel needs no login.
        MainActivity main = startApp();
        click(main, R.id.activity_main_center);
        View panel = main.findViewById(R.id.fragment_center_bottom);
        assertEquals(View.GONE, panel.getVisibility());
        click(main, R.id.fragment_center_service_btn);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Dialing hides the panel and starts an ACTION_DIAL intent with the service number.
        click(main, R.id.layout_bottom_tow_camera);
        assertEquals(View.GONE, panel.getVisibility());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:00000000000"), dial.getData());
        click(main, R.id.fragment_center_service_btn);
        // Cancel hides the panel and starts nothing, so there is no next started intent.
        click(main, R.id.layout_bottom_tow_cancel);
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutGatedRowsAskToLogIn() {
        MainActivity main = startApp();
        click(main, R.id.activity_main_center);
        // Each of these five rows must be refused while logged out.
        int[] rows = {R.id.fragment_center_account_btn, R.id.fragment_center_address_btn,
                R.id.fragment_center_creditcard_btn, R.id.fragment_center_notice_btn, R.id.fragment_center_feedback_btn};
        for (int row : rows) {
            // The toast record is cleared before each row, so every assertion sees that row's own
            // toast and not one left over from the previous row.
            ShadowToast.reset();
            click(main, row);
            assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
            // No row starts an activity while logged out.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    /**
     * Pumps the looper until the activity finishes; waitFor fails the test after its ten-second
     * limit.
     */
    private static void waitForFinish(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Returns the first server user row with this mobile: the row itself, read under the server
     * lock. A missing user fails the test.
     */
    private static Map<String, String> user(String mobile) {
        synchronized (server) {
            for (Map<String, String> u : server.users) {
                if (mobile.equals(u.get("mobile"))) {
                    return u;
                }
            }
        }
        throw new AssertionError("no user " + mobile);
    }
}
