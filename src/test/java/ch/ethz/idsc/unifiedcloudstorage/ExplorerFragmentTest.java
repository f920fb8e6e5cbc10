/*
 * Tests the explorer of a unified folder spread over two alias remotes, acting as a user would.
 * Setup creates the folder, writes files straight into each remote's folder, restarts the app and
 * reloads until the merged listing appears. The tests then browse, open, create, copy, move,
 * delete, upload and download. They check the list shown and the files on disk. The disk checks
 * are awaited, because the app does that work on threads.
 */
package ch.ethz.idsc.unifiedcloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import ch.ethz.idsc.unifiedcloudstorage.fragment.ExplorerFragment;
import ch.ethz.idsc.unifiedcloudstorage.fragment.UnifiedFolderFragment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class ExplorerFragmentTest extends AppTestBase {
  private File r1;
  private File r2;
  private MainActivity activity;

  /**
   * Zero-filled content of the given size. The sizes make r1 hold 200 bytes and r2 hold 10.
   */
  private static void write(File file, int size) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), new byte[size]);
  }

  /** r1 holds a.txt and sub/b.txt, r2 holds c.txt and the empty sub/deep. */
  @Before
  public void openUnifiedFolder() throws Exception {
    File[] roots = remotes("r1", "r2");
    activity = start();
    // Positions 0 and 1 check both remotes. The folder then lives as unifiedFolder_docs in each
    // remote root.
    createUnifiedFolder(activity, "docs", 0, 1);
    r1 = new File(roots[0], "unifiedFolder_docs");
    r2 = new File(roots[1], "unifiedFolder_docs");
    write(new File(r1, "a.txt"), 100);
    write(new File(r1, "sub/b.txt"), 100);
    write(new File(r2, "c.txt"), 10);
    new File(r2, "sub/deep").mkdirs();

    // A fresh activity, started after the files exist. It waits until STATS_PREFS holds two
    // entries, as many as there are remotes.
    activity = start();
    await(() -> app.getSharedPreferences(UnifiedFolderFragment.STATS_PREFS, 0).getAll().size() == 2);
    network(ConnectivityManager.TYPE_WIFI);
    openUnifiedFolder(activity);
    clickMenu(activity, R.id.reload);
    // Folders come before files. The names come from both remotes: sub from both, a.txt from r1
    // and c.txt from r2.
    await(() -> shown().equals("sub;a.txt;c.txt;"));
  }

  private ListView list() {
    return list(activity, R.id.list);
  }

  private String shown() {
    StringBuilder items = new StringBuilder();
    // Every name is followed by ';', so an empty list gives "".
    for (int i = 0; i < list().getCount(); i++) items.append(list().getItemAtPosition(i)).append(';');
    return items.toString();
  }

  private void tap(String name) {
    for (int i = 0; i < list().getCount(); i++)
      if (list().getItemAtPosition(i).equals(name)) list().performItemClick(null, i, i);
    idle();
  }

  /** Long presses the first name, then taps the others in select mode. */
  private void select(String first, String... more) {
    for (int i = 0; i < list().getCount(); i++)
      if (list().getItemAtPosition(i).equals(first))
        list().getOnItemLongClickListener().onItemLongClick(list(), null, i, i);
    for (String name : more)
      for (int i = 0; i < list().getCount(); i++)
        if (list().getItemAtPosition(i).equals(name))
          list().getAdapter().getView(i, null, list()).performClick();
  }

  @Test
  public void browseAndOpenFile() throws Exception {
    tap("sub");
    // sub merges deep from r2 with b.txt from r1.
    assertEquals("deep;b.txt;", shown());
    activity.onBackPressed();
    idle();
    assertEquals("sub;a.txt;c.txt;", shown());
    activity.onBackPressed();
    idle();
    assertTrue(fragment(activity) instanceof UnifiedFolderFragment);

    openUnifiedFolder(activity);
    // Checked right away with no await, so the listing has to come from the cache.
    assertEquals("from the cache", "sub;a.txt;c.txt;", shown());
    tap("sub");
    tap("b.txt");
    File downloaded = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "b.txt");
    Intent[] view = new Intent[1];
    // Passes over permission requests until the viewer intent appears after the download.
    await(() -> (view[0] = nextStarted(activity)) != null);
    assertEquals(Intent.ACTION_VIEW, view[0].getAction());
    assertEquals("ch.ethz.idsc.unifiedcloudstorage.downloadfileprovider",
        view[0].getData().getAuthority());
    assertEquals("text/plain", view[0].getType());
    assertEquals(100, downloaded.length());
  }

  @Test
  public void newFolderMoveFolderAndUploadToSmallerRemote() throws Exception {
    clickMenu(activity, R.id.new_dir);
    // An empty name toasts and reopens the dialog, so the next enter types into the new one.
    enter("");
    assertEquals(string(R.string.enter_a_raid_name), toast());
    enter("sub2");
    assertEquals("sub;sub2;a.txt;c.txt;", shown());
    await(() -> new File(r1, "sub2").isDirectory() && new File(r2, "sub2").isDirectory());

    select("sub");
    clickMenu(activity, R.id.move);
    tap("sub2");
    clickMenu(activity, R.id.paste);
    assertEquals("sub;", shown());
    await(() -> new File(r1, "sub2/sub/b.txt").exists() && new File(r2, "sub2/sub/deep").exists());
    activity.onBackPressed();
    idle();

    write(new File(Environment.getExternalStorageDirectory(), "Pictures/picked.txt"), 5);
    clickMenu(activity, R.id.upload);
    pick(activity, "Pictures/picked.txt");
    // The list updates at once. The file lands only on r2, which held 10 bytes against r1's 200.
    assertEquals("sub2;a.txt;c.txt;picked.txt;", shown());
    await(() -> new File(r2, "picked.txt").exists());
    assertFalse(new File(r1, "picked.txt").exists());
  }

  @Test
  public void selectModeDownloadsWithNotification() throws Exception {
    select("a.txt");
    assertFalse(menu(activity, R.id.paste).isVisible());
    clickMenu(activity, R.id.download);
    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ShadowNotificationManager notifications = shadowOf(manager);
    assertEquals("downloading a.txt",
        shadowOf(notifications.getAllNotifications().get(0)).getContentText());
    // Paste is hidden while selecting and shown again once the download action has ended select
    // mode.
    assertTrue(menu(activity, R.id.paste).isVisible());

    await(() -> notifications.size() == 1
        && "download finished".equals(
            shadowOf(notifications.getAllNotifications().get(0)).getContentTitle()));
    assertEquals(100, new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DOWNLOADS), "a.txt").length());
    assertTrue(notifications.getAllNotifications().get(0).contentIntent != null);
  }

  /** a.txt is still cached but gone from every remote: both downloads give up after ~31 s. */
  @Test
  public void downloadsOfAMissingFileGiveUp() throws Exception {
    assertTrue(new File(r1, "a.txt").delete());
    // Counted first, since each of the two failing downloads, one from the tap and one from the
    // menu, adds one toast.
    int toasts = ShadowToast.shownToastCount();
    tap("a.txt");
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    select("a.txt");
    clickMenu(activity, R.id.download);

    await(() -> !progress.isShowing() && ShadowToast.shownToastCount() == toasts + 2);
    assertEquals(string(R.string.coulld_not_load_file), toast());
  }

  @Test
  public void copyCutPasteAndDelete() throws Exception {
    clickMenu(activity, R.id.paste);
    assertEquals(string(R.string.nothing_to_paste), toast());

    select("c.txt", "a.txt");
    clickMenu(activity, R.id.copy);
    tap("sub");
    clickMenu(activity, R.id.paste);
    // Each copy stays on its own remote, a.txt on r1 and c.txt on r2, and the originals remain.
    assertEquals("deep;a.txt;b.txt;c.txt;", shown());
    await(() -> new File(r1, "sub/a.txt").exists() && new File(r2, "sub/c.txt").exists());
    assertTrue(new File(r2, "c.txt").exists());

    activity.onBackPressed();
    idle();
    select("sub");
    clickMenu(activity, R.id.move);
    tap("sub");
    clickMenu(activity, R.id.paste);
    // Moving sub into itself leaves both the listing and the files unchanged.
    assertEquals("not into itself", "deep;a.txt;b.txt;c.txt;", shown());
    assertTrue(new File(r1, "sub/b.txt").exists());

    select("b.txt");
    clickMenu(activity, R.id.move);
    tap("deep");
    clickMenu(activity, R.id.paste);
    assertEquals("b.txt;", shown());
    await(() -> new File(r1, "sub/deep/b.txt").exists() && !new File(r1, "sub/b.txt").exists());

    select("b.txt");
    clickMenu(activity, R.id.delete);
    assertEquals("", shown());
    await(() -> !new File(r1, "sub/deep/b.txt").exists());
  }
}
