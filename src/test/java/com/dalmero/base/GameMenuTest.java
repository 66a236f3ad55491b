/*
 * Drives the floating control list: which action tags it offers before and after login, and the
 * phone, email and password dialogs its items open. Verification codes and mail links are read
 * from AccountServer by polling in code(), and each flow then checks toasts, Unity messages and
 * the list's tags. Two flows recreate the activity with a dialog open and check that the dialog
 * comes back while the old floating button's popup is gone.
 */
package com.dalmero.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.dalmero.base.account.ApiService;
import com.dalmero.base.view.FloatDragPopupWindow;
import com.dalmero.nativebridge.GameSdk;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.AccountServer;

/** The floating menu and the account dialogs it opens. */
public class GameMenuTest extends GameTest {

    /**
     * Polls until AccountServer has a code for the address that differs from old; with a null old,
     * any code is accepted. The one-element array lets the lambda keep the value it read.
     */
    private String code(String address, String old) throws InterruptedException {
        String[] code = new String[1];
        await("code for " + address, () -> (code[0] = AccountServer.lastCode(address)) != null && !code[0].equals(old));
        return code[0];
    }

    /** The link of the mail sent to the address, opened. */
    private void openMailLink(String email) throws Exception {
        // The address is URL-encoded so characters such as @ survive in the query; the code is the
        // latest one sent to that address.
        String link = ApiService.BASE_URL + "user/confirmEmail?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&code=" + code(email, null);
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("验证成功"));
        }
    }

    private void relogin(String user, String password) throws InterruptedException {
        // Logs out first so that the login dialog opens, then waits for Unity's success message.
        GameSdk.logout();
        login(user, password);
        unity("_GameRoot.OnLoginSuccess(");
    }

    private void bindPhone(String phone) throws InterruptedException {
        type("bindPhoneDialog", R.id.et_phone, phone);
        // Asks for a code, and code() waits for it to appear at the server before it is typed in.
        tap("bindPhoneDialog", R.id.tv_get_phone_verify_msg);
        type("bindPhoneDialog", R.id.et_phone_verify_msg, code(phone, null));
        tap("bindPhoneDialog", R.id.bt_phone_verify_confirm);
        toast("绑定手机成功");
        closed("bindPhoneDialog");
    }

    @Test
    public void theControlListMatchesTheLoginStateAndOpensEachItem() throws Exception {
        // the floating button, touched 30 px from its corner and dragged 100 px right, moves 100 px
        FloatDragPopupWindow button = GameController.getInstance().floatWindow;
        // The asserted offset is the pointer minus the 30 px grab point: 130 − 30 = 100 and 330 −
        // 30 = 300.
        button.getDragView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 330, 0));
        button.getDragView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 330, 0));
        assertEquals(List.of(100, 300), List.of(button.getOffsetX(), button.getOffsetY()));
        button.getDragView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 330, 0));
        // Logged out, the list offers only 2, 8 and 1.
        assertEquals(List.of(2, 8, 1), menuTags());
        // Each item is opened in turn; 2 opens a dialog that is closed again, while 8 and 1 only
        // show toasts.
        menu(2);
        tap("contactServiceDialog", R.id.iv_close);
        closed("contactServiceDialog");
        menu(8);
        toast("访问官网");
        menu(1);
        toast("正在重载游戏界面");

        registerAndLogin("secret1");
        // Logging in adds 4, 6 and 9 in front of the logged-out items and 3 after them, in this
        // order.
        assertEquals(List.of(4, 6, 9, 2, 8, 1, 3), menuTags());
        menu(4);
        tap("bindPhoneDialog", R.id.iv_close);
        closed("bindPhoneDialog");
        menu(6);
        tap("bindEmailDialog", R.id.iv_close);
        closed("bindEmailDialog");
        menu(9);
        tap("changePasswordDialog", R.id.iv_close);
        closed("changePasswordDialog");
        // Closing the account dialogs must not bring up the login dialog.
        assertFalse(showing("loginDialog"));
    }

    @Test
    public void phoneIsBoundShownChangedAndUnbound() throws Exception {
        registerAndLogin("secret1");
        menu(4);
        bindPhone("13900000011");
        // With a phone bound, item 5 appears; contains is used so the other items do not matter.
        assertTrue(menuTags().contains(5));

        // change number: the old one is verified and unbound, then the new one is bound
        menu(5);
        // a configuration change (night mode) re-creates the activity: the dialog comes back, the old button goes
        FloatDragPopupWindow button = GameController.getInstance().floatWindow;
        // recreate builds a new NordaZaActivity, so activity is read again; dialogs are then found
        // by tag in the new instance.
        controller.recreate();
        activity = controller.get();
        // The button taken before the recreate must no longer show its popup.
        assertFalse(button.isPopupShowing());
        assertEquals("已绑定手机：13900000011", text("showSafePhoneDialog", R.id.show_phone_number));
        tap("showSafePhoneDialog", R.id.show_phone_change_number);
        // A change first sends a code to the old number, and that code confirms the unbind.
        type("showSafePhoneDialog", R.id.et_unbind_phone_verify_msg, code("13900000011", null));
        tap("showSafePhoneDialog", R.id.bt_unbind_phone_verify_confirm);
        closed("showSafePhoneDialog");
        // Once the old number's dialog has closed, the new number goes through the usual bind
        // flow.
        bindPhone("13900000012");

        menu(5);
        // Unbinding takes two taps and then the same code check as a change.
        tap("showSafePhoneDialog", R.id.show_phone_unbind);
        tap("showSafePhoneDialog", R.id.unbind_phone_unbind);
        type("showSafePhoneDialog", R.id.et_unbind_phone_verify_msg, code("13900000012", null));
        tap("showSafePhoneDialog", R.id.bt_unbind_phone_verify_confirm);
        toast("解绑手机完成");
        closed("showSafePhoneDialog");
        // Without a phone, the list offers 4 again.
        assertTrue(menuTags().contains(4));
    }

    @Test
    public void emailIsBoundResetUsedToFindThePasswordAndUnbound() throws Exception {
        String user = registerAndLogin("secret1");
        // The address comes from the unique user name, so tests never share a mailbox.
        String email = user + "@mail.example";
        menu(6);
        type("bindEmailDialog", R.id.et_email, email);
        tap("bindEmailDialog", R.id.bt_change_email);
        // The confirm message shows only after the server has answered, so the test waits for that
        // view and not just for the dialog.
        await("mail sent", () -> showing("bindEmailDialog") && dialog("bindEmailDialog").getDialog()
                .findViewById(R.id.tv_confirm_message).isShown());
        assertEquals("验证邮件已发送到 " + email + "，请登录邮箱完成绑定", text("bindEmailDialog", R.id.tv_confirm_message));
        tap("bindEmailDialog", R.id.bt_confirm);
        closed("bindEmailDialog");
        // Opening the link confirms the address at the server; the test logs in again before it
        // looks for item 7.
        openMailLink(email);
        relogin(user, "secret1");
        assertTrue(menuTags().contains(7));

        // reset: the mail goes out again, the confirm email dialog says so
        menu(7);
        controller.recreate();
        activity = controller.get();
        assertEquals("已绑定邮箱：" + email, text("showSafeEmailDialog", R.id.show_email_address));
        tap("showSafeEmailDialog", R.id.bt_reset_email);
        // A reset sends a new mail and opens confirmEmailDialog; after that is confirmed, the list
        // offers 6 again until the new link is opened.
        tap("confirmEmailDialog", R.id.bt_confirm);
        closed("confirmEmailDialog");
        assertFalse(showing("loginDialog"));
        assertTrue(menuTags().contains(6));
        openMailLink(email);

        // the password is found again by the email
        GameSdk.logout();
        // Finding the password by email ends with the confirm dialog and then the login dialog
        // again.
        tap("loginDialog", R.id.tv_find_password);
        type("findPasswordDialog", R.id.et_email, email);
        tap("findPasswordDialog", R.id.bt_send_reset_email);
        tap("confirmEmailDialog", R.id.bt_confirm);
        shown("loginDialog");

        // This flow leaves the password unchanged, so secret1 still logs in.
        login(user, "secret1");
        unity("_GameRoot.OnLoginSuccess(");
        menu(7);
        // Unbinding the email needs no code, unlike unbinding the phone.
        tap("showSafeEmailDialog", R.id.bt_unbind_email);
        toast("解除邮箱绑定完成");
        closed("showSafeEmailDialog");
        assertTrue(menuTags().contains(6));
    }

    @Test
    public void passwordIsChangedAndFoundAgainByThePhone() throws Exception {
        String user = registerAndLogin("secret1");
        menu(9);
        type("changePasswordDialog", R.id.et_old_password, "wrong");
        type("changePasswordDialog", R.id.et_new_password, "secret2");
        // A wrong old password is refused with a toast and the dialog stays open, so the retry
        // below uses the same fields.
        tap("changePasswordDialog", R.id.bt_change_password);
        toast("原密码错误");
        type("changePasswordDialog", R.id.et_old_password, "secret1");
        tap("changePasswordDialog", R.id.bt_change_password);
        toast("密码修改成功，请牢记新密码");
        closed("changePasswordDialog");
        GameSdk.logout();
        // The old password now fails and the new one logs in.
        login(user, "secret1");
        toast("用户名或密码错误");
        login(user, "secret2");
        unity("_GameRoot.OnLoginSuccess(");

        menu(4);
        bindPhone("13900000021");
        GameSdk.logout();
        tap("loginDialog", R.id.tv_find_password);
        type("findPasswordDialog", R.id.et_phone, "13900000021");
        tap("findPasswordDialog", R.id.tv_get_phone_verify_msg);
        type("findPasswordDialog", R.id.et_phone_verify_msg, code("13900000021", null));
        tap("findPasswordDialog", R.id.bt_phone_verify_confirm);
        // Once the code is accepted, the dialog switches to its reset step; the reset button shows
        // only after the server has answered.
        await("reset step", () -> dialog("findPasswordDialog").getDialog().findViewById(R.id.bt_reset_password).isShown());
        type("findPasswordDialog", R.id.et_new_password, "secret3");
        type("findPasswordDialog", R.id.et_confirm_password, "secret3");
        tap("findPasswordDialog", R.id.bt_reset_password);
        toast("密码已重置，请用新密码登录");
        // After the reset the login dialog returns, and only the third password works.
        shown("loginDialog");
        login(user, "secret3");
        unity("_GameRoot.OnLoginSuccess(");
    }
}
