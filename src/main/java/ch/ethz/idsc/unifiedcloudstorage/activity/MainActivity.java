/*
 * Main screen: a navigation drawer switches the content area between the unified folder list and
 * the remote list, opens settings, and imports or exports the rclone config. onCreate builds the
 * RCloneHelper, asks for storage write permission, and registers a connectivity receiver and a
 * default-preferences listener; onDestroy unregisters both. Back closes the drawer first, then
 * climbs one level in a visible explorer fragment, and only then does the default. Import opens a
 * document picker whose result comes back to onActivityResult under FILE_SELECT_CODE.
 */
package ch.ethz.idsc.unifiedcloudstorage.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import ch.ethz.idsc.unifiedcloudstorage.R;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import ch.ethz.idsc.unifiedcloudstorage.fragment.ExplorerFragment;
import ch.ethz.idsc.unifiedcloudstorage.fragment.RemoteFragment;
import ch.ethz.idsc.unifiedcloudstorage.fragment.UnifiedFolderFragment;
import ch.ethz.idsc.unifiedcloudstorage.impl.RCloneHelperImpl;
import ch.ethz.idsc.unifiedcloudstorage.impl.UcsUtils;
import ch.ethz.idsc.unifiedcloudstorage.receiver.NetworkChangeReceiver;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {
  public static final String NETWORK_PREF = "networkAllowedPref";
  public static final String NETWORK_ALLOWED_PREF = "networkPref";
  /**
   * Fragment tags let onResume and onBackPressed find the fragment now showing with
   * findFragmentByTag.
   */
  public static final String RAID_FRAGMENT = "raid_fragment";
  public final static String RAID_EXPLORER_FRAGMENT = "raid_exporer_fragment";
  public static final String REMOTE_FRAGMENT = "remote_fragment";
  public static final int FILE_SELECT_CODE = 1234;
  public static final int UPLOAD_SELECT_CODE = 12345;
  public static final int REQUEST_PERMISSIONS = 42;
  /**
   * Created once per activity, so the same instance is registered in onCreate and unregistered in
   * onDestroy.
   */
  private final BroadcastReceiver receiver = new NetworkChangeReceiver();
  private RCloneHelper helper;
  /**
   * Kept in a field so the same listener can be unregistered in onDestroy; SharedPreferences holds
   * its listeners only weakly, so without this reference it could be collected.
   */
  private OnSharedPreferenceChangeListener prefListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    try {
      helper = new RCloneHelperImpl(this);
    } catch (IOException e) {
      e.printStackTrace();
    }

    requestExternalStoragePermission();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open,
        R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    toggle.syncState();

    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(receiver, intentFilter);

    prefListener = new OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change to the default preferences, whatever its key, recomputes whether network
        // use is allowed.
        NetworkChangeReceiver.updateNetworkAllowed(getBaseContext());
      }
    };
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefListener);

    // Without an installed rclone there are no sizes to measure.
    if (helper != null)
      UnifiedFolderFragment.updateStats(helper.getRClone(), this);

    showRaidFragment(); // Set main screen
  }

  @Override
  protected void onDestroy() {
    unregisterReceiver(receiver);
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefListener);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Reload the visible fragment
    Fragment raidFragment = getFragmentManager().findFragmentByTag(RAID_FRAGMENT);
    if (raidFragment != null && raidFragment.isVisible())
      showRaidFragment();
    Fragment remoteFragment = getFragmentManager().findFragmentByTag(REMOTE_FRAGMENT);
    if (remoteFragment != null && remoteFragment.isVisible())
      showRemoteFragment();
  }

  @Override
  public void onBackPressed() {
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    ExplorerFragment fragment =
        (ExplorerFragment) getFragmentManager().findFragmentByTag(RAID_EXPLORER_FRAGMENT);

    // Order matters: an open drawer takes the back press before any folder navigation.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else if (fragment != null && fragment.isVisible()) {
      fragment.navigateUp();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    switch (item.getItemId()) {
      case R.id.nav_uf:
        showRaidFragment();
        break;
      case R.id.nav_remote:
        showRemoteFragment();
        break;
      case R.id.nav_settings:
        settingsClicked();
        break;
      case R.id.import_config:
        importClicked();
        break;
      case R.id.export_config:
        exportClicked();
        break;
    }

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    // Returning true marks the tapped item as selected in the drawer.
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case FILE_SELECT_CODE:
        // The chooser was cancelled, no file was picked
        if (data == null || data.getData() == null) {
          break;
        }
        // The picked document is resolved to its file as an upload's is. For example
        // "/document/primary:rclone/rclone.conf" becomes "<external storage>/rclone/rclone.conf".
        // A document without a file path can't be loaded.
        String path = UcsUtils.getPath(this, data.getData());
        // loadConfigFile reports success; the remote list is then shown so the imported remotes
        // are visible.
        if (path != null && helper.loadConfigFile(new File(path))) {
          showRemoteFragment();
          Toast.makeText(this, R.string.rclone_config_loaded,
              Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this, R.string.could_not_load_rclone_config,
              Toast.LENGTH_SHORT).show();
        }
        break;

      default:
        break;
    }
  }

  private void showRaidFragment() {
    Fragment fragment = new UnifiedFolderFragment();
    // replace drops whatever fragment was in content_main, and the tag is what onResume looks up.
    getFragmentManager().beginTransaction().replace(R.id.content_main, fragment, RAID_FRAGMENT).commit();
  }

  private void showRemoteFragment() {
    Fragment fragment = new RemoteFragment();
    getFragmentManager().beginTransaction().replace(R.id.content_main, fragment, REMOTE_FRAGMENT).commit();
  }

  private void settingsClicked() {
    Intent intent = new Intent(this, SettingsActivity.class);
    startActivity(intent);
  }

  public void importClicked() {
    Intent chooseIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    // Any MIME type is accepted; CATEGORY_OPENABLE limits the choice to documents that can be
    // opened as a stream.
    chooseIntent.setType("*/*");
    chooseIntent.addCategory(Intent.CATEGORY_OPENABLE);

    String chooseMessage = getResources().getString(R.string.choose_config_file);
    try {
      startActivityForResult(Intent.createChooser(chooseIntent, chooseMessage), FILE_SELECT_CODE);
    } catch (ActivityNotFoundException ex) {
      // Raised when no installed app can handle the picker intent.
      Toast.makeText(this, R.string.warning_no_filemanager, Toast.LENGTH_SHORT).show();
    }
  }

  private void exportClicked() {
    // Same "rclone" folder in external storage that the import example reads from, so an exported
    // config can be imported again.
    File destPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rclone");
    //noinspection ResultOfMethodCallIgnored
    destPath.mkdir();
    if (helper.exportConfigFile(destPath)) {
      Toast.makeText(this, R.string.rclone_config_exported,
          Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(this, R.string.could_not_export_rclone_config,
          Toast.LENGTH_SHORT).show();
    }
  }

  private void requestExternalStoragePermission() {
    // The request is asynchronous: the rest of onCreate runs without waiting for the user's
    // answer, which arrives under REQUEST_PERMISSIONS.
    ActivityCompat.requestPermissions(
        this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
  }
}
