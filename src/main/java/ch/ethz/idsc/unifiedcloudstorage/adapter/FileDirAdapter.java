/*
 * Shows one directory's entries as list rows, with directory names first and then file names, each
 * with a folder or file icon. Each row also has a checkbox that is visible only in select mode. A
 * boolean array indexed like the combined list records which rows are checked. While select mode
 * is on, tapping a row flips its entry and recolors the row. Turning select mode off replaces the
 * array with an all-false one. Callers act on the selection by reading the array through
 * getChecked.
 */
package ch.ethz.idsc.unifiedcloudstorage.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ethz.idsc.unifiedcloudstorage.R;

import java.util.ArrayList;
import java.util.List;

public class FileDirAdapter extends ArrayAdapter<String> {
    /**
     * Indexed by position in dirsAndFiles, in the order dirs then files. Its length is fixed when
     * the array is allocated, so it matches the item count only while the lists keep the size they
     * had then.
     */
    private boolean[] checked;
    private boolean selectMode;
    private Context context;
    private @LayoutRes int resource;
    private List<String> files;
    private List<String> dirs;
    private List<String> dirsAndFiles;

    public FileDirAdapter(@NonNull Context context, @LayoutRes int resource, List<String> dirs, List<String> files) {
        super(context, resource);
        // Fills the ArrayAdapter's own items in the same dirs-then-files order as dirsAndFiles.
        // This lets getItem or getItemAtPosition(i) and checked[i] refer to the same name.
        addAll(dirs);
        addAll(files);

        this.context = context;
        this.resource = resource;
        this.dirs = dirs;
        this.files = files;
        dirsAndFiles = new ArrayList<>();
        dirsAndFiles.addAll(dirs);
        dirsAndFiles.addAll(files);

        // A new boolean array starts all false, so nothing is checked and the checkboxes are
        // hidden until select mode is switched on.
        checked = new boolean[dirsAndFiles.size()];
        selectMode = false;
    }

    /**
     * A fresh row is inflated on every call without reusing convertView, so all row state is
     * rebuilt from checked and selectMode each time.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View listItemView = layoutInflater.inflate(resource, parent, false);

        final TextView label = listItemView.findViewById(R.id.label);
        final ImageView icon = listItemView.findViewById(R.id.icon);
        final CheckBox checkBox = listItemView.findViewById(R.id.checkbox);

        String itemTitle = dirsAndFiles.get(position);

        checkBox.setText(null);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checked[position]);
        if (checked[position]) {
            listItemView.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_light));
        } else {
            listItemView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
        }

        // The dirs list is tested first, so a name present in both lists gets the folder icon. A
        // name in neither list keeps whatever icon the layout sets.
        if (dirs.contains(itemTitle)) {
            icon.setImageResource(R.drawable.icon_folder1);
        } else if (files.contains(itemTitle)) {
            icon.setImageResource(R.drawable.icon_file1);
        }
        label.setText(itemTitle);

        // Only in select mode does the row get its own click listener. A row with a click listener
        // consumes the tap, so a tap toggles the check instead of reaching the list's item click
        // handler.
        if (selectMode) {
            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes into the shared array directly, so code holding getChecked() sees the
                    // change at once without notifyDataSetChanged.
                    checked[position] = !checked[position];
                    checkBox.setChecked(checked[position]);

                    if (checked[position]) {
                        listItemView.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_light));
                    } else {
                        listItemView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
                    }
                    listItemView.refreshDrawableState();
                }
            });
        }

        return listItemView;
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    /**
     * Turning select mode on keeps any existing checks; turning it off discards them all.
     * notifyDataSetChanged rebuilds the rows so checkbox visibility and background colors follow
     * the new state.
     */
    public void setSelectMode(boolean select) {
        selectMode = select;
        if (!select)
            checked = new boolean[dirsAndFiles.size()];
        notifyDataSetChanged();
    }

    /**
     * Returns the live array, so writes by the caller, such as a long press marking a row, take
     * effect at the next getView.
     */
    public boolean[] getChecked() {
        return checked;
    }
}
