/*
 * Declares the command set of an rclone client: listing, reading, copying, moving, syncing,
 * deleting and sizing data. Most operations name their target as a remote plus a path; sync, copy,
 * move and their -to variants take single source and destination strings instead. Also covers
 * configuring remotes and authorizing them. The constants give the config file name, the binary
 * name, a local authorization endpoint and two notification strings. StorageProvider lists the
 * supported provider types.
 */
package ch.ethz.idsc.unifiedcloudstorage.api;

import ch.ethz.idsc.unifiedcloudstorage.impl.RCloneOptions;

import java.io.IOException;
import java.util.Map;

public interface RClone {
    /**
     * The name begins with a dot, which makes it a hidden file on Unix-like file systems, Android
     * included.
     */
    String CONFIG_FILE_NAME = ".rclone.conf";
    String RCLONE = "rclone";
    String AUTH_URL = "http://127.0.0.1:53682/auth";
    /**
     * Notification Strings
     */
    String READ_RESULT = "readResult_now";
    String WAIT_FOR_AUTH = "waitForAthorization_now";

    String getRcloneBinaryPath();

    RCloneOptions getDefaultOptions();

    String[] listremotes() throws IOException;

    void mount();

    String cat(String remote, String path) throws IOException;

    Map<String, String> listRemotesWithType() throws IOException;

    void cryptcheck();

    void purge(String remote, String path) throws IOException;

    void rmdirs();

    void obscure();

    String[] ls(String remote, String path) throws IOException;

    void rmdir(String remote, String path) throws IOException;

    void cleanup();

    void sync(String source, String destination) throws IOException;

    void check();

    /**
     * lsl and lsd take a depth argument alongside remote and path; ls takes no depth argument.
     */
    String[] lsl(String remote, String path, int depth) throws IOException;

    void gendocs();

    void md5sum();

    void mkdir(String remote, String path) throws IOException;

    void sha1sum();

    void moveto(String source, String destination) throws IOException;

    String version() throws IOException;

    void dedupe();

    void delete(String remote, String path) throws IOException;

    /**
     * addArgs are answered to the config dialog one by one. forDropbox marks a dropbox remote, whose
     * authorization code is taken from the clipboard.
     */
    String[] config(boolean forDropbox, String... addArgs) throws IOException, InterruptedException;

    void genautocomplete();

    void copy(String source, String destination) throws IOException;

    String[] lsd(String remote, String path, int depth) throws IOException;

    void move(String source, String destination) throws IOException;

    void copyto(String source, String destination) throws IOException;

    /**
     * Unlike the other path queries, size returns a single long rather than text or lines.
     */
    long size(String remote, String path) throws IOException;

    void authorize(String type) throws IOException, InterruptedException;

    /**
     * Each constant pairs a provider type string with an explicit index, running from 1 to 12 in
     * declaration order. Both accessors are package-private, so only code in the api package can
     * read these values.
     */
    enum StorageProvider {
        AMAZON_DRIVE("amazon cloud drive", 1),
        AMAZON_S3("s3", 2),
        BLACKBLAZE_B2("b2", 3),
        DROPBOX("dropbox", 4),
        ENCRYPT_DECRYPT("crypt", 5),
        GOOGLE_CLOUD_STORAGE("google cloud storage", 6),
        GOOGLE_DRIVE("drive", 7),
        HUBIC("hubic", 8),
        LOCAL_DISK("local", 9),
        MICROSOFT_ONEDRIVE("onedrive", 10),
        OPENSTACK_SWIFT("swift", 11),
        YANDEX_DISK("yandex", 12);

        private String command;
        private int index;

        StorageProvider(String command, int index) {
            this.command = command;
            this.index = index;
        }

        String getCommand() {
            return command;
        }

        int getIndex() {
            return index;
        }
    }
}
