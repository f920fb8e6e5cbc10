/*
 * Keeps one logical folder spread over a set of remotes, running each storage operation on every
 * remote in parallel through RCloneHelper while mirroring the folder tree in a local
 * SharedPreferences cache. Each operation starts one thread per remote via
 * startThreadForEachRemote, then updates the cache file named UF_PREFIX plus the folder name. That
 * file holds two string sets of slash-separated paths under FOLDERS_KEY and FILES_KEY. Browsing
 * reads only this cache, so syncFolderStructure or syncSubFolderStructure must run first to fill
 * it from the remotes' listings. create registers the folder's remote set in a separate
 * preferences file named by UF_PREFIX alone, and uploads go to just one remote, the one with the
 * smallest value in UnifiedFolderFragment's stats.
 */
package ch.ethz.idsc.unifiedcloudstorage.impl;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import ch.ethz.idsc.unifiedcloudstorage.R;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;
import ch.ethz.idsc.unifiedcloudstorage.fragment.UnifiedFolderFragment;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the folder's name, mode and remote names. The name selects both the remote directory
 * UF_PREFIX+name and the local cache file, so changing it through setName points every later call
 * at a different directory and cache.
 */
public class UnifiedFolder implements Serializable {
    /**
     * Serves three roles: prefix of the remote directory, prefix of the per-folder cache file,
     * and, used alone, the name of the registry file that create writes to.
     */
    public static final String UF_PREFIX = "unifiedFolder_";
    private static final String FOLDERS_KEY = "folders";
    private static final String FILES_KEY = "files";
    private String name;
    private RaidMode mode;
    private Set<String> remotes;
    /**
     * Shared by create's worker threads: each one writes false when its mkdir fails and none
     * writes true, so a single failing remote is enough to fail the whole create.
     */
    private boolean createResult;

    public UnifiedFolder(String name, RaidMode mode, Set<String> remotes){
        this.name = name;
        this.mode = mode;
        this.remotes = remotes;
    }

    /**
     * Lists the direct children of path from the cache alone, as two sorted arrays: folder names
     * first, file names second. For example, path "a" with folders {"a/b","a/b/c"} and files
     * {"a/x.txt","a/b/y"} gives [["b"],["x.txt"]].
     */
    public String[][] dirsAndFiles(Context context, RCloneHelper helper, String path){
        SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX+name, Context.MODE_PRIVATE);
        Set<String> folders = sprefs.getStringSet(FOLDERS_KEY, new HashSet<>());
        Set<String> currentFolders = new HashSet<>();
        for (String folder : folders){
            // Matching on path plus "/" keeps a sibling such as "ab" from counting as a child of
            // "a". After the prefix is stripped, any entry that still contains "/" lies deeper
            // down and is skipped.
            if (folder.startsWith(path + "/")){
                folder = folder.substring(path.length()+1);
                if (!folder.contains("/") && !folder.isEmpty()){
                    currentFolders.add(folder);
                }
            }
        }

        Set<String> files = sprefs.getStringSet(FILES_KEY, new HashSet<>());
        Set<String> currentFiles = new HashSet<>();
        for (String file : files){
            if (file.startsWith(path + "/")){
                file = file.substring(path.length()+1);
                if (!file.contains("/") && !file.isEmpty()){
                    currentFiles.add(file);
                }
            }
        }

        String[][] dirsAndFiles =new String[][]{currentFolders.toArray(new String[0]),currentFiles.toArray(new String[0])};
        // Both arrays are sorted because they come out of HashSets, which have no stable order.
        Arrays.sort(dirsAndFiles[0]);
        Arrays.sort(dirsAndFiles[1]);
        return dirsAndFiles;
    }

    /**
     * Gives only the folder half of dirsAndFiles as a new set, so the sorting is lost.
     */
    public Set<String> dirs(Context context, RCloneHelper helper, String path){
        return new HashSet<>(Arrays.asList(dirsAndFiles(context, helper, path)[0]));
    }

    public boolean create(Activity activity, RCloneHelper helper){
        createResult = true;
        // Creates the directory UF_PREFIX+name on every remote at the same time.
        Set<Thread> threads = startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                try {
                    helper.getRClone().mkdir(remote, UF_PREFIX + name);
                } catch (IOException e) {
                    e.printStackTrace();
                    createResult = false;
                }
            }
        });
        // The join must finish before createResult is read; otherwise some threads could still be
        // running and report their failures too late.
        joinAllThreads(threads);
        if (createResult){
            SharedPreferences raidPref = activity.getSharedPreferences(UF_PREFIX, Context.MODE_PRIVATE);
            // commit runs synchronously, so the returned value tells whether the registry write
            // succeeded. The entry stores a copy of the remote set under the folder name.
            return raidPref.edit().putStringSet(name, new HashSet<>(remotes)).commit();
        }
        return false;
    }

    /**
     * Starts the delete on each remote without waiting for it, then drops from the cache the path
     * itself and everything below it. For path "a/b" this removes "a/b" and "a/b/c" but keeps
     * "a/bc".
     */
    public void delete(Context context, RCloneHelper helper, String path, boolean isDir) {
        startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                helper.delete(remote, path, isDir);
            }
        });

        SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX + name, Context.MODE_PRIVATE);
        Set<String> folderSet = sprefs.getStringSet(FOLDERS_KEY, new HashSet<>());
        Set<String> foldersToRemove = new HashSet<>();
        for (String folder : folderSet){
            if (folder.equals(path) || folder.startsWith(path+"/")){
                foldersToRemove.add(folder);
            }
        }
        folderSet.removeAll(foldersToRemove);

        Set<String> fileSet = sprefs.getStringSet(FILES_KEY, new HashSet<>());
        Set<String> filesToRemove = new HashSet<>();
        for (String file : fileSet){
            if (file.equals(path) || file.startsWith(path+"/")){
                filesToRemove.add(file);
            }
        }
        fileSet.removeAll(filesToRemove);

        // Clears the file and writes both sets back, so it holds exactly these two keys
        // afterwards.
        sprefs.edit().clear().putStringSet(FOLDERS_KEY, folderSet).putStringSet(FILES_KEY, fileSet).apply();
    }

    /**
     * Posts an ongoing download notification and fetches path from the remotes. A background
     * thread then waits for the file to appear in the public Downloads directory and replaces the
     * notification with one whose tap opens the file.
     */
    public void download(Context context, RCloneHelper helper, String path, boolean isDir) {
        String[] split = path.split("/");
        int id = UcsUtils.postNotification(context, android.R.drawable.stat_sys_download,
                "download", "downloading " + split[split.length -1], NotificationCompat.PRIORITY_MAX, true);
        Set<Thread> threads = startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                try {
                    // Skips any remote whose reported size for path is zero. Any error on a remote
                    // is only logged, so the other remotes carry on.
                    if (helper.getRClone().size(remote, path) != 0) {
                        helper.downloadFileOrFolder(remote, path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The joins and the polling run on their own thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                joinAllThreads(threads);
                UcsUtils.cancelNotification(context, id);

                // The file is looked for under the last path segment, so "docs/report.pdf" is
                // expected at Downloads/report.pdf.
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(path, split[split.length -1]);
                int attemps = 0;
                // Polls once a second. The check that follows the 31st sleep gives up with a
                // toast, after about 31 seconds.
                while(!file.exists() || !file.canRead()){
                    attemps++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (attemps > 30) {
                        // Toasts must be shown on the UI thread
                        helper.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.coulld_not_load_file, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                }
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context,
                        "ch.ethz.idsc.unifiedcloudstorage.downloadfileprovider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String filePath = file.getAbsolutePath();
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf(".") + 1));
                if (type == null){
                    type = "*/*";
                }
                intent.setDataAndType(uri, type);
                // Grants the chosen viewer read access to the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                builder.setContentTitle("download finished");
                builder.setContentText(split[split.length -1]);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);

                // Picks a random id so that each finished download normally gets its own
                // notification instead of replacing an earlier one.
                int id = (int) (Integer.MAX_VALUE * Math.random());
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(id, builder.build());
            }
        }).start();
    }

    /**
     * Does the same fetch and wait as download, but blocks the user with a progress dialog and
     * opens the file in a viewer directly instead of posting a notification.
     */
    public void downloadFile(Context context, RCloneHelper helper, String path) {
        String title = context.getResources().getString(R.string.please_wait);
        String message = context.getResources().getString(R.string.loading_file);
        // ProgressDialog.show needs a thread with a Looper, so this method is meant to be called
        // from the UI thread.
        ProgressDialog progressDialog = ProgressDialog.show(context, title, message, true);
        String[] split = path.split("/");
        Set<Thread> threads = startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                try {
                    if (helper.getRClone().size(remote, path) != 0) {
                        helper.downloadFileOrFolder(remote, path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This thread dismisses the dialog on both the failure and the success path, so it
                // never stays on screen.
                joinAllThreads(threads);
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(path, split[split.length -1]);
                int attemps = 0;
                // Gives up after about 31 seconds, as download() does, and closes the dialog.
                while(!file.exists() || !file.canRead()){
                    attemps++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (attemps > 30) {
                        progressDialog.dismiss();
                        // Toasts must be shown on the UI thread
                        helper.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.coulld_not_load_file, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }

                // Waits one further second after the file becomes readable before it is handed to
                // a viewer.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Uri uri = FileProvider.getUriForFile(context,
                        "ch.ethz.idsc.unifiedcloudstorage.downloadfileprovider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String filePath = file.getAbsolutePath();
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf(".") + 1));
                if (type == null){
                    type = "*/*";
                }
                intent.setDataAndType(uri, type);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                progressDialog.dismiss();
                context.startActivity(intent);
            }
        }).start();
    }

    /**
     * Copies fromPath to toPath inside each remote without waiting, and adds the copied entries to
     * the cache while keeping the originals. Copying "a" to "c" adds "c" and turns "a/b" into
     * "c/b".
     */
    public void copy(Context context, RCloneHelper helper, String fromPath, String toPath) {
        startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                try {
                    helper.getRClone().size(remote, fromPath);
                    helper.copy(remote, fromPath, remote, toPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX + name, Context.MODE_PRIVATE);
        Set<String> folderSet = sprefs.getStringSet(FOLDERS_KEY, new HashSet<>());
        Set<String> newFolders = new HashSet<>();
        for (String folder : folderSet){
            if (folder.equals(fromPath) || folder.startsWith(fromPath+"/")){
                // The remainder after fromPath keeps its leading "/", so appending it to toPath
                // gives a well-formed path.
                newFolders.add(toPath+folder.substring(fromPath.length()));
            }
        }
        folderSet.addAll(newFolders);

        Set<String> fileSet = sprefs.getStringSet(FILES_KEY, new HashSet<>());
        Set<String> newFiles = new HashSet<>();
        for (String file : fileSet){
            if (file.equals(fromPath)){
                newFiles.add(toPath);
            } else if (file.startsWith(fromPath+"/")){
                newFiles.add(toPath + file.substring(fromPath.length()));
            }
        }
        fileSet.addAll(newFiles);

        sprefs.edit().clear().putStringSet(FOLDERS_KEY, folderSet).putStringSet(FILES_KEY, fileSet).apply();
    }

    /**
     * Moves fromPath to toPath on each remote, then rewrites every cached path at or under
     * fromPath so that it starts with toPath instead.
     */
    public void move(Context context, RCloneHelper helper, String fromPath, String toPath, boolean isFile) {
        Set<Thread> threds = startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                helper.move(remote, fromPath, remote, toPath);
            }
        });
        // For a file, a second thread per remote first waits for all the move threads and then
        // calls rmDir on toPath.
        if (isFile){
            startThreadForEachRemote(helper, new RaidRunnable() {
                @Override
                public void run(RCloneHelper helper, String remote) {
                    joinAllThreads(threds);
                    helper.rmDir(remote, toPath);
                }
            });
        }

        SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX + name, Context.MODE_PRIVATE);
        Set<String> folderSet = sprefs.getStringSet(FOLDERS_KEY, new HashSet<>());
        Map<String, String> newFolders = new HashMap<>();
        for (String folder : folderSet){
            if (folder.equals(fromPath) || folder.startsWith(fromPath+"/")){
                newFolders.put(folder, toPath+folder.substring(fromPath.length()));
            }
        }
        // New names are collected into a map first and the set is changed only afterwards, because
        // changing a HashSet while iterating over it throws ConcurrentModificationException.
        for(String folder: newFolders.keySet()){
            folderSet.remove(folder);
            folderSet.add(newFolders.get(folder));
        }

        Set<String> fileSet = sprefs.getStringSet(FILES_KEY, new HashSet<>());
        Map<String , String> newFiles = new HashMap<>();
        for (String file : fileSet){
            if (file.equals(fromPath)){
                newFiles.put(file, toPath);
                continue;
            }
            if (file.startsWith(fromPath+"/")){
                newFiles.put(file, toPath + file.substring(fromPath.length()));
            }
        }
        for(String file: newFiles.keySet()){
            fileSet.remove(file);
            fileSet.add(newFiles.get(file));
        }
        sprefs.edit().clear().putStringSet(FOLDERS_KEY, folderSet).putStringSet(FILES_KEY, fileSet).apply();
    }

    /**
     * Returns the key with the strictly smallest value, so on a tie the first key met wins. For
     * {r1=5, r2=3} it gives r2; an empty map gives null.
     */
    private String findSmallestRemote(Map<String, Long> stats) {
        String remote = null;
        long minSize = Long.MAX_VALUE;
        for (String key : stats.keySet()){
            if (stats.get(key) < minSize){
                remote = key;
                minSize = stats.get(key);
            }
        }
        return remote;
    }

    /**
     * Creates dirName under path on each remote without waiting, then caches the folder, so "a"
     * and "b" add "a/b".
     */
    public void mkDir(Context context, RCloneHelper helper, String path, String dirName) {
        startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                helper.mkDir(remote, path, dirName);
            }
        });

        SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX + name, Context.MODE_PRIVATE);
        Set<String> folderSet  = sprefs.getStringSet(FOLDERS_KEY, new HashSet<>());
        folderSet.add(path+"/"+dirName);
        sprefs.edit().remove(FOLDERS_KEY).apply();
        sprefs.edit().putStringSet(FOLDERS_KEY, folderSet).apply();
    }

    /**
     * Shows a toast when the local file is missing. Otherwise it sends the file to a single
     * remote, the one with the smallest stats value, and records it in the cache.
     */
    public void upload(Context context, RCloneHelper helper, String fromPath, String toPath){
        if (!new File(fromPath).exists()){
            Toast.makeText(context, R.string.selected_file_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Long> stats = UnifiedFolderFragment.getStats(helper.getActivity(), name);
            final String toRemote = findSmallestRemote(stats);
            helper.uploadFile(fromPath, toRemote, toPath);

            SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX + name, Context.MODE_PRIVATE);
            Set<String> fileSet  = sprefs.getStringSet(FILES_KEY, new HashSet<>());
            String[] split = fromPath.split("/");
            // Records the cached path as toPath plus the local file name, so "/sdcard/x/pic.jpg"
            // uploaded to "a" becomes "a/pic.jpg".
            fileSet.add(toPath+"/"+split[split.length-1]);
            sprefs.edit().remove(FILES_KEY).apply();
            sprefs.edit().putStringSet(FILES_KEY, fileSet).apply();
        }
    }

    /**
     * Rebuilds the whole cache from the union of every remote's folder listing, with lsd called at
     * depth 20, and its file listing under UF_PREFIX+name. A remote whose listing throws adds
     * nothing and is only logged.
     */
    public void syncFolderStructure(Context context, RCloneHelper helper) {
        // One listing thread per remote adds to these sets at the same time.
        final Set<String> folders = Collections.synchronizedSet(new HashSet<>());
        final Set<String> files = Collections.synchronizedSet(new HashSet<>());
        Set<Thread> threads = startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                try {
                    folders.addAll(Arrays.asList(helper.getRClone().lsd(remote, UF_PREFIX + name, 20)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    files.addAll(Arrays.asList(helper.getRClone().ls(remote, UF_PREFIX + name)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // The listing threads must all finish before the sets are copied into the cache.
        joinAllThreads(threads);

        SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX + name, Context.MODE_PRIVATE);
        Set<String> folderSet = sprefs.getStringSet(FOLDERS_KEY, new HashSet<>());
        folderSet.clear();
        folderSet.addAll(folders);

        Set<String> fileSet = sprefs.getStringSet(FILES_KEY, new HashSet<>());
        fileSet.clear();
        fileSet.addAll(files);

        // Makes sure each file's parent folders are cached. For "a/b/c.txt" the parent is "a/b";
        // if "a/b" is not cached, both "a" and "a/b" are added.
        for (String file : fileSet){
            String filePath = file.substring(0, file.lastIndexOf("/"));
            boolean pathCached = false;
            for (String folder : folderSet){
                if (folder.equals(filePath)){
                    pathCached = true;
                }
            }
            if (!pathCached){
                // add every parent folder of the file
                String[] split = filePath.split("/");
                // Pass i joins the first i+1 segments, so "a/b" gives "a" and then "a/b".
                for (int i = 0; i < split.length; i++) {
                    String newFolder = split[0];
                    for (int j = 1; j <= i; j++) {
                        newFolder += "/" + split[j];
                    }
                    folderSet.add(newFolder);
                }
            }
        }
        sprefs.edit().clear().putStringSet(FOLDERS_KEY, folderSet).putStringSet(FILES_KEY, fileSet).apply();
    }


    /**
     * Refreshes only the part of the cache below path. Cached entries starting with path plus "/"
     * are dropped and replaced by the fresh listings of path from every remote, while path itself
     * stays cached.
     */
    public void syncSubFolderStructure(Context context, RCloneHelper helper, String path){
        final Set<String> new_folders = Collections.synchronizedSet(new HashSet<>());
        final Set<String> new_files = Collections.synchronizedSet(new HashSet<>());
        Set<Thread> threads = startThreadForEachRemote(helper, new RaidRunnable() {
            @Override
            public void run(RCloneHelper helper, String remote) {
                try {
                    new_folders.addAll(Arrays.asList(helper.getRClone().lsd(remote, path, 20)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    new_files.addAll(Arrays.asList(helper.getRClone().ls(remote, path)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        joinAllThreads(threads);
        SharedPreferences sprefs = context.getSharedPreferences(UF_PREFIX + name, Context.MODE_PRIVATE);

        Set<String> folderSet = sprefs.getStringSet(FOLDERS_KEY, new HashSet<>());
        Set<String> folders_remove = new HashSet<>();
        for (String folder : folderSet){
            if (folder.startsWith(path+"/")){
                folders_remove.add(folder);
            }
        }

        folderSet.removeAll(folders_remove);
        folderSet.addAll(new_folders);

        Set<String> fileSet = sprefs.getStringSet(FILES_KEY, new HashSet<>());
        Set<String> files_remove = new HashSet<>();
        for (String file : fileSet){
            if (file.startsWith(path+"/")){
                files_remove.add(file);
            }
        }
        fileSet.removeAll(files_remove);
        fileSet.addAll(new_files);

        // Parent folders are checked against the fresh folder listing only, not the whole cache,
        // and the missing ones are added the same way as in syncFolderStructure.
        for (String file : new_files){
            String filePath = file.substring(0, file.lastIndexOf("/"));
            boolean pathCached = false;
            for (String folder : new_folders){
                if (folder.equals(filePath)){
                    pathCached = true;
                }
            }
            if (!pathCached){
                // add every parent folder of the file
                String[] split = filePath.split("/");
                for (int i = 0; i < split.length; i++) {
                    String newFolder = split[0];
                    for (int j = 1; j <= i; j++) {
                        newFolder += "/" + split[j];
                    }
                    folderSet.add(newFolder);
                }
            }
        }

        sprefs.edit().clear().putStringSet(FOLDERS_KEY, folderSet).putStringSet(FILES_KEY, fileSet).apply();
    }

    /**
     * Starts one thread per remote right away and returns them without joining. Callers that need
     * the results join this set; callers that ignore it return while the remote work goes on.
     */
    private Set<Thread> startThreadForEachRemote(final RCloneHelper helper, final RaidRunnable raidRunnable){
        final Set<Thread> threads = new HashSet<>();
        for (final String remote : remotes) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    raidRunnable.run(helper, remote);
                }
            });
            thread.start();
            threads.add(thread);
        }
        return threads;
    }

    /**
     * Joins the threads one after another. An interrupt is logged and the join moves on to the
     * remaining threads.
     */
    private void joinAllThreads(Collection<Thread> threads){
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RaidMode getMode() {
        return mode;
    }

    public void setMode(RaidMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the stored set itself, so changes made through it affect which remotes later
     * operations use.
     */
    public Set<String> getRemotes() {
        return remotes;
    }

    public void setRemotes(Set<String> remotes) {
        this.remotes = remotes;
    }

    /**
     * Has a single constant, ZERO, with value 0. The mode is stored and exposed but not consulted
     * by any operation in this class.
     */
    public enum RaidMode {
        ZERO(0);
        private final int value;
        RaidMode(int newValue) {
            value = newValue;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Called once per remote, each call on its own thread, so an implementation that writes to
     * shared state needs synchronized collections, as the sync methods use.
     */
    interface RaidRunnable {
        void run(RCloneHelper helper, String remote);
    }
}
