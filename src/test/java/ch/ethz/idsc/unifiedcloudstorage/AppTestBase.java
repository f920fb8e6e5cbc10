package ch.ethz.idsc.unifiedcloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import org.robolectric.RuntimeEnvironment;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user would: remotes are alias remotes of the config into temp folders. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  protected final Context app = RuntimeEnvironment.getApplication();

  /**
   * Lays out external storage as Android does, the public folders inside the storage root. It is
   * one folder under the working directory (target/) for all tests, as FileProvider keeps its
   * roots for the life of the JVM, and is emptied before each test.
   */
  @Before
  public void externalStorage() throws IOException {
    Path storage = Paths.get("sdcard").toAbsolutePath();
    if (Files.exists(storage))
      try (Stream<Path> paths = Files.walk(storage)) {
        paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    Files.createDirectories(storage);
    ShadowEnvironment.setExternalStorageDirectory(storage);
    ShadowEnvironment.setExternalStoragePublicDirectory(storage);
  }

  protected File config() {
    return new File(app.getFilesDir(), ".rclone.conf");
  }

  /** Adds alias remotes to the app's rclone config, each pointing at a new temp folder. */
  protected File[] remotes(String... names) throws IOException {
    File[] roots = new File[names.length];
    try (FileWriter writer = new FileWriter(config(), true)) {
      for (int i = 0; i < names.length; i++) {
        roots[i] = tmp.newFolder(names[i]);
        writer.write("[" + names[i] + "]\ntype = alias\nremote = " + roots[i] + "\n\n");
      }
    }
    return roots;
  }

  protected MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Sets the active network and sends the connectivity broadcast, as Android does. */
  protected void network(int type) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Runs the main looper until the condition holds, for work that the app does on threads. It
   * waits longer than the app waits for a download (about 31 s).
   */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 45000;
    while (true) {
      idle();
      if (condition.getAsBoolean()) return;
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  protected static void drawer(MainActivity activity, int id) {
    NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
    nav.getMenu().performIdentifierAction(id, 0);
    idle();
  }

  /** The toolbar's options menu, as the user sees it. */
  protected static MenuItem menu(MainActivity activity, int id) {
    activity.invalidateOptionsMenu();
    idle();
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
  }

  protected static void clickMenu(MainActivity activity, int id) {
    MenuItem item = menu(activity, id);
    assertTrue(item.isVisible());
    ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    idle();
  }

  /** Creates a unified folder through the menu and its dialogs, on the remotes at positions. */
  protected static void createUnifiedFolder(MainActivity activity, String name, int... remotes) {
    clickMenu(activity, R.id.new_uf);
    choose(remotes);
    enter(name);
  }

  /** Taps the first unified folder of the list, which opens the explorer. */
  protected static void openUnifiedFolder(MainActivity activity) {
    list(activity, R.id.list_raids).performItemClick(null, 0, 0);
    idle();
  }

  /**
   * Answers the file picker that the app started with the document of the external storage
   * provider at path, as the picker does. A path without a volume ("VOLUME:") is on primary.
   */
  protected static void pick(Activity activity, String path) {
    ShadowActivity shadow = shadowOf(activity);
    Intent chooser = shadow.getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(
        "content://com.android.externalstorage.documents/document/" + Uri.encode(path.contains(":") ? path : "primary:" + path))));
    idle();
  }

  protected static AlertDialog dialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Types into the latest dialog's text field and presses its positive button. */
  protected static void enter(String text) {
    AlertDialog dialog = dialog();
    ((EditText) shadowOf(dialog).getView()).setText(text);
    pressOk(dialog);
  }

  protected static void pressOk(AlertDialog dialog) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  /** Checks the items at the given positions of the latest multi-choice dialog, then presses ok. */
  protected static void choose(int... positions) {
    AlertDialog dialog = dialog();
    for (int position : positions) dialog.getListView().setItemChecked(position, true);
    pressOk(dialog);
  }

  protected static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  protected static Fragment fragment(MainActivity activity) {
    return activity.getFragmentManager().findFragmentById(R.id.content_main);
  }

  protected static ListView list(MainActivity activity, int id) {
    return (ListView) fragment(activity).getView().findViewById(id);
  }

  /** The next activity that the app started, passing over the permission requests. */
  protected static Intent nextStarted(Activity activity) {
    Intent intent;
    do intent = shadowOf(activity).getNextStartedActivity();
    while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
    return intent;
  }

  protected static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
