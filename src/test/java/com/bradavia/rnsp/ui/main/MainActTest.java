/*
 * Drives sign-in and the main screen against the Stub server. signInAndStart performs a real
 * sign-in on LoginAct and builds MainAct from the intent it starts, and GoodsDetailTest uses it
 * too. Each test starts the stub first, then checks tabs, notices and notifications, the version
 * and initial-password prompts with the daily sign-in, password change, or the back key. Several
 * dialogs can be up at once, so dialogSaying picks one by the start of its message.
 */
package com.bradavia.rnsp.ui.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.rnsp.MyApplication;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.Stub;
import com.bradavia.rnsp.ui.changepass.ChangePassAct;
import com.bradavia.rnsp.ui.fragment.cart.CartFragment;
import com.bradavia.rnsp.ui.fragment.home.HomeFragment;
import com.bradavia.rnsp.ui.fragment.main.MainFragment;
import com.bradavia.rnsp.ui.fragment.rection.RectionFragment;
import com.bradavia.rnsp.ui.fragment.unified.UnifiedFragment;
import com.bradavia.rnsp.ui.login.LoginAct;
import com.bradavia.rnsp.ui.notice.Act_Notice;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    /** Signs in on the launcher as a user does and starts the main screen it opens. */
    public static MainAct signInAndStart(String password) throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("shop01");
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The toast count taken before the click lets the wait below also end when sign-in fails
        // with a toast, not only when a screen starts.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.tv_login).performClick();
        Stub.idle(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Sign-in is expected to open MainAct and finish the login screen.
        assertEquals(MainAct.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        MainAct main = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        // The cart badge becomes visible once the cart has loaded, which callers rely on.
        Stub.idle(() -> main.findViewById(R.id.tv_cartCount).getVisibility() == TextView.VISIBLE);
        return main;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard AlertDialog message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signInOpensMainWithTheServersCartAndRefusesEmptyFields() throws Exception {
        Stub.start();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("shop01");
        // Only the user name is filled, so a toast appears and no screen starts.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        MainAct main = signInAndStart("123456");
        // Badge and server both report 2 cart lines.
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_cartCount)).getText().toString());
        assertEquals(2, Stub.post("getShoppingCartInfo", Stub.auth()).getAsJsonArray("data").size());
    }

    @Test
    public void eachTabShowsItsFragmentAloneWithItsColourAndIcon() throws Exception {
        Stub.start();
        MainAct main = signInAndStart("123456");
        int[] tabs = {R.id.ll_home, R.id.ll_unified, R.id.ll_rection, R.id.ll_cart, R.id.ll_main};
        int[] texts = {R.id.tv_home, R.id.tv_unified, R.id.tv_rection, R.id.tv_cart, R.id.tv_main};
        int[] icons = {R.id.iv_home, R.id.iv_unified, R.id.iv_rection, R.id.iv_cart, R.id.iv_main};
        // Selected tabs use the yes icons and all others the no icons.
        int[] yes = {R.mipmap.main_home_yes, R.mipmap.main_unified_yes, R.mipmap.main_rection_yes, R.mipmap.main_cart_yes, R.mipmap.main_main_yes};
        int[] no = {R.mipmap.main_home_no, R.mipmap.main_unified_no, R.mipmap.main_rection_no, R.mipmap.main_cart_no, R.mipmap.main_main_no};
        List<Class<?>> fragments = Arrays.asList(HomeFragment.class, UnifiedFragment.class, RectionFragment.class, CartFragment.class, MainFragment.class);
        // Runs from the last tab back to the first; after each click exactly one fragment must be
        // visible, of that tab's class.
        for (int t = 4; t >= 0; t--) {
            main.findViewById(tabs[t]).performClick();
            Stub.idle(() -> true);
            List<android.support.v4.app.Fragment> visible = new java.util.ArrayList<>();
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    visible.add(f);
                    assertEquals(fragments.get(t), f.getClass());
                }
            }
            assertEquals(1, visible.size());
            if (t == 1) {
                android.support.v7.widget.RecyclerView rv = visible.get(0).getView().findViewById(R.id.rv_list);
                // Seven goods in the unified list; the first is the special-price goods with 3 in
                // the cart.
                Stub.idle(() -> rv.getAdapter().getItemCount() == 7 && rv.getChildCount() > 0);
                View first = rv.getChildAt(0);
                assertEquals("方便面 SD ¥16.0 x3", ((TextView) first.findViewById(R.id.tv_name)).getText() + " "
                        + ((TextView) first.findViewById(R.id.tv_promotion)).getText() + " " + ((TextView) first.findViewById(R.id.tv_price)).getText()
                        + " " + ((TextView) first.findViewById(R.id.tv_count)).getText());
            }
            // Only the selected tab has the theme colour and its yes icon.
            for (int i = 0; i < 5; i++) {
                assertEquals(main.getResources().getColor(i == t ? R.color.themeCorlor : R.color.gray_999),
                        ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
                assertEquals(i == t ? yes[i] : no[i], shadowOf(((ImageView) main.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void homeNoticeShowsOnceMarkedReadAndRealTimeNoticeOpensTheNoticeList() throws Exception {
        Stub.start();
        MainAct main = signInAndStart("123456");
        // The home notice appears after sign-in without a cancel button.
        Stub.idle(() -> dialogSaying("春节") != null);
        AlertDialog notice = dialogSaying("春节");
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        JsonObject user = Stub.server.user("shop01");
        // Showing the notice marks it read on the server, leaving an unread count of 1, which the
        // home fragment then shows.
        Stub.idle(() -> user.getAsJsonArray("readNotices").size() == 1);
        assertEquals(1, Stub.post("getCount", Stub.auth()).get("data").getAsInt());
        TextView count = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_msgCount);
        Stub.idle(() -> count.getText().toString().equals("未读消息: 1"));

        NotificationManager nm = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 comes from a real-time notice, and its content intent opens Act_Notice
        // listing two notices.
        assertEquals("新品到货", shadowOf(nm).getNotification(1).extras.getString("android.title"));
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Act_Notice.class.getName(), open.getComponent().getClassName());
        Act_Notice list = Robolectric.buildActivity(Act_Notice.class, open).setup().get();
        android.support.v7.widget.RecyclerView rv = list.findViewById(R.id.rv_list);
        Stub.idle(() -> rv.getAdapter().getItemCount() == 2);

        int shown = ShadowDialog.getShownDialogs().size();
        // A copy of the first notice with a new number and content is added to the server's
        // notices.
        JsonObject later = Stub.server.db.getAsJsonArray("notices").get(0).getAsJsonObject().deepCopy();
        later.addProperty("noticeNo", "N0003");
        later.addProperty("content", "盘点通知");
        Stub.server.db.getAsJsonArray("notices").add(later);
        // The time-tick broadcast makes the screen check notices again and show the new one in
        // exactly one more dialog.
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Stub.idle(() -> message(latestDialog()).equals("盘点通知"));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    private static AlertDialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && message(d).startsWith(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void sameVersionGoesStraightToTheInitialPasswordPromptAndSignInToast() throws Exception {
        Stub.start();
        MainAct main = signInAndStart("123456");
        // With the server's version matching, no update dialog appears; the initial-password
        // prompt and the sign-in toast show instead.
        Stub.idle(() -> dialogSaying("温馨提示") != null && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到成功"));
        assertNull(dialogSaying("修复已知问题"));
        // Confirming the prompt opens ChangePassAct.
        dialogSaying("温馨提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.idle(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ChangePassAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Stub.server.user("shop01").getAsJsonArray("signDates").size());
        // A second searchSignIn call adds no further sign-in date.
        Stub.post("searchSignIn", Stub.auth());
        assertEquals(1, Stub.server.user("shop01").getAsJsonArray("signDates").size());
    }

    @Test
    public void newerVersionAsksFirstAndItsCancelOrFailedDownloadShowsTheSignInAfter() throws Exception {
        Stub.start();
        // A higher server version brings up the update dialog first.
        Stub.server.db.getAsJsonObject("version").addProperty("version", "1.1");
        MainAct main = signInAndStart("123456");
        Stub.idle(() -> dialogSaying("修复已知问题") != null);
        // The pause and drain show the prompt is held back while the update dialog is open.
        Thread.sleep(300);
        Stub.idle(() -> true);
        assertNull(dialogSaying("温馨提示"));
        // Cancelling the update lets the prompt and the sign-in toast follow.
        dialogSaying("修复已知问题").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Stub.idle(() -> dialogSaying("温馨提示") != null);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到成功"));
    }

    @Test
    public void aFailedDownloadShowsTheSignInAfter() throws Exception {
        Stub.start();
        Stub.server.db.getAsJsonObject("version").addProperty("version", "1.1");
        // The stub does not serve this download address, so confirming the update fails.
        Stub.server.db.getAsJsonObject("version").addProperty("url", "download/none.apk");
        signInAndStart("123456");
        Stub.idle(() -> dialogSaying("修复已知问题") != null && Stub.server.user("shop01").getAsJsonArray("signDates").size() == 1);
        Thread.sleep(300);
        Stub.idle(() -> true);
        dialogSaying("修复已知问题").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the download-failure toast and the sign-in toast are expected.
        Stub.idle(() -> ShadowToast.showedToast("下载失败") && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到成功"));
    }

    @Test
    public void passwordChangeIsCheckedAndTheNewOneSignsIn() throws Exception {
        Stub.start();
        signInAndStart("123456");
        ChangePassAct change = Robolectric.buildActivity(ChangePassAct.class).setup().get();
        ((EditText) change.findViewById(R.id.et_oldPass)).setText("123456");
        ((EditText) change.findViewById(R.id.et_newPass)).setText("654321");
        ((EditText) change.findViewById(R.id.et_confirmPass)).setText("654320");
        // Mismatched new and confirm fields are refused with a toast.
        change.findViewById(R.id.tv_submit).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_confirmPass)).setText("654321");
        Stub.idle(() -> true);
        change.findViewById(R.id.tv_submit).performClick();
        Stub.idle(change::isFinishing);
        assertTrue(ShadowToast.showedToast("密码修改成功"));

        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("shop01");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        // The old password is now refused.
        Stub.idle(() -> ShadowToast.showedToast("用户名或密码错误"));
        // Clears recorded dialogs so the check below sees only those from the new sign-in.
        ShadowDialog.reset();
        signInAndStart("654321");
        Thread.sleep(300);
        Stub.idle(() -> true);
        // After signing in with a changed password, the initial-password prompt no longer appears.
        assertNull(dialogSaying("温馨提示"));
    }

    @Test
    public void backOnceHintsAndTwiceWithinThreeSecondsEndsTheApp() throws Exception {
        Stub.start();
        MainAct main = signInAndStart("123456");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a hint.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // Throwing from checkExit turns System.exit into an exception carrying the status, so the
        // test JVM keeps running; checkPermission allows everything else, including putting the
        // previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if the second press does not call System.exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity is already finishing by the time exit is called.
        assertTrue(main.isFinishing());
    }
}
