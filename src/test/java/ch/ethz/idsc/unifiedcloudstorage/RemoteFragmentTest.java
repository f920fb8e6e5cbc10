/*
 * Exercises the remotes screen: listing remotes from the config, adding plain and crypt remotes
 * through dialogs, refusing reauthorization for dropbox and local remotes, deleting several
 * remotes at once, and refusing an empty name. Results are checked both in the list, joined as
 * "name (type);" items, and in the config text, because the screen and the file must agree.
 */
package ch.ethz.idsc.unifiedcloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import org.junit.Test;

public class RemoteFragmentTest extends AppTestBase {

  private MainActivity activity;

  private ListView remotesList() {
    return list(activity, R.id.list_remotes);
  }

  private String listed() {
    ListView list = remotesList();
    StringBuilder items = new StringBuilder();
    // Every item gets a trailing semicolon, e.g. "db (dropbox);r1 (alias);", so a whole list
    // compares as one string.
    for (int i = 0; i < list.getCount(); i++) items.append(list.getItemAtPosition(i)).append(';');
    return items.toString();
  }

  private String conf() {
    try {
      return new String(Files.readAllBytes(config().toPath()));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static void clickItem(String item) {
    // Picks a dialog item by its label rather than its position; indexOf gives -1 when the label
    // is missing.
    shadowOf(dialog()).clickOnItem(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(item));
  }

  @Test
  public void addEncryptReauthorizeAndDeleteRemotes() throws Exception {
    remotes("r1");
    // db is appended after r1 in the config yet is listed first, and disk1 later lands between
    // them, so the list follows name order and not file order.
    Files.write(config().toPath(), "[db]\ntype = dropbox\n\n".getBytes(), StandardOpenOption.APPEND);
    activity = start();
    drawer(activity, R.id.nav_remote);
    assertEquals("db (dropbox);r1 (alias);", listed());
    // Position 0 is the dropbox remote; a long click asks to reauthorize it and is refused with
    // its own toast.
    remotesList().getOnItemLongClickListener().onItemLongClick(remotesList(), null, 0, 0);
    await(() -> string(R.string.cant_reauth_dbox).equals(toast()));

    clickMenu(activity, R.id.new_remote);
    enter("disk1");
    clickItem("local");
    await(() -> listed().equals("db (dropbox);disk1 (local);r1 (alias);"));
    assertTrue(conf().contains("[disk1]\ntype = local\n"));

    clickMenu(activity, R.id.new_crypt_remote);
    clickItem("disk1");
    enter("secret");
    await(() -> listed().contains("secret (crypt)"));
    // The generated crypt password is shown as the dialog message and must be at least 8 word or
    // dash characters.
    String password = shadowOf(dialog()).getMessage().toString();
    assertTrue(password, password.matches("[\\w-]{8,}"));
    assertTrue(conf().contains("[secret]\ntype = crypt\nremote = disk1:\n"));

    remotesList().getOnItemLongClickListener().onItemLongClick(remotesList(), null, 1, 1);
    await(() -> string(R.string.cant_reauth_local).equals(toast()));

    clickMenu(activity, R.id.delete);
    // In the sorted list db, disk1, r1, secret, positions 1 and 3 are disk1 and secret, and both
    // must leave the list and the config.
    choose(1, 3);
    await(() -> listed().equals("db (dropbox);r1 (alias);"));
    assertTrue(!conf().contains("[disk1]") && !conf().contains("[secret]"));
  }

  @Test
  public void emptyRemoteNameIsRefused() {
    activity = start();
    drawer(activity, R.id.nav_remote);
    clickMenu(activity, R.id.new_remote);
    // An empty name gets a toast, and the dialog stays open for another try.
    enter("");
    assertEquals(string(R.string.enter_a_remote_name), toast());
    assertTrue(dialog().isShowing());
  }
}
