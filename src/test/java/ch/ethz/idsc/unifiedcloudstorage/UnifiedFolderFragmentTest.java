/*
 * Covers the unified folder list: creating a folder on chosen remotes, listing and deleting it,
 * the checks on creation input, the fallback when rclone cannot be installed, and the per-remote
 * sizes measured at start. A unified folder is kept in two places, a key in the "unifiedFolder_"
 * shared preferences and a unifiedFolder_<name> directory on each chosen remote, and the tests
 * check both. The remotes are set up before start, or later in the test when the empty case comes
 * first.
 */
package ch.ethz.idsc.unifiedcloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import ch.ethz.idsc.unifiedcloudstorage.fragment.UnifiedFolderFragment;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

public class UnifiedFolderFragmentTest extends AppTestBase {

  private Set<String> saved() {
    return app.getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).getAll().keySet();
  }

  @Test
  public void createListAndDeleteUnifiedFolder() throws Exception {
    File[] roots = remotes("r1", "r2", "r3");
    MainActivity activity = start();

    // Remotes are chosen by position, here 0 and 1, that is r1 and r2, so r3 must get no
    // directory.
    createUnifiedFolder(activity, "docs", 0, 1);

    assertTrue(new File(roots[0], "unifiedFolder_docs").isDirectory());
    assertTrue(new File(roots[1], "unifiedFolder_docs").isDirectory());
    assertFalse(new File(roots[2], "unifiedFolder_docs").exists());
    ListView list = list(activity, R.id.list_raids);
    assertEquals(1, list.getCount());
    assertEquals("docs", list.getItemAtPosition(0));

    // Deleting removes the list entry and its saved key but leaves the directories on the remotes
    // in place.
    clickMenu(activity, R.id.delete);
    choose(0);
    assertEquals(0, list(activity, R.id.list_raids).getCount());
    assertTrue(saved().isEmpty());
    assertTrue(new File(roots[0], "unifiedFolder_docs").isDirectory());
  }

  @Test
  public void creationRefusesMissingRemotesAndBadNames() throws Exception {
    MainActivity activity = start();
    clickMenu(activity, R.id.new_uf);
    // With no remotes defined, creation stops at once with a prompt to define one.
    assertEquals(string(R.string.define_remote), toast());

    remotes("r1");
    clickMenu(activity, R.id.new_uf);
    // Choosing no remote is refused first, then one remote is chosen and an empty name is refused
    // before "docs" is accepted.
    choose();
    assertEquals(string(R.string.select_1_providers), toast());
    choose(0);
    enter("");
    assertEquals(string(R.string.enter_a_raid_name), toast());
    enter("docs");
    assertEquals(Set.of("docs"), saved());

    clickMenu(activity, R.id.new_uf);
    choose(0);
    enter("docs");
    // A duplicate name is refused, and the dialog stays open so the name can be changed.
    assertEquals(string(R.string.raid_already_exists), toast());
    assertTrue(dialog().isShowing());
  }

  /** The config is a dangling link, so rclone's install fails and the app has no helper. */
  @Test
  public void failedRcloneInstallAsksForRemote() throws Exception {
    Files.createSymbolicLink(config().toPath(), new File(tmp.getRoot(), "gone").toPath());
    MainActivity activity = start();
    clickMenu(activity, R.id.new_uf);
    // Without a helper, creation gives the same toast as when no remote exists.
    assertEquals(string(R.string.define_remote), toast());
  }

  @Test
  public void startMeasuresEachRemoteOfEachUnifiedFolder() throws Exception {
    File[] roots = remotes("r1", "r2");
    MainActivity activity = start();
    createUnifiedFolder(activity, "docs", 0, 1);
    // The 1536 bytes are written on r2 only, so the remotes must be measured separately: r1 gives
    // 0 and r2 gives 1536.
    Files.write(new File(roots[1], "unifiedFolder_docs/a.txt").toPath(), new byte[1536]);

    start();
    Map<String, Long> expected = new HashMap<>();
    expected.put("r1", 0L);
    expected.put("r2", 1536L);
    // The wait covers both the stats map and the stats preferences holding exactly two entries,
    // one for each remote of docs.
    await(() -> expected.equals(UnifiedFolderFragment.getStats(app, "docs"))
        && app.getSharedPreferences(UnifiedFolderFragment.STATS_PREFS, 0).getAll().size() == 2);
  }
}
