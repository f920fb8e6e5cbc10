/*
 * Checks how the network flag stored by NetworkChangeReceiver follows the connection type and the
 * wifi-only preference. It also checks that the unified folder explorer refuses every remote
 * action while the flag is false, starts no other activity and leaves the files on the remote
 * untouched.
 */
package ch.ethz.idsc.unifiedcloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import ch.ethz.idsc.unifiedcloudstorage.receiver.NetworkChangeReceiver;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NetworkTest extends AppTestBase {

  @Test
  public void broadcastStoresWhetherNetworkIsAllowed() {
    start();
    network(ConnectivityManager.TYPE_WIFI);
    assertTrue(NetworkChangeReceiver.isNetworkAllowed(app));
    // Each change also shows a toast, network_available when the flag is true and no_network when
    // it is false.
    assertEquals(string(R.string.network_available), toast());

    network(ConnectivityManager.TYPE_MOBILE);
    assertFalse(NetworkChangeReceiver.isNetworkAllowed(app));
    assertEquals(string(R.string.no_network), toast());

    // The preference is written straight to the default shared preferences, and a new mobile
    // change is sent after it; from then on mobile counts as allowed.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(string(R.string.prefs_key_wifi_only), false).commit();
    network(ConnectivityManager.TYPE_MOBILE);
    assertTrue(NetworkChangeReceiver.isNetworkAllowed(app));

    // A type that is neither wifi nor mobile is refused even with wifi-only off.
    network(-1);
    assertFalse(NetworkChangeReceiver.isNetworkAllowed(app));
  }

  @Test
  public void explorerRefusesRemoteActionsWithoutNetwork() throws Exception {
    File[] roots = remotes("r1");
    MainActivity activity = start();
    // The folder is first listed over wifi, so one file is present to click on before the network
    // is cut.
    createUnifiedFolder(activity, "docs", 0);
    Files.write(new File(roots[0], "unifiedFolder_docs/a.txt").toPath(), new byte[10]);
    network(ConnectivityManager.TYPE_WIFI);
    openUnifiedFolder(activity);
    clickMenu(activity, R.id.reload);
    await(() -> list(activity, R.id.list).getCount() == 1);

    network(ConnectivityManager.TYPE_MOBILE);
    String refused = string(R.string.no_network);
    // Toasts are reset before each click, so every assertion sees that action's own refusal and
    // not one left over from the previous action.
    for (int id : new int[] {R.id.upload, R.id.new_dir, R.id.paste, R.id.reload}) {
      ShadowToast.reset();
      clickMenu(activity, id);
      assertEquals(refused, toast());
    }
    ShadowToast.reset();
    list(activity, R.id.list).performItemClick(null, 0, 0);
    assertEquals(refused, toast());
    for (int id : new int[] {R.id.download, R.id.delete}) {
      // Download and delete need a selected item, so a long click on the first item comes first;
      // the reset after it leaves only the menu click's toast to check.
      list(activity, R.id.list).getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
      ShadowToast.reset();
      clickMenu(activity, id);
      assertEquals(refused, toast());
    }
    // Nothing was started and the remote file still exists, so every refusal happened before any
    // work was done.
    assertNull(nextStarted(activity));
    assertTrue(new File(roots[0], "unifiedFolder_docs/a.txt").exists());
  }
}
