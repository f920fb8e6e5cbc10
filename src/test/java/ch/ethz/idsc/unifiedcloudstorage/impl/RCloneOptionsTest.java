/*
 * Checks that the options become an argument array in a fixed order, config, dry-run, exclude,
 * then max-depth; each value stays whole despite its spaces, and each exclude pattern gets its own
 * flag.
 */
package ch.ethz.idsc.unifiedcloudstorage.impl;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The arguments that every rclone command gets from its options. */
public class RCloneOptionsTest {

  @Test
  public void valuesStayWholeAndArraysRepeatTheirFlag() {
    RCloneOptions options = new RCloneOptions();
    options.setConfig("/data/my files/.rclone.conf");
    options.setExclude(new String[] {"*.tmp", "old notes/**"});
    options.setMaxDepth(2);
    options.setDryRun(true);

    assertArrayEquals(new String[] {"--config", "/data/my files/.rclone.conf", "--dry-run",
        "--exclude", "*.tmp", "--exclude", "old notes/**", "--max-depth", "2"},
        options.getCommandOptions());
  }
}
