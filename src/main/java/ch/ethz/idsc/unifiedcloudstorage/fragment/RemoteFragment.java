/*
 * Lists the rclone remotes and lets the user create, encrypt, delete and reauthorize them through
 * chains of dialogs. onCreateView must run first: it sets helper and remotesList, and every later
 * method uses both. The options menu starts each flow. A plain remote goes from a name dialog to a
 * type dialog. An encrypted remote goes from a remote picker to a name dialog. Each change to the
 * config runs through runAndReload, which calls rclone on a worker thread, shows any returned text
 * and then rebuilds the list on the UI thread.
 */
package ch.ethz.idsc.unifiedcloudstorage.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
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
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import ch.ethz.idsc.unifiedcloudstorage.impl.RCloneHelperImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This fragment shows the rclone remotes with their types.
 * User can add remotes, add encrypted remotes over an existing one
 * and delete remotes. A long press on a remote reauthorizes it.
 */
public class RemoteFragment extends Fragment {

    /**
     * Created in onCreateView; every rclone call of this fragment goes through it.
     */
    private RCloneHelper helper;

    /**
     * loadRemoteList replaces both its adapter and its long-click listener on each call.
     */
    private ListView remotesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote, container, false);
        // Without this the fragment's onCreateOptionsMenu is never called, and the remote menu
        // items never appear.
        setHasOptionsMenu(true);
        remotesList = view.findViewById(R.id.list_remotes);
        //Load RClone and initialize the helper
        try {
            // The cast requires the hosting activity to be an AppCompatActivity, or it throws
            // ClassCastException.
            helper = new RCloneHelperImpl((AppCompatActivity) getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs only after both remotesList and helper are assigned, since it uses both.
        loadRemoteList();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.remote_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.new_remote:
                // A null cryptTarget selects the plain-remote flow, which asks for the provider
                // type next.
                showSetNameDialog(null);
                break;
            case R.id.new_crypt_remote:
                newCryptRemoteClicked();
                break;
            case R.id.delete:
                deleteClicked();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows every configured remote as "name (type)", sorted by name.
     */
    public void loadRemoteList(){
        Map<String, String> types;
        try {
            types = helper.getRClone().listRemotesWithType();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the list is rebuilt empty instead of keeping the entries from before.
            types = new HashMap<>();
        }
        final Map<String, String> remotesWithType = types;
        final String[] names = remotesWithType.keySet().toArray(new String[0]);
        // items is built in the same sorted order, so a list position is also an index into names.
        // For example {b=drive, a=crypt} gives names [a, b] and items ["a (crypt)", "b (drive)"],
        // and a long press at position 1 reauthorizes b as drive.
        Arrays.sort(names);
        String[] items = new String[names.length];
        for (int i = 0; i < names.length; i++)
            items[i] = names[i] + " (" + remotesWithType.get(names[i]) + ")";
        remotesList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
        //A long press reauthorizes the remote with its stored credentials
        remotesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // names and remotesWithType belong to this call; each reload installs a new
                // listener with fresh copies.
                helper.reauthorize(names[position], remotesWithType.get(names[position]));
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    /**
     * Asks for the name of a new remote and reopens itself until it is non-empty. Without a
     * cryptTarget the provider type is asked next, else an encrypted remote over cryptTarget is
     * created.
     */
    public void showSetNameDialog(final String cryptTarget){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.name);
        final EditText editText = new EditText(getActivity());
        builder.setView(editText);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String name = editText.getText().toString();
                // Only an empty string is rejected; a name made of spaces passes. On rejection a
                // fresh dialog opens with the same cryptTarget, so an encrypted-remote flow stays
                // on its target.
                if (name.length() < 1) {
                    Toast.makeText(getActivity(), R.string.enter_a_remote_name, Toast.LENGTH_SHORT).show();
                    showSetNameDialog(cryptTarget);
                } else if (cryptTarget == null)
                    showSelectTypeDialog(name);
                else
                    createCryptRemote(name, cryptTarget);
            }
        });
        builder.create().show();
    }

    /**
     * The types are rclone's type names, as RClone.StorageProvider lists them.
     */
    private void showSelectTypeDialog(final String name){
        // The dialog shows this same array, so types[which] is the entry that was tapped.
        final String[] types = getResources().getStringArray(R.array.provider_types);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_type);
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String type = types[which];
                runAndReload(new RemoteTask() {
                    @Override
                    public String run() throws IOException {
                        helper.createRemote(name, type);
                        // No text is returned, so runAndReload only reloads the list afterwards.
                        return null;
                    }
                });
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    public void newCryptRemoteClicked(){
        // Taken once; the click index below indexes this same array.
        final String[] remotes = helper.getRemotes();
        // With no remotes there is nothing to encrypt, so a toast is shown instead of an empty
        // picker.
        if (remotes.length == 0) {
            Toast.makeText(getActivity(), R.string.define_remote, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_remote_to_encrypt);
        builder.setItems(remotes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen remote becomes cryptTarget, so the name dialog ends in
                // createCryptRemote.
                showSetNameDialog(remotes[which]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Creates the encrypted remote, then shows the generated password, which the user has to keep.
     */
    private void createCryptRemote(final String name, final String target){
        runAndReload(new RemoteTask() {
            @Override
            public String run() throws IOException {
                // The returned password reaches runAndReload, which shows it in a dialog before
                // the reload.
                return helper.createCryptRemote(name, target);
            }
        });
    }

    private void deleteClicked(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_remotes_title);
        // A null checked array starts every item unchecked, and a null listener leaves the check
        // state in the list view, which is read when the button is pressed.
        builder.setMultiChoiceItems(helper.getRemotes(), null, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView listView = ((AlertDialog) dialog).getListView();
                // Each checked row's label is a remote name, and the set holds every name once.
                final Set<String> checkedRemotes = new HashSet<>();
                for (int i = 0; i < listView.getCount(); i++) {
                    if (listView.isItemChecked(i))
                        checkedRemotes.add(listView.getItemAtPosition(i).toString());
                }
                runAndReload(new RemoteTask() {
                    @Override
                    public String run() throws IOException {
                        // If one removal throws, the remaining ones are skipped, and runAndReload
                        // still reloads the list.
                        for (String remote : checkedRemotes)
                            helper.removeRemote(remote);
                        return null;
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * rclone config blocks until rclone exits, so the task runs on its own thread. Afterwards, on
     * the UI thread, the text that the task returned (if any) is shown and the list is reloaded.
     */
    private void runAndReload(final RemoteTask task){
        // Captured before the thread starts, because getActivity() returns null once the fragment
        // is detached; the UI-thread callback uses this reference.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // An IOException leaves result null, so no dialog is shown, but the reload
                    // still runs.
                    result = task.run();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An effectively final copy, so the inner Runnable can read it.
                final String shown = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shown != null)
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.crypt_password)
                                    .setMessage(shown)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create().show();
                        // loadRemoteList needs getActivity() for its adapter, so it is skipped
                        // once the fragment has been detached.
                        if (isAdded())
                            loadRemoteList();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the text to show the user when it is done, or null.
     */
    private interface RemoteTask {
        /**
         * Called on a worker thread, so implementations must not touch views.
         */
        String run() throws IOException;
    }
}
