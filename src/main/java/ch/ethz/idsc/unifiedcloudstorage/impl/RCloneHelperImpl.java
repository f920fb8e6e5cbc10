/*
 * Wraps an RClone command runner in higher-level remote, file and config operations for one
 * activity. The constructor builds the runner and refuses to finish unless the rclone binary and
 * config file both exist. Interactive rclone config sessions are driven by fixed answer sequences
 * that must match the prompt order. Copy, move, delete, mkdir, rmdir, download, upload and
 * reauthorize start a background thread and return at once, while the listing, remote, version and
 * config-file methods run on the calling thread. Failures on background threads are only printed,
 * so callers get no completion or error signal.
 */
package ch.ethz.idsc.unifiedcloudstorage.impl;

import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import ch.ethz.idsc.unifiedcloudstorage.R;
import ch.ethz.idsc.unifiedcloudstorage.api.RClone;
import ch.ethz.idsc.unifiedcloudstorage.api.RCloneHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RCloneHelperImpl implements RCloneHelper {

    //Define the size of the buffer for reading a file
    private static final int MAX_READ_BYTES = 8192;

    //Use the rclone implementation to call rclone commands
    private RClone rclone;
    //Activity from which to use the context
    private AppCompatActivity activity;

    /**
     * Throws FileNotFoundException, an IOException, when the install check fails, so callers never
     * receive a helper whose binary or config is missing.
     */
    public RCloneHelperImpl(AppCompatActivity activity) throws IOException{
        this.activity = activity;
        rclone = new RCloneImpl(activity);
        // The check reads paths from the RClone object, so it can only run after rclone is
        // assigned.
        if (!checkRCloneInstallation())
            throw new FileNotFoundException("Binary file or config file not found!");
    }

    @Override
    public void createRemote(String remoteName, String type) throws IOException{
        // Only InterruptedException is swallowed here; an IOException from config reaches the
        // caller. The answer count differs by type because local remotes skip the extra prompts
        // and the authorization wait.
        try {
            //When the provider is local the creation terminates immediately
            if ("local".equals(type))
                rclone.config(false, "n", remoteName, type, "", "y", "q");
            //Dropbox waits for the authorization
            else if ("dropbox".equals(type))
                rclone.config(true, "n", remoteName, type, "", "", "waitForAthorization_now", "y", "y", "q");
            //Any other provider
            else
                rclone.config(false, "n", remoteName, type, "", "", "y", "waitForAthorization_now", "y", "y", "q");
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    @Override
    public String createCryptRemote(String remoteName, String remotePath) throws IOException{
        // Stays null and is returned as null when the config session is interrupted.
        String password = null;
        //Create the crypted folder
        try {
            // The crypt target is given as "remote:", e.g. "drive" becomes "drive:". The answer
            // order must match rclone's crypt prompts; "" takes the default of
            // directory_name_encryption and of "Edit advanced config?".
            String passResult = rclone.config(false, "n", remoteName, "crypt", remotePath+":", "2",
                                "", "g", "64", "readResult_now", "y", "n", "", "y", "q")[0];
            // Takes the text after the first colon and its following space, up to the first
            // newline, of the first output element; for example "pass: abc123\nrest" yields
            // "abc123".
            password = passResult.substring(passResult.indexOf(":") + 2, passResult.indexOf("\n"));
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        return password;
    }

    @Override
    public void removeRemote(String remote) throws IOException {
        try {
            // Answers the config menu with "d" for delete, then the remote name, then "q" to quit.
            rclone.config(false, "d", remote, "q");
        }catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void copy(final String srcRemote, final String srcPath, final String destRemote, final String destPath) {
        // Runs on a new thread so the caller is not blocked; the copy has finished at no point the
        // caller can observe.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both ends use rclone's "remote:path" form, for example "drive" and "a/b.txt"
                    // give "drive:a/b.txt".
                    rclone.copyto(srcRemote+":"+srcPath, destRemote+":"+destPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void move(final String srcRemote, final String srcPath, final String destRemote, final String destPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    rclone.moveto(srcRemote+":"+srcPath, destRemote+":"+destPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public String[] getRemotes(){
        String[] remotes;
        try {
            remotes = rclone.listremotes();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty array, not null, tells callers that listing failed, the same result as
            // having no remotes.
            return new String[0];
        }
        return remotes;
    }

    @Override
    public void delete(final String remote, final String path, final boolean isDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Directories are removed with purge together with their contents, while
                    // single files use delete.
                    if (isDir)
                        rclone.purge(remote, path);
                    else
                        rclone.delete(remote, path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public String[][] listFilesAndDirs(final String remote, final String path, final int depth) {
        // Each set is written by one worker thread and read only after the join calls, which makes
        // those writes visible to this thread.
        final Set<String> dirs = new HashSet<>();
        Thread dirsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the directory listing uses depth; the file listing below is called
                    // without it.
                    dirs.addAll(Arrays.asList(rclone.lsd(remote, path, depth)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        dirsThread.start();

        final Set<String> files = new HashSet<>();
        Thread fileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    files.addAll(Arrays.asList(rclone.ls(remote, path)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        fileThread.start();

        // Both joins must complete before the sets are converted, otherwise an array could miss
        // entries still being added. A failed listing leaves its set empty.
        try {
            fileThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            dirsThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //Merges the directories and files in a 2D string array, containing the names of the dirs at [0][*] and
        //the names of the files at [1][*]
        return new String[][] { dirs.toArray(new String[dirs.size()]), files.toArray(new String[files.size()]) };
    }

    @Override
    public String checkRCloneVersion() throws IOException {
        return rclone.version();
    }

    @Override
    public RClone getRClone(){
        return rclone;
    }

    @Override
    public boolean checkRCloneInstallation(){
        File binary = new File(rclone.getRcloneBinaryPath());
        File config = new File(rclone.getDefaultOptions().getConfig());
        // True only if both files exist; either missing makes the constructor throw.
        return binary.exists() && config.exists();
    }

    @Override
    public boolean loadConfigFile(File configFile){
        boolean success;
        try (InputStream is = new FileInputStream(configFile)) {
            // The buffer is sized from available() and filled with a single read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // Overwrites the app's private config file, the same path that exportConfigFile reads
            // from.
            File destFile = new File(activity.getFilesDir().getAbsolutePath() + "/.rclone.conf");
            try (OutputStream os = new FileOutputStream(destFile)) {
                os.write(buffer);
                os.flush();
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public boolean exportConfigFile(File destinationPath){
        boolean success;
        try (InputStream is = new FileInputStream(activity.getFilesDir().getAbsolutePath() + "/.rclone.conf")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // destinationPath is treated as a directory; a millisecond value of 12345 produces
            // ".rclone12345.conf" inside it, so repeated exports do not overwrite each other.
            File destFile = new File(destinationPath.getAbsolutePath()+"/.rclone"+System.currentTimeMillis()+".conf");
            destFile.createNewFile();
            try (OutputStream os = new FileOutputStream(destFile)) {
                os.write(buffer);
                os.flush();
            }
            success =true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public void downloadFileOrFolder(final String remote, final String path){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the last path segment names the local copy, so "docs/report.pdf" is saved
                // as report.pdf in the public Downloads directory.
                String[] out = path.split("/");
                String localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                try {
                    rclone.copyto(remote+":"+path, localPath+"/"+out[out.length-1]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void reauthorize(final String remoteName, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Check if rclone provider is dropbox
                    if ("dropbox".equals(type))
                        //Toasts must be shown on the UI thread
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.cant_reauth_dbox, Toast.LENGTH_SHORT).show();
                            }
                        });
                    else if ("local".equals(type))
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.cant_reauth_local, Toast.LENGTH_SHORT).show();
                            }
                        });
                    else
                        //Try to reauthorize with the existing credentials
                        rclone.config(false, "e", remoteName, "n", "n", "y", "y",
                                "waitForAthorization_now", "y", "y", "q");
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void mkDir(final String remote, final String path, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The new directory is path joined with name by a slash; path "a" and name "b"
                    // give "a/b".
                    rclone.mkdir(remote, path+"/"+name);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void rmDir(final String remote, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    rclone.rmdir(remote, path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void uploadFile(final String fromPath, final String toRemote, final String toPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] out = fromPath.split("/");
                // The notification is posted before the copy starts and is cancelled after it
                // ends, whether the copy succeeds or fails, because the catch only prints.
                int id = UcsUtils.postNotification(getActivity(), android.R.drawable.stat_sys_upload, "upload", "uploading " + out[out.length -1], NotificationCompat.PRIORITY_MAX, true);
                try {
                    // The source is a local path without a remote prefix; the target keeps the
                    // source file name under toPath.
                    rclone.copyto(fromPath, toRemote+":"+toPath+"/"+out[out.length-1]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                UcsUtils.cancelNotification(getActivity(), id);
            }
        }).start();
    }

    @Override
    public Set<String> listDirs(String remote, String path) {
        Set<String> dirs = new HashSet<>();
        try {
            // Runs on the calling thread with depth 1, and returns an empty set when listing
            // fails.
            dirs.addAll(Arrays.asList(rclone.lsd(remote, path, 1)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dirs;
    }

    @Override
    public AppCompatActivity getActivity(){
        // uploadFile uses this activity as the context for its notifications.
        return activity;
    }
}
