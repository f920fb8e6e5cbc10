package ch.ethz.idsc.unifiedcloudstorage.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ch.ethz.idsc.unifiedcloudstorage.R;
import ch.ethz.idsc.unifiedcloudstorage.api.RClone;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import ch.ethz.idsc.unifiedcloudstorage.impl.RCloneHelperImpl;
import ch.ethz.idsc.unifiedcloudstorage.impl.UnifiedFolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This fragment shows a list of Unified Folders.
 * User can delete of create new UFs.
 * Clicking on one UF loads it's contents in
 * the ExplorerFragment.
 */
public class UnifiedFolderFragment extends Fragment {

    /**
     * Name of the preferences file that holds per-folder sizes, keyed by folder name concatenated
     * with remote name.
     */
    public static final String STATS_PREFS = "statsPrefs";
    public static final String STATS_SIZE = "statsSize";

    private RCloneHelper helper;

    private ListView raidsList;
    private int longClickedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_raid, container, false);
        // Without this flag Android never calls onCreateOptionsMenu for this fragment, so the new
        // and delete actions would not appear.
        setHasOptionsMenu(true);
        raidsList = view.findViewById(R.id.list_raids);
        //Load RClone and initialize the helper
        try {
            // The constructor throws FileNotFoundException when the rclone binary or config file
            // is absent; the exception is only logged here, so helper is left null in that case.
            helper = new RCloneHelperImpl((AppCompatActivity) getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Load the UF list
        loadUfList();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.uf_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.new_uf:
                newUfClicked();
                break;
            case R.id.delete: deleteClicked();
                break;
                default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Folder names are the keys of the "unifiedFolder_" preferences file and each value is the set
     * of remote names. The display order follows the key set, which has no defined order. An empty
     * file gives an empty list.
     */
    public void loadUfList(){
        //Reads the shared preferences from memory
        Set<String> raids = getActivity().getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).getAll().keySet();
        //Create a list adapter displaying the names of the UFs only
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, raids.toArray(new String[0]));
        // Setting a new adapter replaces the old one, which is why every create or delete calls
        // this method again to refresh the list.
        raidsList.setAdapter(adapter);
        //Register a listener on the item, to open this UF
        raidsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Load the SharedPreferences of this UnifiedFolder
                //as a UF object
                SharedPreferences raidPref = getActivity().getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE);
                String name = (String) raidsList.getItemAtPosition(position);
                // An unknown name yields an empty remote set instead of null.
                Set<String> remotes = raidPref.getStringSet(name, new HashSet<String>());
                // Folders are always reopened in RaidMode.ZERO; the mode is not stored in
                // preferences.
                UnifiedFolder uf = new UnifiedFolder(name, UnifiedFolder.RaidMode.ZERO, remotes);
                //Create a new ExplorerFragment to open this UF
                Fragment fragment = new ExplorerFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("unifiedFolder_", uf);
                // The storage path is the prefix plus the name, e.g. "photos" gives
                // "unifiedFolder_photos". updateStats builds the same path when it asks rclone for
                // sizes.
                bundle.putString("path", "unifiedFolder_" + name);
                fragment.setArguments(bundle);
                //Load the ExplorerFragment
                getFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "raid_exporer_fragment").commit();
            }
        });
    }

    public void newUfClicked(){
        //Check if provider remotes are defined
        final String[] remotes = helper == null ? null : helper.getRemotes();
        // getRemotes returns an empty array when rclone listing fails, so an error, a failed
        // rclone install and having no remotes all lead to the define-remote toast.
        if (remotes != null && remotes.length != 0) {
            //Creates and displays the dialog asking for the cloud
            //providers list
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_remotes);
            //Create a list of checkboxes, to select more than one remotes
            builder.setMultiChoiceItems(remotes, null, null);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //On 'Ok' click get the list of selected cloud providers
                    ListView listView = ((AlertDialog) dialog).getListView();
                    Set<String> checkedProviders = new HashSet<>();
                    for (int i = 0; i < listView.getCount(); i++) {
                        if (listView.isItemChecked(i))
                            checkedProviders.add(listView.getItemAtPosition(i).toString());
                    }
                    if (checkedProviders.size() < 1) {
                        Toast.makeText(getActivity(), R.string.select_1_providers, Toast.LENGTH_SHORT).show();
                        // An empty selection reopens a fresh dialog, and the previous choices are
                        // not kept.
                        newUfClicked();
                    } else
                        showSetNameDialog(checkedProviders);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else
            Toast.makeText(getActivity(), R.string.define_remote, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for a folder name and reopens itself, keeping the same remotes, until the name is
     * non-empty and unused. Names are compared exactly as typed, with no trimming and with case
     * sensitivity.
     */
    public void showSetNameDialog(final Set<String> checkedRemotes){
        //Creates a set name dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.name);
        final EditText editText = new EditText(getActivity());
        builder.setView(editText);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Existing names are read at click time, so folders created while the dialog was
                // open are also rejected.
                Set<String> raidSet = getActivity().getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).getAll().keySet();
                //User clicked on 'Ok' button
                String name = editText.getText().toString();
                //The name must be non-empty and unique
                if (name.length() < 1){
                    Toast.makeText(getActivity(), R.string.enter_a_raid_name, Toast.LENGTH_SHORT).show();
                    showSetNameDialog(checkedRemotes);
                }else
                    if (raidSet.contains(name)){
                        Toast.makeText(getActivity(), R.string.raid_already_exists, Toast.LENGTH_SHORT).show();
                        showSetNameDialog(checkedRemotes);
                }else
                    createRaid(checkedRemotes, editText.getText().toString());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates a UnifiedFolder with the remote list and the name
     * given by the user.
     * @param checkedProviders list of cloud providers to be included to the UF
     * @param name the name of this unified folder
     */
    private void createRaid(Set<String> checkedProviders, String name) {
        //Creates the UF object and creates the folder
        UnifiedFolder unifiedFolder = new UnifiedFolder(name, UnifiedFolder.RaidMode.ZERO, checkedProviders);
        // A failed create still reloads the list, which then shows whatever ended up saved in
        // preferences.
        boolean created = unifiedFolder.create(getActivity(), helper);
        if (!created)
            Toast.makeText(getActivity(), R.string.failed_to_create_raid, Toast.LENGTH_SHORT).show();
        //Reload the UF list
        loadUfList();
    }

    /**
     * With no folders saved, the dialog opens with an empty list. Pressing Delete with nothing
     * checked only reloads the list.
     */
    private void deleteClicked(){
        Set<String> ufs = getActivity().getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).getAll().keySet();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_ufs_title);
        //Create a list of checkboxes, to select more than one ufs
        builder.setMultiChoiceItems(ufs.toArray(new String[0]), null, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //On 'Delete' click get the list of selected Unified Folders
                ListView listView = ((AlertDialog) dialog).getListView();
                Set<String> checkedUfs = new HashSet<>();
                for (int i = 0; i < listView.getCount(); i++) {
                    if (listView.isItemChecked(i))
                        checkedUfs.add(listView.getItemAtPosition(i).toString());
                }
                deleteUfs(checkedUfs);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes only the preference entries. Remote data and the entries in STATS_PREFS stay until
     * the next updateStats clears them.
     */
    public void deleteUfs(Set<String> ufs){
        for (String uf : ufs)
            getActivity().getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).edit().remove(uf).apply();
        //Reload the UF list
        loadUfList();
    }

    /**
     * Clears all stored sizes, then starts one thread per folder that queries each of its remotes
     * in turn. Results arrive asynchronously, so getStats called right after may still see missing
     * values. A size that fails to load leaves its key absent.
     */
    public static void updateStats(final RClone rclone, final Context context){
        //Gets all UFs saved in the application config
        Set<String> raids = context.getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).getAll().keySet();
        //Save the stats to this preferences file
        final SharedPreferences stats = context.getSharedPreferences(STATS_PREFS, Context.MODE_PRIVATE);
        stats.edit().clear().apply();
        //Loop through the ufs
        for (final String raid : raids){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //Get the providers in this uf
                    final Set<String> remotes = context.getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).getStringSet(raid, new HashSet<String>());
                    for (String remote : remotes) {
                        //Loop through the providers in this uf
                        try {
                            //Get the size of the uf at this provider
                            stats.edit().putLong(raid+remote, rclone.size(remote, "unifiedFolder_" + raid)).apply();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Returns remote name to stored size for one folder. Remotes with no stored value map to 0,
     * and an unknown folder gives an empty map.
     */
    public static Map<String, Long> getStats(Context context, String raid){
        final SharedPreferences stats = context.getSharedPreferences(STATS_PREFS, Context.MODE_PRIVATE);
        Set<String> remotes = context.getSharedPreferences("unifiedFolder_", Context.MODE_PRIVATE).getStringSet(raid, new HashSet<String>());
        Map<String, Long> statsMap = new HashMap<>();
        for (String remote : remotes)
            statsMap.put(remote, stats.getLong(raid+remote, 0));
        return statsMap;
    }
}
