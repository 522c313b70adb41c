/*
 * Robolectric tests for the entry screens: choosing a shop, logging in, registering and resetting
 * a password with a mailed token. Each test starts activities itself, fills fields and clicks as a
 * user would, then checks the views, the dialog message, what QPrefs holds or the rows on the
 * server object. The seller id in QPrefs decides what login does, so most login tests set it
 * first; a test that leaves it unset sees the request to pick a shop.
 */
package net.solnora.app.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;

import net.solnora.app.buyer.activity.main.LoginBuyerActivity;
import net.solnora.app.buyer.activity.main.MainBuyerActivity;
import net.solnora.app.buyer.activity.main.RegisterActivity;
import net.solnora.app.buyer.activity.main.ReqTokenActivity;
import net.solnora.app.buyer.activity.main.ResetPassActivity;
import net.solnora.app.buyer.activity.main.TokoActivity;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.api.ApiInterface;
import net.solnora.app.buyer.tools.QPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 to 4: pick a shop, log in, register, reset a forgotten password. */
public class EntryTest extends StandInTest {

    /**
     * Lets a test preset the seller id before a screen starts, and read back what a screen stored.
     */
    private final QPrefs prefs = new QPrefs(RuntimeEnvironment.getApplication());

    /**
     * Starts a fresh login screen on each call, types both fields and clicks login; the caller
     * uses the returned activity to check whether it finished.
     */
    private LoginBuyerActivity login(String email, String password) {
        LoginBuyerActivity login = start(LoginBuyerActivity.class, new Intent());
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * Fills all five register fields in order, the last one being the repeated password, then
     * clicks register.
     */
    private static void register(RegisterActivity form, String name, String noHp, String email,
                                 String password, String again) {
        type(form, R.id.et_name, name);
        type(form, R.id.et_no_hp, noHp);
        type(form, R.id.et_email, email);
        type(form, R.id.et_password, password);
        type(form, R.id.et_password_re, again);
        click(form, R.id.btn_register);
    }

    @Test
    public void pickedShopBecomesTheLoginTitle() {
        LoginBuyerActivity login = start(LoginBuyerActivity.class, new Intent());
        click(login, R.id.btn_toko);
        TokoActivity shops = next(login, TokoActivity.class);
        // Clicks the second shop row, which is expected to be Warung Pak Budi with seller id 2,
        // and then hands the picker's result back to the login screen.
        list(shops, R.id.rv_items).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shops.isFinishing());
        returnResult(login, shops);

        assertEquals("Warung Pak Budi", text(login, R.id.tv_title));
        assertEquals("2", prefs.getSellerId());
        // The shop name must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Warung Pak Budi")));
    }

    @Test
    public void storedShopWithoutItsDataIsFetchedAtLogin() {
        // Only the id is stored, so the login screen has to load the shop's data itself and save
        // it.
        prefs.setSellerId("2");
        LoginBuyerActivity login = start(LoginBuyerActivity.class, new Intent());
        assertEquals("Warung Pak Budi", text(login, R.id.tv_title));
        assertEquals("Warung Pak Budi", prefs.getDataSeller().getTokoName());
    }

    @Test
    public void loginIsRefusedBeforeAnyRequest() {
        prefs.setSellerId("1");
        LoginBuyerActivity login = login("", PASSWORD);
        // The checks below need a field error and no showing dialog for an empty email or a
        // three-character password.
        assertEquals("Username tidak boleh kosong!", ((EditText) login.findViewById(R.id.input_email)).getError());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        login = login(EMAIL, "abc");
        assertEquals("Password tidak boleh kosong!", ((EditText) login.findViewById(R.id.input_password)).getError());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes QTools.isNetworkAvailable return false, which leads to the
        // no-connection dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        login(EMAIL, PASSWORD);
        assertEquals("Tidak ada koneksi internet.\nSilahkan coba lagi!", dialogMessage());
    }

    @Test
    public void loginWithoutAShopAsksToPickOne() {
        LoginBuyerActivity login = login(EMAIL, PASSWORD);
        // With no seller id, the dialog asks for a shop and the login screen stays open.
        assertTrue(dialogMessage().startsWith("Anda belum memilih lapak penjual!"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        prefs.setSellerId("1");
        LoginBuyerActivity login = login(EMAIL, "salah123");
        assertEquals("Email atau password salah!", dialogMessage());
        assertFalse(login.isFinishing());
        // A refused login stores no buyer, so the stored buyer id is still empty.
        assertEquals("", prefs.getDataBuyer().getId());
    }

    @Test
    public void loginOpensTheMainScreenAndKeepsTheUsernameWhenAsked() {
        prefs.setSellerId("1");
        LoginBuyerActivity login = start(LoginBuyerActivity.class, new Intent());
        type(login, R.id.input_email, EMAIL);
        type(login, R.id.input_password, PASSWORD);
        // Ticks the keep-username box before logging in; the last check in this test needs a new
        // login screen to open with the email already filled in.
        login.findViewById(R.id.cb_save_username).performClick();
        click(login, R.id.btn_login);

        assertTrue(login.isFinishing());
        assertEquals(MainBuyerActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Dewi Lestari", prefs.getDataBuyer().getFullName());
        // Builds the login call without sending it and checks that its URL has no password query
        // parameter, so the password is not sent in the query string.
        assertNull(ApiClient.getRetrofitInstance().create(ApiInterface.class)
                .buyerLogin(EMAIL, PASSWORD, "1.0", 1).request().url().queryParameter("password"));
        assertEquals(EMAIL, text(start(LoginBuyerActivity.class, new Intent()), R.id.input_email));
    }

    @Test
    public void passwordCanBeShownAndBackAsksBeforeLeaving() {
        LoginBuyerActivity login = start(LoginBuyerActivity.class, new Intent());
        // Ticking the show-password box switches the field to a transformation that shows the
        // characters.
        login.findViewById(R.id.cb_password).performClick();
        assertTrue(((EditText) login.findViewById(R.id.input_password)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);

        // Back is delivered through onKeyUp. The screen finishes only after the OK button of the
        // confirm dialog.
        login.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Klik Ya untuk keluar", dialogMessage());
        dialogButton(R.id.btn_ok);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksTheFieldsAndRefusesATakenEmail() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // A short name and phone number, an email with no dot after the @ and mismatched
        // passwords: each of the four checked fields gets an error, and one general dialog is
        // shown.
        register(register, "Ani", "0812", "ani@mail", "rahasia", "rahasib");
        assertEquals("Input parameter tidak valid!", dialogMessage());
        for (int id : new int[]{R.id.et_name, R.id.et_no_hp, R.id.et_email, R.id.et_password_re}) {
            assertTrue(((EditText) register.findViewById(id)).getError() != null);
        }

        register(register, "Ani Wijaya", "081311112222", EMAIL, "rahasia", "rahasia");
        assertEquals("Email sudah terdaftar!", dialogMessage());
        // A taken email leaves the buyers table with its one seeded row.
        assertEquals(1, server.table("buyers").size());
    }

    @Test
    public void registeredBuyerIsSentToLogin() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        register(register, "Ani Wijaya", "081311112222", "ani@mail.example", "rahasia12345", "rahasia12345");
        assertEquals("Pendaftaran berhasil. Silahkan login.", dialogMessage());
        dialogButton(R.id.btn_ok);
        assertTrue(register.isFinishing());
        next(register, LoginBuyerActivity.class);

        prefs.setSellerId("1");
        // The new account can log in right away once a seller is set.
        assertTrue(login("ani@mail.example", "rahasia12345").isFinishing());
    }

    @Test
    public void mailedTokenResetsThePassword() {
        ReqTokenActivity request = start(ReqTokenActivity.class, new Intent());
        type(request, R.id.et_email, "siapa@mail.example");
        click(request, R.id.btn_req);
        assertEquals("Email tidak terdaftar!", dialogMessage());

        type(request, R.id.et_email, EMAIL);
        click(request, R.id.btn_req);
        assertEquals("Token telah dikirim ke email Anda.", dialogMessage());
        dialogButton(R.id.btn_ok);
        ResetPassActivity reset = next(request, ResetPassActivity.class);

        type(reset, R.id.et_email, EMAIL);
        // Picks a token that surely differs from the one mailed, so the first reset is refused as
        // invalid.
        type(reset, R.id.et_token, "000000".equals(server.mailedToken(EMAIL)) ? "111111" : "000000");
        type(reset, R.id.et_password, "barubaru1234");
        type(reset, R.id.et_password_re, "barubaru1234");
        click(reset, R.id.btn_req);
        assertEquals("Token tidak valid!", dialogMessage());

        type(reset, R.id.et_token, server.mailedToken(EMAIL));
        click(reset, R.id.btn_req);
        assertEquals("Password berhasil diubah. Silahkan login.", dialogMessage());
        dialogButton(R.id.btn_ok);
        assertTrue(reset.isFinishing());

        prefs.setSellerId("1");
        // After the reset the old password no longer logs in, and the new one does.
        assertFalse(login(EMAIL, PASSWORD).isFinishing());
        assertTrue(login(EMAIL, "barubaru1234").isFinishing());
    }
}
