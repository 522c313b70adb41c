package net.solnora.app.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.solnora.app.buyer.activity.main.LoginBuyerActivity;
import net.solnora.app.buyer.activity.main.MainBuyerActivity;
import net.solnora.app.buyer.api.ApiClient;
import net.solnora.app.buyer.tools.QPrefs;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiServer;

/**
 * Runs the app under Robolectric against the API stand-in, started once and reset to its seed
 * data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static final String EMAIL = "dewi@mail.example";
    protected static final String PASSWORD = "rahasia1";

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(0, Paths.get("stubs/server/seed.json"));
            System.setProperty(ApiClient.HOSTNAME_PROPERTY, server.url());
        }
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
        controllers.clear();
    }

    /**
     * Runs the main looper until the condition holds, no call to the API is open and the main looper
     * has nothing due. A reply's callback is posted to the main looper before OkHttp counts its call
     * finished, so the count is read first and the looper after it.
     */
    protected static void until(BooleanSupplier condition) {
        Dispatcher calls = ((OkHttpClient) ApiClient.getRetrofitInstance().callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (calls.runningCallsCount() + calls.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void settle() {
        until(() -> true);
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** The screen comes to the front again, as after the one it opened has closed. */
    protected static void comeBack(Activity activity) {
        controllers.get(activity).pause().resume();
        settle();
    }

    /** Swipes a row of the list to the left, through the list's own ItemTouchHelper callback. */
    protected static void swipeLeft(RecyclerView list, int position) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                ((ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
                settle();
                return;
            }
        }
        fail("the list has no swipe");
    }

    /** Opens the screen that the given one started last, as the phone would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the child's result back to the screen that started it, as the phone would. */
    protected static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The message of the app's latest one- or two-button dialog. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString();
    }

    protected static void dialogButton(int id) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        settle();
    }

    /** The rows that a list shows, laid out as on a screen. */
    protected static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Logs the seeded buyer in at the first shop through the login screen; the main screen opens. */
    protected static MainBuyerActivity loginToMain() {
        return loginToMain("1");
    }

    protected static MainBuyerActivity loginToMain(String sellerId) {
        new QPrefs(RuntimeEnvironment.getApplication()).setSellerId(sellerId);
        LoginBuyerActivity login = start(LoginBuyerActivity.class, new Intent());
        type(login, R.id.input_email, EMAIL);
        type(login, R.id.input_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
        return next(login, MainBuyerActivity.class);
    }
}
