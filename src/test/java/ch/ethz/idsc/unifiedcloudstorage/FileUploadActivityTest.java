/*
 * Tests sharing files into the app through FileUploadActivity. The first test prepares a unified
 * folder with an inbox folder, then shares a large and an empty file. It navigates into inbox,
 * uploads, and polls until both files arrive and every notification is gone. The second test
 * covers cancelling and a share that carries no file.
 */
package ch.ethz.idsc.unifiedcloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import ch.ethz.idsc.unifiedcloudstorage.activity.FileUploadActivity;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class FileUploadActivityTest extends AppTestBase {

  /** The share intent as Android hands it over, its streams moved into its ClipData. */
  private FileUploadActivity share(Intent intent) {
    intent.setType("*/*");
    // Moves EXTRA_STREAM into the intent's ClipData, as the system does when it delivers a share.
    intent.migrateExtraStreamToClipData(app);
    return Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
  }

  @Test
  public void sharedFilesUploadIntoChosenFolder() throws Exception {
    File[] roots = remotes("r1");
    MainActivity main = start();
    createUnifiedFolder(main, "docs", 0);
    network(ConnectivityManager.TYPE_WIFI);
    openUnifiedFolder(main);
    clickMenu(main, R.id.new_dir);
    enter("inbox");
    File inbox = new File(roots[0], "unifiedFolder_docs/inbox");
    await(inbox::isDirectory);

    File big = tmp.newFile("big.bin");
    // 16 << 20 is 16,777,216 bytes, large enough for the upload notification to be seen while
    // polling.
    Files.write(big.toPath(), new byte[16 << 20]);
    File small = tmp.newFile("small.txt");
    ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(big), Uri.fromFile(small)));
    FileUploadActivity activity = share(
        new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    ListView list = (ListView) activity.findViewById(R.id.list);
    assertFalse(activity.findViewById(R.id.btn_upload).isEnabled());
    // Upload stays disabled until a folder is open. This click opens the unified folder, whose
    // listing starts with inbox, and the next click enters inbox.
    list.performItemClick(null, 0, 0);
    assertEquals("inbox", list.getItemAtPosition(0));
    list.performItemClick(null, 0, 0);
    assertTrue(activity.findViewById(R.id.btn_upload).isEnabled());

    activity.findViewById(R.id.btn_upload).performClick();
    assertTrue(activity.isFinishing());
    ShadowNotificationManager notifications = shadowOf(
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    List<String> seen = new ArrayList<>();
    // Polls every 2 ms for up to 30 s and records every notification text seen. It stops when
    // big.bin has its full length, small.txt exists and no notification remains.
    long end = System.currentTimeMillis() + 30000;
    while (!(new File(inbox, "big.bin").length() == big.length()
        && new File(inbox, "small.txt").exists() && notifications.size() == 0)) {
      assertTrue(System.currentTimeMillis() < end);
      for (android.app.Notification n : notifications.getAllNotifications())
        seen.add(shadowOf(n).getContentText().toString());
      Thread.sleep(2);
    }
    // The recorded texts serve as the failure message.
    assertTrue(seen.toString(), seen.contains("uploading big.bin"));
  }

  @Test
  public void cancelAndShareWithoutFileClose() throws Exception {
    FileUploadActivity activity = share(
        new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmp.newFile("a"))));
    assertFalse(activity.isFinishing());
    ((ViewGroup) activity.findViewById(R.id.btn_upload).getParent()).getChildAt(0).performClick();
    assertTrue(activity.isFinishing());

    // Only EXTRA_TEXT and no stream, so the activity toasts and finishes at once.
    activity = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "no file"));
    assertEquals(string(R.string.no_file_to_upload), toast());
    assertTrue(activity.isFinishing());
  }
}
