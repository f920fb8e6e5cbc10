/*
 * Lets the user browse one directory of a unified folder at a time and run file operations on it.
 * The current position is the path string: entering a directory appends "/name", and going up cuts
 * at the last slash. Every change calls loadList, which asks unifiedFolder for directory and file
 * names, refills dirs and files, and attaches a new FileDirAdapter. A long press starts select
 * mode, and the options menu then offers actions that read the adapter's checked array by
 * position. Copy and move store paths in a SharedPreferences clipboard, which paste then carries
 * out and clears. Actions that use the network first ask NetworkChangeReceiver and otherwise show
 * a toast.
 */
package ch.ethz.idsc.unifiedcloudstorage.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ch.ethz.idsc.unifiedcloudstorage.R;
import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import ch.ethz.idsc.unifiedcloudstorage.adapter.FileDirAdapter;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import ch.ethz.idsc.unifiedcloudstorage.impl.RCloneHelperImpl;
import ch.ethz.idsc.unifiedcloudstorage.impl.UcsUtils;
import ch.ethz.idsc.unifiedcloudstorage.impl.UnifiedFolder;
import ch.ethz.idsc.unifiedcloudstorage.receiver.NetworkChangeReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExplorerFragment extends Fragment {
    /**
     * Name of the preferences file that serves as the clipboard shared by copy, move and paste.
     */
    public static final String CLIP_PREF = "clipboardPref";
    /**
     * Key for a string set of clipped paths; each entry ends with one digit, 0 for a file and 1
     * for a directory.
     */
    public static final String CLIP_PATH = "clipboardPath";
    /**
     * Key for a boolean that is true when the clipboard holds a cut (move) rather than a copy.
     */
    public static final String CLIP_MOVE = "clipboardMove";
    public static final String PASTE_FILE = "pasteFile";

    private UnifiedFolder unifiedFolder;
    /**
     * These lists are refilled in place and passed to every new adapter, which keeps the
     * references to choose icons. navigateDown and the selection actions also use them to tell
     * files from directories.
     */
    private final List<String> dirs = new ArrayList<>();
    private final List<String> files = new ArrayList<>();
    /**
     * A path containing no "/" counts as the top level. For example, "a/b" goes up to "a", and
     * going up from "a" leaves this fragment.
     */
    private String path;

    private RCloneHelper helper;
    private ListView list;
    private FileDirAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_raid_explorer, container, false);
        setHasOptionsMenu(true);

        // get the unifiedFolder and the path from the arguments, because this fragment has only a default constructor
        unifiedFolder = (UnifiedFolder) getArguments().getSerializable("unifiedFolder_");
        path = getArguments().getString("path");


        try {
            helper = new RCloneHelperImpl((AppCompatActivity) getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The list must be assigned before loadList runs, because loadList attaches the adapter
        // and listeners to it.
        list = view.findViewById(R.id.list);

        String[][] dirsAndFiles = unifiedFolder.dirsAndFiles(getActivity(), helper, path);
        dirs.clear();
        dirs.addAll(Arrays.asList(dirsAndFiles[0]));
        files.clear();
        files.addAll(Arrays.asList(dirsAndFiles[1]));

        loadList();

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.explorer_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In select mode only download, copy, move and delete are shown; otherwise only paste, new
        // directory, reload and upload. This reads the adapter, so onCreateView must already have
        // run.
        menu.findItem(R.id.paste).setVisible(!adapter.getSelectMode());
        menu.findItem(R.id.new_dir).setVisible(!adapter.getSelectMode());
        menu.findItem(R.id.reload).setVisible(!adapter.getSelectMode());
        menu.findItem(R.id.upload).setVisible(!adapter.getSelectMode());
        menu.findItem(R.id.download).setVisible(adapter.getSelectMode());
        menu.findItem(R.id.copy).setVisible(adapter.getSelectMode());
        menu.findItem(R.id.move).setVisible(adapter.getSelectMode());
        menu.findItem(R.id.delete).setVisible(adapter.getSelectMode());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each handled item returns true so the menu stops dispatching; other ids are left to
            // the superclass.
            case R.id.upload:
                uploadClicked();
                break;
            case R.id.new_dir:
                newDirClicked();
                break;
            case R.id.paste:
                pasteClicked();
                break;
            case R.id.reload:
                reloadClicked();
                break;
            case R.id.download:
                downloadClicked();
                break;
            case R.id.copy:
                copyClicked();
                break;
            case R.id.move:
                moveClicked();
                break;
            case R.id.delete:
                deleteClicked();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void navigateUp() {
        // When rows are selected, going up first leaves select mode and discards the checks,
        // without changing the directory.
        if (adapter.getSelectMode()) {
            adapter.setSelectMode(false);
        } else {
            // without a "/" in the path the root of the unified folder is reached
            int lastIndex = path.lastIndexOf("/");
            if (lastIndex < 0) {
                // Replaces this fragment in content_main with a new UnifiedFolderFragment.
                Fragment fragment = new UnifiedFolderFragment();
                getActivity().getFragmentManager().beginTransaction().
                        replace(R.id.content_main, fragment, "raid_fragment").commit();
            } else {
                path = path.substring(0, lastIndex);
                loadList();
            }
        }
    }

    public void navigateDown(String enterThis) {
        // The files list is tested first, so a name found in both lists is treated as a file and
        // downloaded rather than entered.
        if (files.contains(enterThis)) {
            // items is a file
            if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                // Builds the remote path from the current path, for example "docs" plus
                // "notes.txt" gives "docs/notes.txt".
                unifiedFolder.downloadFile(getActivity(), helper, path + "/" + enterThis);
            }
        } else if (dirs.contains(enterThis)) {
            // items is a directory
            path += "/" + enterThis;
            // For example, path "a" becomes "a/b" on entering "b"; the listing is then reloaded
            // for the deeper path.
            loadList();
        } else {
            // items is neither in files nor in dirs
            Toast.makeText(getActivity(), R.string.item_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadList() {
        String[][] dirsAndFiles = unifiedFolder.dirsAndFiles(getActivity(), helper, path);
        dirs.clear();
        dirs.addAll(Arrays.asList(dirsAndFiles[0]));
        files.clear();
        files.addAll(Arrays.asList(dirsAndFiles[1]));


        // Building a new adapter on every load resets select mode to off and all checks to false.
        adapter = new FileDirAdapter(getActivity(), R.layout.list_item_with_icon_multi_choice, dirs, files);
        list.setAdapter(adapter);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the position is the entry name held by the adapter, in
                // dirs-then-files order.
                navigateDown((String) list.getItemAtPosition(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Entering select mode marks the pressed row as the first selection. Returning
                // true consumes the long press, so no item click follows it.
                adapter.setSelectMode(true);
                adapter.getChecked()[position] = true;

                return true;
            }
        });
    }


    private void uploadClicked() {
        if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // select a file to upload
            Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            fileIntent.setType("*/*");
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                String chooserTitle = getResources().getString(R.string.select_file_to_upload);
                // The chosen document comes back through onActivityResult under
                // UPLOAD_SELECT_CODE.
                startActivityForResult(Intent.createChooser(fileIntent, chooserTitle), MainActivity.UPLOAD_SELECT_CODE);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), R.string.warning_no_filemanager, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void newDirClicked() {
        if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.name);
            final EditText editText = new EditText(getActivity());
            dialog.setView(editText);

            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // if the editText is empty, the new-directory dialog is shown again
                    if (editText.getText().toString().length() < 1) {
                        Toast.makeText(getActivity(), R.string.enter_a_raid_name, Toast.LENGTH_SHORT).show();
                        newDirClicked();
                    } else {
                        // Creates the entered name as a subdirectory of the current path.
                        unifiedFolder.mkDir(getActivity(), helper, path, editText.getText().toString());
                    }
                    // Runs in both branches. On empty input the list is reloaded while the dialog
                    // is shown again.
                    loadList();
                }
            });
            dialog.create().show();
        }
    }

    public void pasteClicked() {
        if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // get the file to paste from clipboard, which is in SharedPreferences
            SharedPreferences sharedPref = getActivity().getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);
            Set<String> clippedSet = sharedPref.getStringSet(CLIP_PATH, null);

            // if there is no file in clipboard, cancel
            if (clippedSet == null || clippedSet.size() < 1) {
                Toast.makeText(getActivity(), R.string.nothing_to_paste, Toast.LENGTH_SHORT).show();
            } else {
                for (String clipped : clippedSet) {
                    // get if the file should be moved or copied
                    boolean move = sharedPref.getBoolean(CLIP_MOVE, false);

                    // last position is reserved to indicate if the element is file or dir
                    boolean isFile = "0".equals(clipped.substring(clipped.length() - 1));
                    // get rid of the last indication-position and get the right path
                    clipped = clipped.substring(0, clipped.length() - 1);

                    if (move) {
                        // if the current path starts with clipped, this item cannot be moved
                        if ((path + "/").startsWith(clipped + "/")) {
                            continue;
                        }
                    }

                    String[] split = clipped.split("/");
                    // The target keeps only the last name segment: clipped "docs/photos" pasted at
                    // path "backup" becomes "backup/photos".
                    String pasteFilePath = path + "/" + split[split.length - 1];


                    if (move) {
                        unifiedFolder.move(getActivity(), helper, clipped,
                                pasteFilePath, isFile);
                    } else {
                        unifiedFolder.copy(getActivity(), helper, clipped,
                                pasteFilePath);
                    }
                }

                // clear the clipboard after pasting
                sharedPref.edit().clear().apply();

                loadList();
            }
        }
    }

    public void reloadClicked() {
        if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // since every subfolderstructure has to be synced recursively, this can take a while and will be started in a new thread
            String title = getResources().getString(R.string.please_wait);
            String message = getResources().getString(R.string.reloading_folder_structure);

            // The final true makes the dialog indeterminate, since the length of the recursive
            // sync is not known.
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), title, message, true);
            // The list is reloaded when the dialog is dismissed, which happens only after the
            // background sync finishes.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadList();
                }
            });

            // background thread to sync the subfolderstructure
            new Thread(new Runnable() {
                @Override
                public void run() {
                    unifiedFolder.syncSubFolderStructure(getActivity(), helper, path);
                    progressDialog.dismiss();
                }
            }).start();
        }
    }

    public void downloadClicked() {
        if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // Index i addresses both the checked array and the list items, since both follow the
            // adapter's dirs-then-files order.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getChecked()[i]) {
                    String fileOrDir = (String) list.getItemAtPosition(i);
                    // The second argument is true when the entry is a directory.
                    unifiedFolder.download(getActivity(), helper, path + "/" + fileOrDir,
                            dirs.contains(fileOrDir));
                }
            }
            // Rebuilding the adapter also ends select mode and clears the selection.
            loadList();
        }
    }

    public void copyClicked() {
        // copying means putting elements into clipboard
        SharedPreferences sharedPref = getActivity().getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);

        // A HashSet collapses duplicate paths. clear() before putStringSet replaces any earlier
        // clipboard content rather than adding to it.
        Set<String> clippedSet = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getChecked()[i]) {
                String fileOrDir = (String) list.getItemAtPosition(i);
                // add 0 for file or add 1 for directory at the end (to later indicate the type of the element without checking it costly)
                int isDir = dirs.contains(fileOrDir) ? 1 : 0;
                // copy mode: move = false
                clippedSet.add(path + "/" + fileOrDir + isDir);
            }
        }
        // Storing move as false makes paste copy the entries and leave the originals in place.
        sharedPref.edit().clear().putStringSet(CLIP_PATH, clippedSet).putBoolean(CLIP_MOVE, false).apply();
        loadList();
    }

    /**
     * Works like copyClicked but stores CLIP_MOVE as true, so paste moves the entries and skips
     * any target inside itself.
     */
    public void moveClicked() {
        // moving means putting elements into clipboard
        SharedPreferences sharedPref = getActivity().getSharedPreferences(CLIP_PREF, Context.MODE_PRIVATE);

        Set<String> clippedSet = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getChecked()[i]) {
                String fileOrDir = (String) list.getItemAtPosition(i);
                // add 0 for file or add 1 for directory at the end (to later indicate the type of the element without checking it costly)
                int isDir = dirs.contains(fileOrDir) ? 1 : 0;
                // cut mode: move = true
                clippedSet.add(path + "/" + fileOrDir + isDir);
            }
        }
        sharedPref.edit().clear().putStringSet(CLIP_PATH, clippedSet).putBoolean(CLIP_MOVE, true).apply();
        loadList();
    }

    public void deleteClicked() {
        if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getChecked()[i]) {
                    String fileOrDir = (String) list.getItemAtPosition(i);
                    String completePath = path + "/" + fileOrDir;

                    // The flag tells unifiedFolder whether the entry is a directory or a file.
                    unifiedFolder.delete(getActivity(), helper, completePath, dirs.contains(fileOrDir));
                }
            }
            loadList();
        }
    }

    /**
     * Uploads the local file into the current directory and then reloads the listing.
     */
    public void uploadFile(String localPath) {
        if (!NetworkChangeReceiver.isNetworkAllowed(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            unifiedFolder.upload(getActivity(), helper, localPath, path);
            loadList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // in requestCode, the type of the result is given. If there is no result, data is null, then it is set to 0, so requestCode becomes 0
        int result = data == null ? 0 : requestCode;

        switch (result) {
            // type: Intent.ACTION_OPEN_DOCUMENT
            case MainActivity.UPLOAD_SELECT_CODE:
                // get the fileLocation and start the upload process
                String finalPath = UcsUtils.getPath(getActivity(), data.getData());
                uploadFile(finalPath);
                break;
            default:
        }
    }
}
