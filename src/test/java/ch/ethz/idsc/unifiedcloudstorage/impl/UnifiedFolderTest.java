/*
 * Checks the cached listing that UnifiedFolder keeps for a RAID ZERO folder on the single remote
 * r1, after a full sync and after move, copy, delete and subfolder syncs. dirsAndFiles returns
 * directories, then files, for one path under ROOT. Each check therefore looks at direct children
 * only, and the other paths are checked to show they were left alone.
 */
package ch.ethz.idsc.unifiedcloudstorage.impl;

import static org.junit.Assert.assertArrayEquals;

import ch.ethz.idsc.unifiedcloudstorage.AppTestBase;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;

/** The folder cache that the explorer lists, after each operation. */
public class UnifiedFolderTest extends AppTestBase {
  /**
   * Every path passed to the folder starts with this name, the directory of "docs" on the remote.
   */
  private static final String ROOT = "unifiedFolder_docs";
  private File root;
  private MainActivity activity;
  private RCloneHelper helper;
  private UnifiedFolder folder;

  /** On the remote: a/x, a/f.txt, ab/g.txt and dst. */
  @Before
  public void setUp() throws Exception {
    root = new File(remotes("r1")[0], ROOT);
    new File(root, "a/x").mkdirs();
    new File(root, "ab").mkdirs();
    new File(root, "dst").mkdirs();
    Files.write(new File(root, "a/f.txt").toPath(), new byte[1]);
    Files.write(new File(root, "ab/g.txt").toPath(), new byte[1]);
    activity = start();
    helper = new RCloneHelperImpl(activity);
    folder = new UnifiedFolder("docs", UnifiedFolder.RaidMode.ZERO, Collections.singleton("r1"));
    // A full structure sync runs before every test, and the listings below are compared against
    // it.
    folder.syncFolderStructure(activity, helper);
  }

  private void assertListing(String path, String[] dirs, String... files) {
    String[][] listing = folder.dirsAndFiles(activity, helper, ROOT + path);
    assertArrayEquals(dirs, listing[0]);
    assertArrayEquals(files, listing[1]);
  }

  /**
   * Gives the directories argument a name, so the trailing varargs read clearly as files.
   */
  private static String[] dirs(String... dirs) {
    return dirs;
  }

  @Test
  public void syncListsDirectChildrenOnly() {
    assertListing("", dirs("a", "ab", "dst"));
    assertListing("/a", dirs("x"), "f.txt");
    // ab begins with "a", so finding g.txt only under ab shows that children are matched by whole
    // path segments, not by string prefix.
    assertListing("/ab", dirs(), "g.txt");
  }

  @Test
  public void moveAndCopyTouchOnlyTheirPath() {
    folder.move(activity, helper, ROOT + "/a", ROOT + "/dst/a", false);
    assertListing("", dirs("ab", "dst"));
    assertListing("/dst", dirs("a"));
    assertListing("/dst/a", dirs("x"), "f.txt");
    assertListing("/ab", dirs(), "g.txt");

    // Copy adds the tree at the target and, unlike move, keeps the source listed.
    folder.copy(activity, helper, ROOT + "/ab", ROOT + "/dst/ab");
    assertListing("", dirs("ab", "dst"));
    assertListing("/dst", dirs("a", "ab"));
    assertListing("/dst/ab", dirs(), "g.txt");
  }

  @Test
  public void deleteAndSubFolderSyncKeepSiblings() throws Exception {
    folder.delete(activity, helper, ROOT + "/a", true);
    assertListing("", dirs("ab", "dst"));
    // The cache drops a at once, but the directory on the remote may go later, hence the wait.
    await(() -> !new File(root, "a").exists());

    Files.write(new File(root, "dst/new.txt").toPath(), new byte[1]);
    // A subfolder sync picks up new.txt, which was written directly on disk, and leaves ab's
    // listing unchanged.
    folder.syncSubFolderStructure(activity, helper, ROOT + "/dst");
    assertListing("/dst", dirs(), "new.txt");
    assertListing("/ab", dirs(), "g.txt");
    // Syncing a path that no longer exists on the remote does not bring a back and does not
    // disturb its siblings.
    folder.syncSubFolderStructure(activity, helper, ROOT + "/a");
    assertListing("", dirs("ab", "dst"));
    assertListing("/ab", dirs(), "g.txt");
  }
}
