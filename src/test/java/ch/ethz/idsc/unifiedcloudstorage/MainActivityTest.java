/*
 * Drives MainActivity through the base class's helpers and checks what the user sees and what ends
 * up on disk: the start screen with its installed rclone binary, the wifi-only switch in
 * SettingsActivity, and importing and exporting the rclone config from the drawer. Each test
 * starts a fresh activity first, because the drawer, toast and started-intent checks all read from
 * that activity or from the shared app. Outcomes are read from toasts, the fragment on show and
 * the file that config() returns, so a change to any of those messages or paths shows up here.
 */
package ch.ethz.idsc.unifiedcloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.widget.DrawerLayout;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import ch.ethz.idsc.unifiedcloudstorage.activity.SettingsActivity;
import ch.ethz.idsc.unifiedcloudstorage.fragment.RemoteFragment;
import ch.ethz.idsc.unifiedcloudstorage.fragment.UnifiedFolderFragment;
import ch.ethz.idsc.unifiedcloudstorage.impl.RCloneHelperImpl;
import ch.ethz.idsc.unifiedcloudstorage.receiver.NetworkChangeReceiver;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

  @Test
  public void startShowsUnifiedFoldersAndInstallsRclone() throws Exception {
    MainActivity activity = start();

    assertTrue(fragment(activity) instanceof UnifiedFolderFragment);
    assertNotNull(list(activity, R.id.list_raids));
    assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    assertNotNull(activity.getSupportActionBar());
    // Scans every receiver registered on the application for a NetworkChangeReceiver, so the
    // receiver must be registered at start and not only declared.
    assertTrue(shadowOf((Application) app).getRegisteredReceivers().stream()
        .anyMatch(w -> w.broadcastReceiver instanceof NetworkChangeReceiver));
    assertTrue(new File(activity.getFilesDir(), "rclone").canExecute());
    // File.length() is 0 for a missing file as well, so this check only rules out a config that
    // already has content.
    assertEquals(0, config().length());
    // The installed binary must run and report a version that begins with "rclone v".
    assertTrue(new RCloneHelperImpl(activity).checkRCloneVersion().startsWith("rclone v"));
  }

  @Test
  public void settingsSwitchRecomputesNetworkFlag() {
    MainActivity activity = start();
    // Wifi-only starts switched on, as the isChecked check below confirms, so a mobile connection
    // counts as not allowed before the settings are touched.
    network(ConnectivityManager.TYPE_MOBILE);
    assertFalse(NetworkChangeReceiver.isNetworkAllowed(activity));

    drawer(activity, R.id.nav_settings);
    // The drawer item starts an intent rather than showing settings in place; that intent is then
    // fed to a separately built SettingsActivity.
    Intent intent = nextStarted(activity);
    assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    PreferenceFragment fragment =
        (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    SwitchPreference wifiOnly =
        (SwitchPreference) fragment.findPreference(string(R.string.prefs_key_wifi_only));
    assertTrue(wifiOnly.isChecked());

    // Each click toggles the switch, and the flag is recomputed at once for the current mobile
    // network with no new network change: off allows mobile, on refuses it again.
    wifiOnly.performClick(fragment.getPreferenceScreen());
    assertTrue(NetworkChangeReceiver.isNetworkAllowed(activity));
    wifiOnly.performClick(fragment.getPreferenceScreen());
    assertFalse(NetworkChangeReceiver.isNetworkAllowed(activity));
  }

  @Test
  public void importConfigOpensRemotes() throws Exception {
    MainActivity activity = start();
    File picked = new File(Environment.getExternalStorageDirectory(), "conf/my.conf");
    picked.getParentFile().mkdirs();
    Files.write(picked.toPath(), "[disk1]\ntype = local\n\n".getBytes());

    drawer(activity, R.id.import_config);
    pick(activity, "conf/my.conf");

    // Import copies the picked file byte for byte into the app's config and then switches to the
    // remotes screen.
    assertEquals("[disk1]\ntype = local\n\n", new String(Files.readAllBytes(config().toPath())));
    assertTrue(fragment(activity) instanceof RemoteFragment);
    assertEquals(string(R.string.rclone_config_loaded), toast());

    drawer(activity, R.id.import_config);
    // A missing file gets the same failure toast as a file on another storage volume.
    pick(activity, "conf/missing.conf");
    assertEquals(string(R.string.could_not_load_rclone_config), toast());

    drawer(activity, R.id.import_config);
    // The same relative path behind a volume prefix names a file outside primary storage, so it is
    // refused even though conf/my.conf exists.
    pick(activity, "1234-ABCD:conf/my.conf");
    assertEquals("not the primary storage's file",
        string(R.string.could_not_load_rclone_config), toast());
  }

  @Test
  public void exportConfigWritesCopy() throws Exception {
    remotes("r1");
    MainActivity activity = start();

    drawer(activity, R.id.export_config);

    // Export writes into an rclone folder on external storage under a hidden numbered name such as
    // .rclone1234.conf; after one export it holds exactly one file.
    File[] exported = new File(Environment.getExternalStorageDirectory(), "rclone").listFiles();
    assertEquals(1, exported.length);
    assertTrue(exported[0].getName().matches("\\.rclone\\d+\\.conf"));
    // The exported file must match the config byte for byte, which here holds the single r1 remote
    // set up before start.
    assertEquals(new String(Files.readAllBytes(config().toPath())),
        new String(Files.readAllBytes(exported[0].toPath())));
    assertEquals(string(R.string.rclone_config_exported), toast());
  }
}
