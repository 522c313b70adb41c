/*
 * Robolectric tests that drive the buyer's account screens as a user would, starting from a
 * logged-in main screen. They check both the views and the rows in the server object's tables.
 * Each test reaches the account menu through the options menu, then follows one path: transactions
 * filtered by month and year, adding an address, editing one, or deleting one. The form tests
 * click the same button several times and pause with later between the clicks.
 */
package net.solnora.app.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import net.solnora.app.buyer.activity.account.AccountActivity;
import net.solnora.app.buyer.activity.account.TrxListActivity;
import net.solnora.app.buyer.activity.address.AddressListActivity;
import net.solnora.app.buyer.activity.address.AddressListNewActivity;
import net.solnora.app.buyer.activity.address.AddressListRemActivity;
import net.solnora.app.buyer.activity.address.AddressListUpdateActivity;
import net.solnora.app.buyer.activity.main.MainBuyerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 17 to 19: the account menu, the transactions by month and the address book. */
public class AccountScreensTest extends StandInTest {

    /**
     * The menu is created before action_menu is selected, so the selection runs against a built
     * menu; the test then expects an AccountActivity as the next activity started.
     */
    private static AccountActivity openAccount(MainBuyerActivity main) {
        main.onCreateOptionsMenu(new RoboMenu(main));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        return next(main, AccountActivity.class);
    }

    /**
     * Chains the whole path from login through the account menu to the address book.
     */
    private static AddressListActivity openAddresses() {
        AccountActivity account = openAccount(loginToMain());
        click(account, R.id.btn_address);
        return next(account, AddressListActivity.class);
    }

    /** Picks the item with this title from the pop-up menu on screen. */
    private static void pick(String title) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A popup's content is either the ListView itself or a container that holds it as its
        // first child, and both layouts are handled.
        ListView menu = content instanceof ListView ? (ListView) content
                : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                // Items are matched by toString, so the title must equal the adapter's text
                // exactly; settle runs after the click, before the caller asserts.
                menu.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /** Lets time pass, so that a button that ignores quick repeats takes the next click. */
    private static void later() {
        // Two seconds is more than the one-second interval that OnSingleClickListener enforces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void transactionsAreListedByMonthAndYear() throws Exception {
        MainBuyerActivity main = loginToMain();
        swipeLeft(list(main, R.id.rv_items), 2);
        // Copies group 1 under a new id and name, stamped with the current time, so the current
        // month has a group to show; deepCopy leaves the seeded row unchanged.
        JsonObject recent = server.row("groups", "1").deepCopy();
        recent.addProperty("group_id", "50");
        recent.addProperty("name", "Belanja minggu ini");
        recent.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.table("groups").add(recent);

        AccountActivity account = openAccount(main);
        click(account, R.id.btn_trx);
        TrxListActivity trx = next(account, TrxListActivity.class);
        // The month is compared by name, so today's month number becomes a 0-based index: month 03
        // gives index 2, "Maret".
        String[] months = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
                "September", "Oktober", "November", "Desember"};
        assertEquals(months[Integer.parseInt(new SimpleDateFormat("MM").format(new Date())) - 1],
                text(trx, R.id.tv_month));
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), text(trx, R.id.tv_year));
        RecyclerView rows = list(trx, R.id.rv_items);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Belanja minggu ini", rowText(rows, 0, R.id.tv_name));

        trx.findViewById(R.id.ll_year).performClick();
        pick("2024");
        assertEquals("2024", text(trx, R.id.tv_year));
        trx.findViewById(R.id.ll_month).performClick();
        pick("Maret");
        assertEquals("Maret", text(trx, R.id.tv_month));
        // The list view is looked up again after the two picks rather than reusing the earlier
        // reference.
        rows = list(trx, R.id.rv_items);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Arisan RT", rowText(rows, 0, R.id.tv_name));
        assertEquals("diterima", rowText(rows, 0, R.id.tv_status));
    }

    @Test
    public void newAddressNeedsEveryFieldAndIsListed() {
        AddressListActivity addresses = openAddresses();
        assertEquals("Rumah", rowText(list(addresses, R.id.rv_items), 0, R.id.tv_name));
        addresses.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AddressListNewActivity form = next(addresses, AddressListNewActivity.class);

        // Each step clicks save with this field still empty, expects that field's message, closes
        // the dialog and then fills the field, so the messages must come in this order. The view
        // id is found by the name in the first column.
        String[][] steps = {
                {"et_name", "Kantor", "Nama Alamat tidak boleh kosong!"},
                {"et_contact_name", "Dewi", "Nama penerima tidak boleh kosong!"},
                {"et_contact_no_hp", "0811", "Nomor hp penerima tidak boleh kosong!"},
                {"et_contact_address", "Jl. Asia Afrika 1", "Alamat penerima tidak boleh kosong!"},
        };
        for (String[] step : steps) {
            click(form, R.id.btn_new);
            assertEquals(step[2], dialogMessage());
            dialogButton(R.id.btn_ok);
            type(form, form.getResources().getIdentifier(step[0], "id", form.getPackageName()), step[1]);
            // Without this pause, the next click on btn_new would fall inside the repeat interval
            // and be ignored.
            later();
        }
        // Only the seeded address is in the table, so none of the refused attempts reached the
        // server.
        assertEquals(1, server.table("addresses").size());
        click(form, R.id.btn_new);
        assertEquals("Alamat berhasil disimpan.", dialogMessage());
        dialogButton(R.id.btn_ok);
        assertTrue(form.isFinishing());

        // After the user comes back, the new address is expected as the second row.
        comeBack(addresses);
        RecyclerView rows = list(addresses, R.id.rv_items);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Kantor", rowText(rows, 1, R.id.tv_name));
        assertEquals("Jl. Asia Afrika 1", rowText(rows, 1, R.id.tv_contact_address));
    }

    @Test
    public void addressIsEditedWithItsValuesFilledIn() {
        AddressListActivity addresses = openAddresses();
        list(addresses, R.id.rv_items).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.btn_edit).performClick();
        AddressListUpdateActivity form = next(addresses, AddressListUpdateActivity.class);
        assertEquals("Rumah", text(form, R.id.et_name));
        assertEquals("Jl. Kenanga 5, Bandung", text(form, R.id.et_contact_address));

        // A single space counts as empty, so the contact name is refused.
        type(form, R.id.et_contact_name, " ");
        click(form, R.id.btn_update);
        assertEquals("Nama penerima tidak boleh kosong!", dialogMessage());
        dialogButton(R.id.btn_ok);
        later();

        type(form, R.id.et_contact_name, "Bu Dewi");
        click(form, R.id.btn_update);
        assertEquals("Alamat berhasil diubah.", dialogMessage());
        dialogButton(R.id.btn_ok);
        assertTrue(form.isFinishing());
        // Row 1 is the edited address; after the update the test also expects is_default on that
        // row to be 1.
        JsonObject address = server.row("addresses", "1");
        assertEquals("Bu Dewi", address.get("contact_name").getAsString());
        assertEquals(1, address.get("is_default").getAsInt());
    }

    @Test
    public void deletedAddressLeavesTheEmptyText() {
        AddressListActivity addresses = openAddresses();
        // The empty text stays hidden while the seeded address is listed.
        assertFalse(shown(addresses, R.id.tv_empty));
        list(addresses, R.id.rv_items).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.btn_delete).performClick();
        Activity confirm = next(addresses, AddressListRemActivity.class);
        assertEquals("Apakah Anda ingin menghapus alamat dengan nama \"Rumah\"?", text(confirm, R.id.tv_info));
        click(confirm, R.id.btn_ok);
        assertTrue(confirm.isFinishing());
        // The server row is already gone once the confirmation is accepted, before the list is
        // shown again.
        assertNull(server.row("addresses", "1"));

        comeBack(addresses);
        assertTrue(shown(addresses, R.id.tv_empty));
        assertFalse(shown(addresses, R.id.rv_items));
    }
}
