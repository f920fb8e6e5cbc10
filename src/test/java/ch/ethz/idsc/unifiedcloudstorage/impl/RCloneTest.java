/*
 * Runs real rclone commands through RCloneHelperImpl on the alias remote r1 and checks the parsed
 * results of ls, lsd, size and cat, as well as the effect of rmDir. Each test writes straight into
 * r1's root directory, so what rclone returns can be compared with what is on disk. The setup
 * builds the helper on a started activity; the listing tests use the RClone it hands out, while
 * rmDir goes through the helper itself.
 */
package ch.ethz.idsc.unifiedcloudstorage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.ethz.idsc.unifiedcloudstorage.AppTestBase;
import ch.ethz.idsc.unifiedcloudstorage.api.RClone;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;

/** The rclone output that the app parses, from Debian's rclone on an alias remote. */
public class RCloneTest extends AppTestBase {
  private File root;
  private RCloneHelper helper;
  private RClone rclone;

  @Before
  public void setUp() throws Exception {
    root = remotes("r1")[0];
    helper = new RCloneHelperImpl(start());
    rclone = helper.getRClone();
  }

  private static Set<String> set(String... items) {
    return new HashSet<>(Arrays.asList(items));
  }

  private void write(String path, int size) throws Exception {
    File file = new File(root, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), new byte[size]);
  }

  @Test
  public void listingsKeepNamesWithSpacesAndDepth() throws Exception {
    write("uf/a b.txt", 1);
    write("uf/sub dir/c.txt", 1);
    new File(root, "uf/sub dir/deep").mkdirs();

    // ls returns files only, as paths that include the folder, and names with spaces stay whole.
    assertEquals(set("uf/a b.txt", "uf/sub dir/c.txt"), set(rclone.ls("r1", "uf")));
    // The last argument of lsd is a depth: 20 reaches the empty "sub dir/deep", while 1 stops at
    // "sub dir".
    assertEquals(set("uf/sub dir", "uf/sub dir/deep"), set(rclone.lsd("r1", "uf", 20)));
    assertEquals(set("uf/sub dir"), set(rclone.lsd("r1", "uf", 1)));
    // A missing folder gives an empty array and no error.
    assertEquals(0, rclone.ls("r1", "missing").length);
  }

  @Test
  public void longListingIsJoinedAcrossReadChunks() throws Exception {
    Set<String> expected = new HashSet<>();
    // 300 names of about 65 characters each make roughly 19,500 bytes of output, so the listing
    // spans many reads, and no name may be split where one read ends and the next begins.
    String longName = String.join("", Collections.nCopies(60, "x"));
    for (int i = 0; i < 300; i++) {
      write("uf/" + longName + i, 1);
      expected.add("uf/" + longName + i);
    }
    assertEquals(expected, set(rclone.ls("r1", "uf")));
  }

  @Test
  public void sizeReadsTheByteCount() throws Exception {
    write("uf/a", 1000);
    write("uf/sub/b", 536);
    // Sizes add up across subfolders: 1000 + 536 = 1536.
    assertEquals(1536, rclone.size("r1", "uf"));
    write("uf/big", 2 << 20);
    // 2 << 20 is 2,097,152 bytes, so the total must be the exact 2,098,688 bytes and not a rounded
    // figure.
    assertEquals(1536 + (2 << 20), rclone.size("r1", "uf"));
    assertEquals(0, rclone.size("r1", "missing"));
  }

  @Test
  public void catReturnsFileLargerThanThePipeBuffer() throws Exception {
    write("uf/big.txt", 1 << 18);
    // cat runs on its own thread with a 30 second limit, so a read that blocks on a full pipe
    // fails the test instead of hanging it; 1 << 18 is 262,144 bytes.
    FutureTask<String> cat = new FutureTask<>(() -> rclone.cat("r1", "uf/big.txt"));
    new Thread(cat).start();
    assertEquals(1 << 18, cat.get(30, TimeUnit.SECONDS).length());
  }

  @Test
  public void rmDirRemovesEmptyFolder() throws Exception {
    File dir = new File(root, "uf/empty");
    dir.mkdirs();
    helper.rmDir("r1", "uf/empty");
    // The directory may go away only after rmDir returns, hence the wait; the parent uf must
    // remain.
    await(() -> !dir.exists());
    assertTrue(new File(root, "uf").isDirectory());
  }
}
