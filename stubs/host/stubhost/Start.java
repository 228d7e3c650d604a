/*
 * The start: runs the app as a user's device would, under Robolectric, against the backend
 * stand-in on this machine. `mvn -q -B test -Dtest=Start` (see README). It launches the launcher
 * activity, then each screen the app opens, printing each as it comes, and stops when nothing new
 * has happened for a few seconds.
 */
package stubhost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Device device = new Device(true);
        System.out.println("Backend stand-in at " + StubServer.url());
        device.launch();
        device.settle(5000, 120000);
        StubServer.stop();
    }
}
