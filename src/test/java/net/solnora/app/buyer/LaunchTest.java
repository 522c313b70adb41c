/*
 * Checks that the app's launch intent starts the login screen and that the screen's title shows.
 * It then checks that the shop button opens the shop list, whose first row is the seeded shop.
 */
package net.solnora.app.buyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import net.solnora.app.buyer.activity.main.LoginBuyerActivity;
import net.solnora.app.buyer.activity.main.TokoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends StandInTest {

    @Test
    public void launcherOpensLoginWhosePickButtonOpensTheShops() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage("net.solnora.app.buyer");
        // The intent resolves to whichever activity the manifest gives the launcher. That same
        // intent then starts the screen, as a tap on the launcher icon would.
        ResolveInfo info = pm.resolveActivity(launcher, 0);
        assertEquals(LoginBuyerActivity.class.getName(), info.activityInfo.name);

        LoginBuyerActivity login = start(LoginBuyerActivity.class, launcher);
        assertEquals("Kantong Belanja", text(login, R.id.tv_title));
        click(login, R.id.btn_toko);
        // next fails unless the click started TokoActivity. It then opens that screen so the shop
        // list can be read.
        TokoActivity shops = next(login, TokoActivity.class);
        assertEquals("Toko Sembako Siti", rowText(list(shops, R.id.rv_items), 0, R.id.tv_name));
    }
}
