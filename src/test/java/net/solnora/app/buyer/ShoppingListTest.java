package net.solnora.app.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import net.solnora.app.buyer.activity.group.AddGroupBuyerActivity;
import net.solnora.app.buyer.activity.item.AddItemFromListBuyerActivity;
import net.solnora.app.buyer.activity.item.AddItemFromManualBuyerActivity;
import net.solnora.app.buyer.activity.item.AddItemMainBuyerActivity;
import net.solnora.app.buyer.activity.item.StatusActivity;
import net.solnora.app.buyer.activity.item.StatusOrderActivity;
import net.solnora.app.buyer.activity.item.UploadPembayaranActivity;
import net.solnora.app.buyer.activity.main.ItemBuyerActivity;
import net.solnora.app.buyer.activity.main.MainBuyerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 13 and 16: the shopping lists, their items, prices, order and delivery. */
public class ShoppingListTest extends StandInTest {

    /**
     * Sets the status on the group row that server.row returns. A screen opened or resumed
     * afterwards loads the new status.
     */
    private static void setStatus(String groupId, int status) {
        server.row("groups", groupId).addProperty("status", status);
    }

    /**
     * Returns the server's items of one group in table order. The tests read an added item at
     * index 2, after the group's two seeded items.
     */
    private static List<JsonObject> items(String groupId) {
        return server.table("items").stream().filter(i -> i.get("group_id").getAsString().equals(groupId))
                .collect(Collectors.toList());
    }

    /**
     * Opens a group by tapping its row on the main screen, so the row's own click listener builds
     * the intent.
     */
    private static ItemBuyerActivity openGroup(MainBuyerActivity main, int position) {
        list(main, R.id.rv_items).findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(main, ItemBuyerActivity.class);
    }

    /** The seeded list put back in the cart (status 0), opened from the main screen. */
    private static ItemBuyerActivity openCart() {
        // Status 0 is the cart, the only status in the table below whose screen shows the add
        // button.
        setStatus("1", 0);
        return openGroup(loginToMain(), 0);
    }

    /**
     * At status 0, the add button opens the stock screen.
     */
    private static AddItemMainBuyerActivity openStock(ItemBuyerActivity items) {
        click(items, R.id.btn_add);
        return next(items, AddItemMainBuyerActivity.class);
    }

    /**
     * Starts the list screen directly with a group_id extra, skipping login. This lets a group be
     * reopened after each status change.
     */
    private static ItemBuyerActivity openGroup(String groupId) {
        return start(ItemBuyerActivity.class, new Intent().putExtra("group_id", groupId));
    }

    /** Opens the seeded list at the given status and sends its status screen's cancel option. */
    private static void cancelFrom(int status, Class<? extends Activity> screen) {
        // The status picks which screen the update button opens: StatusActivity at 0,
        // StatusOrderActivity at 2.
        setStatus("1", status);
        ItemBuyerActivity items = openGroup("1");
        click(items, R.id.btn_update);
        Activity cancel = next(items, screen);
        // The cancel option is chosen before the update button sends it. The server then holds
        // status 6.
        click(cancel, R.id.rb_cancel);
        click(cancel, R.id.btn_update);
        assertEquals(6, server.row("groups", "1").get("status").getAsInt());
    }

    @Test
    public void mainScreenListsTheGroupsAtTheShop() {
        MainBuyerActivity main = loginToMain();
        RecyclerView groups = list(main, R.id.rv_items);
        // Shop 1 has three seeded groups, in server order.
        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals("Belanja bulanan", rowText(groups, 0, R.id.tv_name));
        // The cart summary joins the group's item names with ", ".
        assertEquals("Beras 5kg, Gula Pasir 1kg", rowText(groups, 0, R.id.tv_cart));
        assertEquals("Rp 100.000,00", rowText(groups, 0, R.id.tv_total_price));
        // Row 0 is group 1 at status 2. Rows 1 and 2 are groups 2 and 3, sent and received.
        assertEquals("konfirmasi Pembeli", rowText(groups, 0, R.id.tv_status));
        assertEquals("dikirim", rowText(groups, 1, R.id.tv_status));
        assertEquals("diterima", rowText(groups, 2, R.id.tv_status));
        assertFalse(shown(main, R.id.ll_empty));
    }

    @Test
    public void shopWithNoGroupsShowsTheEmptyView() {
        // Seller 2 has no groups, so only the empty view shows.
        MainBuyerActivity main = loginToMain("2");
        assertTrue(shown(main, R.id.ll_empty));
        assertFalse(shown(main, R.id.rv_items));
    }

    @Test
    public void newListIsAddedAndAppearsOnTheMainScreen() {
        MainBuyerActivity main = loginToMain();
        click(main, R.id.fb_new);
        AddGroupBuyerActivity add = next(main, AddGroupBuyerActivity.class);
        // The name field starts filled with a 16- or 17-digit number.
        assertTrue(text(add, R.id.et_name).matches("\\d{16,17}"));

        // A name of only spaces counts as empty. A toast appears and the screen stays open.
        type(add, R.id.et_name, "  ");
        click(add, R.id.btn_ok);
        assertEquals("Nama item tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        type(add, R.id.et_name, "Belanja arisan");
        type(add, R.id.et_note, "antar sore");
        click(add, R.id.btn_ok);
        assertTrue(add.isFinishing());
        // The result goes back first, then the main screen resumes and reloads. The new list is
        // last, at index 3, in the cart state "keranjang".
        returnResult(main, add);
        comeBack(main);

        RecyclerView groups = list(main, R.id.rv_items);
        assertEquals(4, groups.getAdapter().getItemCount());
        assertEquals("Belanja arisan", rowText(groups, 3, R.id.tv_name));
        assertEquals("keranjang", rowText(groups, 3, R.id.tv_status));
        assertEquals("antar sore", rowText(groups, 3, R.id.tv_note_buyer));
    }

    @Test
    public void swipeDeletesByTheGroupsStatus() throws Exception {
        // Group 2 gets status 6, the status a cancel leaves.
        setStatus("2", 6);
        MainBuyerActivity main = loginToMain();

        // Row 0 is group 1 at status 2. Its delete is refused with a dialog, and nothing leaves
        // the screen or the server.
        swipeLeft(list(main, R.id.rv_items), 0);
        assertTrue(dialogMessage().startsWith("Anda tidak dapat menghapus daftar transaksi"));
        assertEquals(3, list(main, R.id.rv_items).getAdapter().getItemCount());
        assertNotNull(server.row("groups", "1"));
        dialogButton(R.id.btn_ok);

        // Row 2 is swiped before row 1, so position 1 still points at the same group after the
        // first removal. Both leave the screen, but their server rows stay.
        swipeLeft(list(main, R.id.rv_items), 2);
        swipeLeft(list(main, R.id.rv_items), 1);
        RecyclerView groups = list(main, R.id.rv_items);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("Belanja bulanan", rowText(groups, 0, R.id.tv_name));
        assertNotNull(server.row("groups", "2"));
        assertNotNull(server.row("groups", "3"));

        // In the cart state, a swipe deletes the group and all its items on the server.
        setStatus("1", 0);
        comeBack(main);
        swipeLeft(list(main, R.id.rv_items), 0);
        assertEquals(0, list(main, R.id.rv_items).getAdapter().getItemCount());
        assertNull(server.row("groups", "1"));
        assertTrue(items("1").isEmpty());

        // A list already deleted elsewhere: the delete fails and the rows below move up one.
        server.reset();
        setStatus("1", 0);
        // The resume reloads the three seeded groups before the server row is removed, so row 0
        // still shows group 1.
        comeBack(main);
        server.table("groups").remove(server.row("groups", "1"));
        swipeLeft(list(main, R.id.rv_items), 0);
        assertEquals("Daftar belanja tidak ditemukan!", ShadowToast.getTextOfLatestToast());
        // After the failed delete, row 0 opens group 2, showing that the rows moved up.
        list(main, R.id.rv_items).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("group_id"));
    }

    @Test
    public void openedListShowsItsItemsTotalAndTheStatusActions() {
        ItemBuyerActivity items = openGroup(loginToMain(), 0);
        RecyclerView rows = list(items, R.id.rv_items);
        // Group 1 has two items. Row 1 costs 30.000, so row 0 accounts for the other 70.000 of the
        // 100.000 total.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Gula Pasir 1kg", rowText(rows, 1, R.id.tv_name));
        assertEquals("Rp 30.000,00", rowText(rows, 1, R.id.tv_total_price));
        assertEquals("yang putih", rowText(rows, 1, R.id.tv_note_buyer));
        assertEquals("Rp 100.000,00", text(items, R.id.tv_total_price));
        // The screen title is the group's name.
        assertEquals("Belanja bulanan", items.getTitle().toString());

        String[][] expected = {
                // status, status text, update button (or null when hidden), add button (or null)
                {"0", "Item dalam keranjang belanja.", "MINTA HARGA\nKE PENJUAL", "TAMBAH\nITEM"},
                {"1", "Menunggu harga dari penjual.", null, null},
                {"2", "Menunggu Konfirmasi Pembeli.", "ORDER", null},
                {"3", "Menunggu konfirmasi penjual.", "KIRIM BUKTI PEMBAYARAN", null},
                {"5", "Dikirim oleh penjual.", "Terima Barang", null},
        };
        // Each status gets a freshly started screen, so its texts and buttons come from that
        // status alone. Status 1 hides both buttons.
        for (String[] row : expected) {
            setStatus("1", Integer.parseInt(row[0]));
            Activity screen = openGroup("1");
            assertEquals(row[1], text(screen, R.id.tv_status));
            assertEquals(row[2] != null, shown(screen, R.id.btn_update));
            assertEquals(row[3] != null, shown(screen, R.id.btn_add));
            if (row[2] != null) {
                assertEquals(row[2], text(screen, R.id.btn_update));
            }
            if (row[3] != null) {
                assertEquals(row[3], text(screen, R.id.btn_add));
            }
        }

        // At status 4, once a payment row exists for group 1, the add button switches to viewing
        // the proof. The update button keeps its upload text.
        setStatus("1", 4);
        JsonObject payment = new JsonObject();
        payment.addProperty("group_id", "1");
        payment.addProperty("file_path", "uploads/payment/bukti.jpg");
        server.table("payments").add(payment);
        Activity paid = openGroup("1");
        assertEquals("KIRIM BUKTI PEMBAYARAN", text(paid, R.id.btn_update));
        assertEquals("LIHAT BUKTI PEMBAYARAN", text(paid, R.id.btn_add));
        assertTrue(shown(paid, R.id.btn_add));

        // The screen is opened at status 2, then the server moves the group to 3 while the screen
        // is behind. Resuming reloads it, so update now opens the upload screen rather than the
        // order screen.
        setStatus("1", 2);
        ItemBuyerActivity ordered = openGroup("1");
        setStatus("1", 3);
        comeBack(ordered);
        click(ordered, R.id.btn_update);
        next(ordered, UploadPembayaranActivity.class);
    }

    @Test
    public void itemFromTheStockIsAddedWithQuantityAndNote() {
        ItemBuyerActivity items = openCart();
        AddItemMainBuyerActivity stock = openStock(items);
        RecyclerView rows = list(stock, R.id.rv_home_promo);
        // The stock list holds four entries before any filter.
        assertEquals(4, rows.getAdapter().getItemCount());

        // The filter result arrives later, so until waits for the count: "p" leaves two rows, "pa"
        // leaves one.
        type(stock, R.id.et_filter, "p");
        until(() -> rows.getAdapter().getItemCount() == 2);
        type(stock, R.id.et_filter, "pa");
        until(() -> rows.getAdapter().getItemCount() == 1);
        // Measures and lays out the list again so the filtered row's view holder exists before it
        // is read.
        list(stock, R.id.rv_home_promo);
        assertEquals("gula pasir 1kg", rowText(rows, 0, R.id.tv_stock));
        // The stock row shows a lower-case name and a bare price. The form below shows the proper
        // name and "Rp 15.000,00".
        assertEquals("15.000", rowText(rows, 0, R.id.tv_price));

        // Tapping the row closes the stock screen and opens the add form for that entry.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(stock.isFinishing());
        AddItemFromListBuyerActivity add = next(stock, AddItemFromListBuyerActivity.class);
        assertEquals("Gula Pasir 1kg", text(add, R.id.et_name));
        assertEquals("Rp 15.000,00", text(add, R.id.et_price));
        // A lone "." is rejected as a quantity, while the decimal "1.5" is accepted.
        type(add, R.id.et_qty, ".");
        click(add, R.id.btn_ok);
        assertEquals("Jumlah item tidak valid!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        type(add, R.id.et_qty, "1.5");
        type(add, R.id.et_note, "yang kecil");
        click(add, R.id.btn_ok);
        assertTrue(add.isFinishing());

        // The new item is group 1's third row on the server.
        JsonObject added = items("1").get(2);
        assertEquals("Gula Pasir 1kg", added.get("name").getAsString());
        assertEquals(1.5, added.get("qty").getAsDouble(), 0);
        assertEquals(15000, added.get("price").getAsDouble(), 0);
        assertEquals("yang kecil", added.get("buyer_note").getAsString());
        comeBack(items);
        RecyclerView itemRows = list(items, R.id.rv_items);
        assertEquals(3, itemRows.getAdapter().getItemCount());
        // The quantity shows with a comma as the decimal mark: 1.5 becomes "1,5".
        assertEquals("Jumlah: 1,5", rowText(itemRows, 2, R.id.tv_qty));
        // The total is 1.5 × 15.000 = 22.500 plus the earlier 100.000, which gives 122.500.
        assertEquals("Rp 122.500,00", text(items, R.id.tv_total_price));
    }

    @Test
    public void stockScreenWithoutInternetOffersAReload() {
        ItemBuyerActivity items = openCart();
        ConnectivityManager cm = (ConnectivityManager) items.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored before the reload.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the stock screen shows its no-internet panel instead of the main
        // one.
        shadowOf(cm).setActiveNetworkInfo(null);
        AddItemMainBuyerActivity stock = openStock(items);
        assertTrue(shown(stock, R.id.ll_no_internet));
        assertFalse(shown(stock, R.id.ll_main));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, the reload shows the main panel and all four entries.
        click(stock, R.id.btn_reload);
        assertFalse(shown(stock, R.id.ll_no_internet));
        assertTrue(shown(stock, R.id.ll_main));
        assertEquals(4, list(stock, R.id.rv_home_promo).getAdapter().getItemCount());
    }

    @Test
    public void filterThatMatchesNothingOffersToAddByHand() {
        ItemBuyerActivity items = openCart();
        AddItemMainBuyerActivity stock = openStock(items);
        RecyclerView rows = list(stock, R.id.rv_home_promo);
        assertFalse(shown(stock, R.id.ll_manual));
        // The filter is typed one letter at a time, settling after each, as a keyboard would.
        for (String typed : new String[]{"s", "sa", "sab", "sabu", "sabun"}) {
            type(stock, R.id.et_filter, typed);
            settle();
        }
        // "sabun" matches no entry. Once the list is empty, the manual panel replaces the title.
        until(() -> rows.getAdapter().getItemCount() == 0);
        assertTrue(shown(stock, R.id.ll_manual));
        assertFalse(shown(stock, R.id.ll_title));

        // The manual add button closes the stock screen and carries the filter text into the
        // form's name.
        click(stock, R.id.btn_add);
        assertTrue(stock.isFinishing());
        AddItemFromManualBuyerActivity add = next(stock, AddItemFromManualBuyerActivity.class);
        assertEquals("sabun", text(add, R.id.et_name));
        type(add, R.id.et_name, "Sabun cuci");
        click(add, R.id.btn_ok);
        assertTrue(add.isFinishing());

        JsonObject added = items("1").get(2);
        assertEquals("Sabun cuci", added.get("name").getAsString());
        // An item added by hand gets quantity 1 and price 0.
        assertEquals(1, added.get("qty").getAsDouble(), 0);
        assertEquals(0, added.get("price").getAsDouble(), 0);
    }

    @Test
    public void swipedItemIsDeleted() throws Exception {
        ItemBuyerActivity items = openGroup(loginToMain(), 0);
        // Swiping row 0 deletes the first seeded item. Gula Pasir is left and the total drops to
        // its 30.000.
        swipeLeft(list(items, R.id.rv_items), 0);
        assertEquals(1, items("1").size());
        assertEquals("Gula Pasir 1kg", items("1").get(0).get("name").getAsString());
        RecyclerView rows = list(items, R.id.rv_items);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Rp 30.000,00", text(items, R.id.tv_total_price));
    }

    @Test
    public void askingForPricesMovesTheGroupFromCartToRequest() {
        ItemBuyerActivity items = openCart();
        // In the cart state, update opens StatusActivity with a "Minta harga" option.
        click(items, R.id.btn_update);
        StatusActivity status = next(items, StatusActivity.class);
        assertEquals("Belanja bulanan", text(status, R.id.et_name));
        assertEquals("Minta harga", text(status, R.id.rb_process));
        type(status, R.id.et_buyer_note, "tolong cepat");
        click(status, R.id.btn_update);
        assertTrue(status.isFinishing());
        // Once its result comes back, the list screen finishes.
        returnResult(items, status);
        assertTrue(items.isFinishing());

        JsonObject group = server.row("groups", "1");
        // Asking for prices moves the group from 0 to 1 and stores the typed note.
        assertEquals(1, group.get("status").getAsInt());
        assertEquals("tolong cepat", group.get("buyer_note").getAsString());

        // The same group is then put back at 0 and cancelled from there.
        cancelFrom(0, StatusActivity.class);
    }

    @Test
    public void orderSendsTheChosenAddress() {
        ItemBuyerActivity items = openGroup(loginToMain(), 0);
        // Group 1 at its seeded status 2 opens the order screen, whose spinner lists two
        // addresses.
        click(items, R.id.btn_update);
        StatusOrderActivity order = next(items, StatusOrderActivity.class);
        Spinner spinner = order.findViewById(R.id.spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        // Choosing the second address copies its name, phone and address into the group's contact
        // fields.
        spinner.setSelection(1);
        settle();
        click(order, R.id.btn_update);
        assertTrue(order.isFinishing());
        returnResult(items, order);
        assertTrue(items.isFinishing());

        JsonObject group = server.row("groups", "1");
        // Ordering moves the group from 2 to 3.
        assertEquals(3, group.get("status").getAsInt());
        assertEquals("Dewi Lestari", group.get("contact_name").getAsString());
        assertEquals("081298765432", group.get("contact_no_hp").getAsString());
        assertEquals("Jl. Kenanga 5, Bandung", group.get("contact_address").getAsString());

        // Cancelling from status 2 goes through the order screen.
        cancelFrom(2, StatusOrderActivity.class);
    }

    @Test
    public void receivingTheGoodsMarksTheGroupDelivered() {
        // Row 1 is group 2 at status 5, whose update button receives the goods.
        ItemBuyerActivity items = openGroup(loginToMain(), 1);
        assertEquals("Terima Barang", text(items, R.id.btn_update));
        click(items, R.id.btn_update);
        StatusActivity status = next(items, StatusActivity.class);
        // The process option is hidden here, so the update button sends the receipt and group 2
        // moves to status 8.
        assertFalse(shown(status, R.id.rb_process));
        click(status, R.id.btn_update);
        assertTrue(status.isFinishing());
        assertEquals(8, server.row("groups", "2").get("status").getAsInt());
    }
}
