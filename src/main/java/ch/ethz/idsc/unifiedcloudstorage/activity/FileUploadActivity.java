/*
 * Lets the user send files shared from another app into a chosen directory of a unified folder.
 * onCreate turns the shared URIs into local file paths, then loadRaidsList lists the unified
 * folder names stored in the "unifiedFolder_" preferences. Picking a name builds a UnifiedFolder
 * and calls navigateDown, which saves the current listing in parentDirs, extends path and lists
 * the subdirectories. navigateUp reverses one step, and uploadClicked sends every collected file
 * to the current path.
 */
package ch.ethz.idsc.unifiedcloudstorage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import ch.ethz.idsc.unifiedcloudstorage.R;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import ch.ethz.idsc.unifiedcloudstorage.impl.RCloneHelperImpl;
import ch.ethz.idsc.unifiedcloudstorage.impl.UcsUtils;
import ch.ethz.idsc.unifiedcloudstorage.impl.UnifiedFolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FileUploadActivity extends AppCompatActivity {
  /**
   * Stack of earlier listings: navigateDown pushes onto it and navigateUp pops from it, so back
   * shows the previous level without asking the remotes again.
   */
  private final List<List<String>> parentDirs = new LinkedList<>();
  private ListView list;
  List<String> dirs;
  private UnifiedFolder unifiedFolder;
  /**
   * Empty at the folder-name level, then "unifiedFolder_<name>" and deeper, e.g.
   * "unifiedFolder_photos/docs".
   */
  private String path = "";
  private RCloneHelper helper;
  private Set<String> filePaths = new HashSet<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_upload);

    list = (ListView) findViewById(R.id.list);

    try {
      helper = new RCloneHelperImpl(this);
    } catch (IOException e) {
      e.printStackTrace();
    }
    loadRaidsList();

    Intent intent = getIntent();
    String action = intent.getAction();
    String type = intent.getType();

    if ((Intent.ACTION_SEND_MULTIPLE.equals(action) || Intent.ACTION_SEND.equals(action)) && type != null) {
      // Handle the multiple selection from file manager to raid
      int nFiles = intent.getClipData().getItemCount();
      for (int i = 0; i < nFiles; i++) {
        Uri uri = intent.getClipData().getItemAt(i).getUri();
        String filePath = null;
        try {
          // A URI that fails to resolve is dropped, so filePaths holds only files that have a
          // local path.
          filePath = UcsUtils.getPath(this, uri);
        } catch (Exception ignored) {
        }
        if (filePath != null) filePaths.add(filePath);
      }
    } else {
      Toast.makeText(this, R.string.no_file_to_upload, Toast.LENGTH_SHORT).show();
      super.onBackPressed();
    }
    // Reached even after the branch above, so the activity closes whenever there is nothing to
    // upload.
    if (filePaths.size() == 0) {
      Toast.makeText(this, R.string.no_file_to_upload, Toast.LENGTH_SHORT).show();
      super.onBackPressed();
    }
  }

  public void loadRaidsList() {
    // Uploading needs a UnifiedFolder and a path, which exist only after a name is opened;
    // loadList turns the button back on.
    findViewById(R.id.btn_upload).setEnabled(false);
    SharedPreferences raidPref = getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE);
    Set<String> raids = raidPref.getAll().keySet();

    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        android.R.layout.simple_list_item_1, raids.toArray(new String[]{}));
    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        SharedPreferences raidPref = getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE);
        String name = (String) list.getItemAtPosition(position);
        // The remotes are kept as a string set under the folder's name; an unknown name gives an
        // empty set.
        Set<String> remotes = raidPref.getStringSet(name, new HashSet<String>());
        // This screen always opens the folder in RaidMode.ZERO.
        unifiedFolder = new UnifiedFolder(name, UnifiedFolder.RaidMode.ZERO, remotes);
        navigateDown(name);
      }
    });
  }

  private void loadList() {
    findViewById(R.id.btn_upload).setEnabled(true);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        android.R.layout.simple_list_item_1);
    adapter.addAll(dirs);
    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        navigateDown((String) list.getItemAtPosition(position));
      }
    });
  }

  public void navigateUp() {
    // Empty path means the name list is showing, so back leaves the activity.
    if (path.isEmpty()) {
      super.onBackPressed();
    } else if (path.lastIndexOf("/") < 0) {
      path = "";
      loadRaidsList();
    } else {
      int newEnd = path.lastIndexOf("/");
      // "unifiedFolder_photos/docs" becomes "unifiedFolder_photos", and the listing saved when
      // entering "docs" is restored.
      path = path.substring(0, newEnd);
      // restore the previous url
      dirs = parentDirs.remove(parentDirs.size() - 1);
      loadList();
    }
  }

  public void navigateDown(String target) {
    // Pushed before path changes so navigateUp can pop the listing that matches the shorter path.
    parentDirs.add(dirs);
    if (path.isEmpty()) {
      // 1st level: unified folders
      path = "unifiedFolder_" + target;
    } else {
      path = path + "/" + target;
    }
    dirs = Arrays.asList(unifiedFolder.dirs(this, helper, path).toArray(new String[]{}));
    loadList();
  }

  @Override
  public void onBackPressed() {
    navigateUp();
  }

  public void uploadClicked(View view) {
    for (String filePath : filePaths) {
      unifiedFolder.upload(this, helper, filePath, path);
    }
    // Leaves at once, without climbing back through the levels.
    super.onBackPressed();
  }

  public void cancelClicked(View view) {
    super.onBackPressed();
  }
}
