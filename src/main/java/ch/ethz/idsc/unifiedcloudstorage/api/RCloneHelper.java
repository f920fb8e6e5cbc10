/*
 * Offers app-level operations on top of an RClone instance: checking its installation and version,
 * adding, removing and reauthorizing remotes, importing and exporting the config file, and file
 * operations addressed by remote and path. Apart from the version check, remote removal and
 * creation, and crypt remote creation, these methods declare no checked exceptions. getActivity
 * exposes the activity the helper works for.
 */
package ch.ethz.idsc.unifiedcloudstorage.api;

import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public interface RCloneHelper {
    boolean checkRCloneInstallation();

    String checkRCloneVersion() throws IOException;

    RClone getRClone();

    String[] getRemotes();

    void removeRemote(String remote) throws IOException;

    void downloadFileOrFolder(String remote, String path);

    boolean loadConfigFile(File configFile);

    void createRemote(String name, String provider) throws IOException;

    boolean exportConfigFile(File destinationPath);

    void move(String fromRemote, String fromPath, String toRemote, String toPath);

    void copy(String fromRemote, String fromPath, String toRemote, String toPath);

    void uploadFile(String fromPath, String toRemote, String toPath);

    void mkDir(String remote, String parent, String name);

    Set<String> listDirs(String remote, String path);

    void rmDir(String remote, String path);

    void delete(String remote, String path, boolean isDirectory);

    String[][] listFilesAndDirs(String remote, String path, int depth);

    String createCryptRemote(String remoteName, String remotePath) throws IOException;

    void reauthorize(String remoteName, String type);

    AppCompatActivity getActivity();
}
