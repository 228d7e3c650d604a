package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import stubhost.Device;

/** Jobs H1-H13: start, hub picker, codes, search, opening a hub, the paid-hub gate. */
@RunWith(RobolectricTestRunner.class)
public class HubsTest {
    @Test
    public void launchShowsSplashThenPickerWithServiceHubs() throws Exception {
        Device device = new Device(false);
        assertTrue(device.launch() instanceof SplashHubs);
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));

        ArrayList<AppModel> hubs = (ArrayList<AppModel>) device.current().getIntent().getSerializableExtra(SplassScreen.APP_INFO);
        assertEquals(3, hubs.size());
        assertEquals("DEMO", hubs.get(0).AppCode);
        assertTrue(device.until(() -> device.screen().contains("Thư Viện Demo") && device.screen().contains("Khóa Học Cao Cấp"), 10000));
        assertEquals("vi", PreferenceManager.getDefaultSharedPreferences(device.app).getString("LANG", ""));
    }
}
