package ch.ethz.idsc.unifiedcloudstorage.impl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import ch.ethz.idsc.unifiedcloudstorage.activity.MainActivity;
import ch.ethz.idsc.unifiedcloudstorage.api.RClone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RCloneImpl provides an API for the actual rclone binary. Users have to interact with the RClone interface
 * to get hold of a proper implementation of RCloneImpl!
 * TODO Described which functions BLOCK and which NON-BLOCK!!!
 *
 * We trust the paths for the rclone binary and the rclone configuration to be valid.
 * Perform methods like {@link #copyRCloneBinary()} and {@link #createRCloneConfig()} on valid paths
 * for the rclone binary and the rclone configuration!
 */
/* package */ class RCloneImpl implements RClone {
    /** Index of the first part of a directory name in a line of the lsd output */
    private static final int START_OF_DIR_NAME = 4;
    private static final int START_OF_FILE_NAME = 3;
    /** Needed to start the WebGUI for the cloud drive authentication*/
    private AppCompatActivity activity;
    /** Path to the binary of rclone */
    private String rcloneBinaryPath;
    /** Default options: stored in ../.rclone.conf */
    private RCloneOptions defaultOptions;

    /**
     * By default the rclone binary (rclone) and the rclone configuration (.rclone.conf) are stored in the private storage of the app.
     *
     * @param activity a valid reference to the calling activity (needed for the access to the private storage and for the authorization of cloud drives)
     * @throws IOException
     * @see {@link #copyRCloneBinary()} and {@link #createRCloneConfig()}
     */
    RCloneImpl(AppCompatActivity activity) throws IOException {
        // The third argument is the config file path itself, for example
        // "<filesDir>/.rclone.conf".
        this(activity, activity.getFilesDir().getAbsolutePath() + "/rclone", activity.getFilesDir().getAbsolutePath() + "/.rclone.conf");
    }

    /**
     * Sets a non-default rclone binary and a non-default location for the rclone configuration file.
     *
     * @param activity        a valid reference to the calling activity (needed for the access to the private storage and for the authorization of cloud drives)
     * @param rcloneBinary    the path where the executable of rclone binary is located or should get placed
     * @param rcloneConfigPath the path where the .rclone configuration file is located or should get placed
     * @throws IOException if rcloneBinary or rcloneConfigPath are not valid paths
     * @see {@link #copyRCloneBinary()} and {@link #createRCloneConfig()}
     */
    private RCloneImpl(AppCompatActivity activity, String rcloneBinary, String rcloneConfigPath) throws IOException {
        // The fields must be set before the two calls below: copyRCloneBinary uses activity and
        // rcloneBinaryPath, and createRCloneConfig reads the config path from defaultOptions.
        this.activity = activity;
        this.rcloneBinaryPath = rcloneBinary;
        this.defaultOptions = new RCloneOptions();
        this.defaultOptions.setConfig(rcloneConfigPath);
        copyRCloneBinary();
        createRCloneConfig();
    }

    /**
     * Not implemented. The authorization is done through {@link #config(boolean, String...)}.
     *
     * @param type string - for example "onedrive" or "google-drive" or "dropbox" etc
     */
    @Override
    public void authorize(String type) throws IOException {
        // FIXME do functions that don't have an input parameter needs this subclass structure like "NoInput"
        // FIXME do we actually need such a function for our implementation. we want to pass the config file with the (invalid) token as parameter anyways ...
    }

    /**
     * Prints the contents the file to standard output. Can't be used with big files or binary
     * data
     *
     * @param remote pre-configured remote in the format drivename ([ onedrive, google-drive, dropbox ])
     * @param path   path to the file
     * @return the contents of the file remote:path
     */
    @Override
    public String cat(String remote, String path) throws IOException {
        // The output is read to its end before waiting for rclone to exit, as a file larger than
        // the pipe buffer would otherwise block rclone.
        Process process = exec(null, "cat", remote + ":" + path);
        InputStream processInput = process.getInputStream();
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = processInput.read(buffer)) != -1)
            contents.write(buffer, 0, bytesRead);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return contents.toString();
    }

    /**
     * Checks the files in the source and destination match.
     * It compares sizes and MD5SUMs and prints a report of files which don't match.
     * It doesn't alter the source or destination.
     */
    @Override
    public void check() {
        // TODO
    }

    /**
     * Cleanup the remote if possible. Empty the trash or delete old file
     * versions.
     *
     * Not supported by all potential RClone supported drives.
     */
    @Override
    public void cleanup() {
        // TODO
    }

    /**
     * Open the config path so you can edit the config and add, edit, or remove
     * remotes/drives. Remember to select [ n ] for a new remote.
     *
     * @param forDropbox true if the remote to authorize is a dropbox, which needs the code from the clipboard
     * @param args commands that one proceeds at the terminal of the config command one by one
     *             NOTE: in order to wait for the authentication in GUI pass "waitForAthorization_now";
     *   passing "readResult_now" stores the output read before sending it
     * @return the outputs read for each "readResult_now" command
     */
    @Override
    public String[] config(boolean forDropbox, String... args) throws IOException {
        List<String> returns = new ArrayList<>();
        Process process = exec(null, "config");
        InputStream processInput = process.getInputStream();
        OutputStream processOutput = process.getOutputStream();

        for (String arg : args) {
            // Before each argument, blocks until rclone has printed more than 1 byte. There is no
            // timeout.
            wait(processInput, 1);
            if ("waitForAthorization_now".equals(arg))
                authInConfig(processInput, processOutput, forDropbox);
            else {
                // Drains the prompt rclone just printed, so that the next wait() only sees new
                // output. For "readResult_now" this drained prompt is the text that gets returned.
                byte[] bytes = new byte[processInput.available()];
                processInput.read(bytes);

                if ("readResult_now".equals(arg))
                    returns.add(new String(bytes));

                // Every argument except the authorization marker is sent as one line, and that
                // includes "readResult_now" itself.
                processOutput.write((arg + "\n").getBytes());
                processOutput.flush();
            }
        }
        try {
            // Blocks until rclone exits, so the last arguments have to end the config dialog or
            // this call does not return.
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Holds one entry per "readResult_now", in argument order.
        return returns.toArray(new String[0]);
    }

    /**
     * Opens the authorization url printed by rclone in a browser. For dropbox the code copied
     * to the clipboard is forwarded to rclone. Afterwards the MainActivity is brought back to front.
     *
     * @param processInput  get process' input for rclone
     * @param processOutput forward process' output for rclone
     * @param forDropbox    needed to indicate that dropbox needs extra processing
     */
    private void authInConfig(InputStream processInput, OutputStream processOutput, boolean forDropbox) throws IOException {
        String output = read(processInput);
        // The URL runs from the first "http" up to the next newline. Output without "http", or
        // without a newline after it, makes substring throw.
        int start = output.indexOf("http");
        int end = output.indexOf("\n", start);
        String url = output.substring(start, end);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);

        if (forDropbox) {
            ClipboardManager cp = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard is cleared first, so an older clip is never taken as the code.
            cp.setPrimaryClip(ClipData.newPlainText("", ""));
            String clippedCode = "";
            // poll the clipboard until the user copied the authorization code
            while (clippedCode.length() < 10) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clippedCode = cp.getPrimaryClip().getItemAt(0).coerceToText(activity).toString();
            }
            // The code is sent as the answer to rclone's prompt.
            processOutput.write((clippedCode + "\n").getBytes());
            processOutput.flush();
        }
        // Waits for more than 200 bytes of rclone output after authorization before returning to
        // the app.
        wait(processInput, 200);
        // REORDER_TO_FRONT brings an existing MainActivity instance to the front instead of
        // stacking a new one.
        intent = new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * Copy the source to the destination. Doesn't transfer
     * unchanged files, testing by size and modification time or
     * MD5SUM. Doesn't delete files from the destination.
     *
     * Note that it is always the contents of the directory that is synced, not the directory
     * so when source:path is a directory, it's the contents of source:path that are copied, not
     * the directory name and contents.
     *
     * If dest:path doesn't exist, it is created and the source:path contents go there.
     *
     * For example
     *
     *  rclone copy source:sourcepath dest:destpath
     *
     * Let's say there are two files in sourcepath
     *
     *  sourcepath/one.txt
     *  sourcepath/two.txt
     *
     * This copies them to
     *
     *  destpath/one.txt
     *  destpath/two.txt
     *
     * Not to
     *
     *  destpath/sourcepath/one.txt
     *  destpath/sourcepath/two.txt
     *
     * @param source pre-configured remote source
     * @param dest   pre-configured remote dest
     */
    @Override
    public void copy(String source, String dest) throws IOException {
        // source and dest are passed unchanged, so each must already be in "remote:path" form. The
        // single-path commands join remote and path themselves.
        Process process = exec(null, "copy", source, dest);
        try {
            // Blocks until rclone exits. An interrupt only prints the trace and returns.
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a single file from source to dest.
     *
     *  rclone copyto source:sourcepath dest:destpath
     *
     * @param source pre-configured remote source
     * @param dest   pre-configured remote dest
     */
    @Override
    public void copyto(String source, String dest) throws IOException {
        Process process = exec(null, "copyto", source, dest);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO - not needed/tested
     *
     * Cryptcheck is particularly useful for checking an
     * encrypted remote which doesn't support modification times.
     */
    @Override
    public void cryptcheck() {

    }

    /**
     * TODO
     *
     * Sometimes, for whatever reason, a user may have two files with
     * exactly the same path. Normally this is caused by the
     * filesystem allowing files with the same name although that is
     * not allowed in RClone.
     *
     *  v Because we'd probably ignore these problems in our user interaction mechanics this is not needed
     *
     *
     * Rclone dedupe command provides a flexible way to find and remove
     * identical files in any RClone backend.
     *
     * By default dedupe interactively finds files with duplicate names
     * and offers to delete all but one or rename them to be
     * different.
     */
    @Override
    public void dedupe() {

    }

    /**
     * Remove the contents of path.
     * Unlike purge it obeys include/exclude filters so can be used to selectively delete files.
     *
     * @param remote pre-configured remote
     * @param path   path
     */
    @Override
    public void delete(String remote, String path) throws IOException {
        Process process = exec(null, "delete", remote + ":" + path);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not needed for UNIFIED CLOUD STORAGE
     */
    @Override
    public void genautocomplete() {

    }

    /**
     * Not needed for UNIFIED CLOUD STORAGE
     */
    @Override
    public void gendocs() {

    }

    /**
     * List all the remotes or drives in the rclone configuration.
     *
     * @return the names of the configured remotes or drives
     */
    @Override
    public String[] listremotes() throws IOException {
        Process process = exec(null, "listremotes");
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String configuredRemotes = read(process.getInputStream());
        // rclone printed nothing, or its output was not yet available to read.
        if (configuredRemotes.isEmpty())
            return new String[0]; // There are no configured remotes yet
        else
            return configuredRemotes.replace(":", "").replace(" ", "").split("\n");
    }

    @Override //TODO improve recursion
    public String[] ls(String remote, String path) throws IOException {
        Process process = exec(null, "ls", remote + ":" + path);
        InputStream inputStream = process.getInputStream();
        Set<String> files = new HashSet<>();

        int available = inputStream.available();
        String leftOver = "";
        boolean processRunning = true;

        // read the output in chunks while the process is running or output is left
        while (available > 0 || processRunning) {
            if (available > 0) {
                // Chunks are capped at 4094 bytes.
                byte[] buf = new byte[Math.min(available, 4094)];
                inputStream.read(buf);
                String rawFiles = new String(buf);

                if (rawFiles.isEmpty())
                    return new String[0]; // There are no files in this directory

                // The limit -1 keeps a trailing empty string, so the last element is always either
                // an incomplete line or "" after a final newline. It is kept in leftOver and
                // prefixed to the first line of the next chunk, so a name cut at the 4094-byte
                // chunk border is joined back together.
                String[] lines = rawFiles.split("\n", -1);
                lines[0] = leftOver + lines[0];
                leftOver = lines[lines.length - 1];
                // Only complete lines, meaning all but the last element, are turned into entries.
                String[] trimmedFiles = new String[lines.length - 1];

                for (int i = 0; i < lines.length - 1; i++) {
                    // Only the text after the first space is kept, so names containing spaces
                    // survive. For example "   1536 my notes.txt" in path "docs" becomes "docs/my
                    // notes.txt".
                    String trimmed = lines[i].trim();
                    int firstSpace = trimmed.indexOf(" ");
                    trimmedFiles[i] = path + "/" + trimmed.substring(firstSpace + 1);
                }
                files.addAll(Arrays.asList(trimmedFiles));
            }
            try {
                // exitValue() throws IllegalThreadStateException while rclone still runs. After it
                // exits, one more pass still drains any output left in the pipe.
                Thread.sleep(50);
                process.exitValue();
                processRunning = false;
            } catch (IllegalThreadStateException | InterruptedException e) {
                processRunning = true;
            }
            available = inputStream.available();
        }

        // The HashSet drops duplicate entries, and the order of the result is not defined.
        return files.toArray(new String[0]);
    }

    @Override
    public String[] lsd(String remote, String path, int maxDepth) throws IOException {
        // This is a fresh options object. It carries only the max depth and the config path, so no
        // other default option reaches this call.
        RCloneOptions options = new RCloneOptions();
        options.setMaxDepth(maxDepth);
        options.setConfig(defaultOptions.getConfig());
        Process process = exec(options, "lsd", remote + ":" + path);
        InputStream inputStream = process.getInputStream();
        Set<String> folders = new HashSet<>();

        int available = inputStream.available();
        String leftOver = "";
        boolean processRunning = true;

        // read the output in chunks while the process is running or output is left
        while (available > 0 || processRunning) {
            if (available > 0) {
                byte[] buf = new byte[Math.min(available, 4094)];
                inputStream.read(buf);
                // An empty result is possible only when available was 0, which this branch
                // excludes.
                String rawFolders = new String(buf);

                if (rawFolders.isEmpty())
                    return new String[0]; // There are no folders in this directory

                // Same chunk and leftOver handling as in ls: only complete lines become entries.
                String[] lines = rawFolders.split("\n", -1);
                lines[0] = leftOver + lines[0];
                leftOver = lines[lines.length - 1];
                String[] trimmedFolders = new String[lines.length - 1];

                for (int i = 0; i < lines.length - 1; i++) {
                    // rclone lsd prints four fields before the directory name. Collapsing space
                    // runs and splitting gives, for "  -1 2017-10-03 12:00:00  -1 My Folder", the
                    // parts ["-1","2017-10-03","12:00:00","-1","My","Folder"]. Parts from index 4
                    // on are rejoined with single spaces, giving path + "/My Folder". Runs of
                    // spaces inside a name come out as one space. A line with fewer than five
                    // parts leaves its entry null.
                    String trimmed = lines[i].trim()
                            .replace("     ", " ")
                            .replace("    ", " ")
                            .replace("   ", " ")
                            .replace("  ", " ");
                    String[] split = trimmed.split(" ");
                    for (int j = RCloneImpl.START_OF_DIR_NAME; j < split.length; j++) {
                        if (j == RCloneImpl.START_OF_DIR_NAME) {
                            trimmedFolders[i] = path + "/" + split[j];
                        } else {
                            trimmedFolders[i] += " " + split[j];
                        }
                    }
                }
                folders.addAll(Arrays.asList(trimmedFolders));
            }
            try {
                Thread.sleep(50);
                process.exitValue();
                processRunning = false;
            } catch (IllegalThreadStateException | InterruptedException e) {
                processRunning = true;
            }
            available = inputStream.available();
        }

        return folders.toArray(new String[0]);
    }

    @Override
    public String[] lsl(String remote, String path, int maxDepth) throws IOException {
        return new String[0];
    }

    /**
     * TODO Implement file listing the name of each file and its hash to an output file.
     *      Run by default on the root directory - or you can pass the directory as an argument.
     *
     * We do not really need that. At least not for this IP
     */
    @Override
    public void md5sum() {

    }

    /**
     * Makes the path on the remote if it doesn't already exist
     *
     * @param remote pre-configured remote
     * @param path   path
     */
    @Override
    public void mkdir(String remote, String path) throws IOException {
        Process process = exec(null, "mkdir", remote + ":" + path);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not needed for UNIFIED CLOUD STORAGE
     */
    @Override
    public void mount() {

    }

    /**
     * Move the source to the destination.
     *
     * If there are no filters in use this is equivalent to a copy followed by a purge, but may
     * use quicker methods if available.
     *
     * If no filters are in use and if possible this will server side move source:path into dest:path.
     * After this source:path will no longer exist.
     *
     * Otherwise for each file in source:path selected by the filters (if any) this will move it into dest:path.
     * If possible a server side move will be used, otherwise it will copy it (server side if possible)
     * into dest:path then delete the original (if no errors on copy) in source:path.
     *
     * rclone move source:path dest:path
     *
     * @param source pre-configured remote source
     * @param dest   pre-configured remote dest
     */
    @Override
    public void move(String source, String dest) throws IOException {
        Process process = exec(null, "move", source, dest);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a single file from source to dest.
     *
     * @param source pre-configured remote source
     * @param dest   pre-configured remote dest
     */
    @Override
    public void moveto(String source, String dest) throws IOException {
        Process process = exec(null, "moveto", source, dest);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not needed for UNIFIED CLOUD STORAGE
     */
    @Override
    public void obscure() {

    }

    /**
     * Remove the path and all of its contents.
     *
     * @param remote pre-configured remote
     * @param path   path
     */
    @Override
    public void purge(String remote, String path) throws IOException {
        //TODO Warning
        Process process = exec(null, "purge", remote + ":" + path);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes an empty directory on the remote
     *
     * @param remote pre-configured remote
     * @param path   path
     */
    @Override
    public void rmdir(String remote, String path) throws IOException {
        Process process = exec(null, "rmdir", remote + ":" + path);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not needed for UNIFIED CLOUD STORAGE
     */
    @Override
    public void rmdirs() {

    }

    /**
     * Not needed for UNIFIED CLOUD STORAGE
     */
    @Override
    public void sha1sum() {

    }

    /**
     * @param remote pre-configured remote
     * @param path   path
     * @return the total size in bytes of remote:path, 0 if rclone printed nothing
     */
    @Override
    public long size(String remote, String path) throws IOException {
        Process process = exec(null, "size", remote + ":" + path);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String output = read(process.getInputStream());
        // "Total size: 1.500 KiB (1536 Byte)" yields the text between " (" and " Byte" of the
        // "Total size" line, which is 1536. The emptiness check runs before substring, so empty
        // output gives 0 without parsing.
        int start = output.indexOf(" (", output.indexOf("Total size")) + " (".length();
        int end = output.indexOf(" Byte", start);
        return output.trim().isEmpty() ? 0 : Long.parseLong(output.substring(start, end).trim());
    }

    /**
     * Sync the source to the destination, changing the destination only. Doesn't transfer
     * unchanged files, testing by size and MD5SUM. Destination is updated to match source,
     * including deleting files if necessary.
     *
     * It is always the contents of the directory that is synced, not the directory so
     * when source:path is a directory, it's the contents of source:path that are copied, not
     * the directory name and contents.
     *
     * If dest:path doesn't exist, it is created and the source:path contents go there.
     *
     * rclone sync source:path dest:path
     *
     * @param source pre-configured remote source
     * @param dest   pre-configured remote dest
     */
    @Override
    public void sync(String source, String dest) throws IOException {
        Process process = exec(null, "sync", source, dest);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the version output of the rclone binary
     */
    @Override
    public String version() throws IOException {
        Process process = exec(null, "version");
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return read(process.getInputStream());
    }

    @Override
    public Map<String, String> listRemotesWithType() throws IOException {
        Process process = exec(null, "config");
        InputStream processInput = process.getInputStream();
        OutputStream processOutput = process.getOutputStream();
        // Waits for the config menu, then answers "q" so rclone leaves the dialog.
        wait(processInput, 1);
        processOutput.write("q\n".getBytes());
        processOutput.flush();

        Map<String, String> remotesAndTypes = new HashMap<>();
        // Only the bytes available at this moment are parsed, and the process is not waited for.
        String rawInput = read(processInput);
        String[] splitInput = rawInput.split("\n");

        // Output of 10 lines or fewer yields an empty map.
        if (splitInput.length > 10) {
            // Remote lines start at index 4 and continue up to the first blank line. The first
            // token is taken as the name and the last as the type, so "gdrive    drive" maps
            // gdrive to drive.
            int nextLine = 4;
            while (!splitInput[nextLine].trim().isEmpty()) {
                String[] value = splitInput[nextLine]
                        .replaceAll("     ", " ")
                        .replaceAll("    ", " ")
                        .replaceAll("   ", " ")
                        .replaceAll("  ", " ")
                        .split(" ");
                remotesAndTypes.put(value[0], value[value.length - 1]);

                nextLine++;
            }
        }

        // Closes rclone's stdout on this side after parsing, then ends the dialog's process.
        processInput.close();
        process.destroy();
        return remotesAndTypes;

    }

    @Override
    public RCloneOptions getDefaultOptions() {
        return defaultOptions;
    }

    @Override
    public String getRcloneBinaryPath() {
        return rcloneBinaryPath;
    }

    // #################### Private/help functionality of RCloneImpl ####################

    /**
     * @param options  if null defaultOptions are used
     * @param commands the actual command send to rclone including all arguments
     * @return an instance of Process representing the spawned process
     */
    private Process exec(RCloneOptions options, String... commands) throws IOException {
        // A null options argument means defaultOptions are used.
        String[] rcloneCommandWithOptions = getRCloneCommandWithOptions((options == null) ? defaultOptions : options);
        String[] execCommand = new String[rcloneCommandWithOptions.length + commands.length];

        for (int i = 0; i < execCommand.length; i++) {
            if (i < rcloneCommandWithOptions.length) {
                execCommand[i] = rcloneCommandWithOptions[i];
            } else {
                execCommand[i] = commands[i - rcloneCommandWithOptions.length];
            }
        }

        // The command is passed as an argv array without a shell, so an argument containing spaces
        // stays one argument. The layout is [binary, options..., command, arguments...].
        return Runtime.getRuntime().exec(execCommand);
    }

    /**
     * @param options never null options added to rclone command
     * @return string representing the rclone command together with the provided options and the rcloneBinaryPath
     */
    private String[] getRCloneCommandWithOptions(RCloneOptions options) {
        String[] commandOptions = options.getCommandOptions();
        String[] rcloneAndOptions = new String[commandOptions.length + 1];
        rcloneAndOptions[0] = rcloneBinaryPath;
        // Shifts every option by one slot, because slot 0 holds the binary path.
        for (int i = 1; i <= commandOptions.length; i++) {
            rcloneAndOptions[i] = commandOptions[i - 1];
        }

        return rcloneAndOptions;
    }

    /**
     * Waits until more than the given number of bytes are available on the stream.
     *
     * @param processInput - the input stream whose' availability is checked
     * @param waitingForThis number of available bytes that has to be exceeded
     * @throws IOException if stream is unavailable or closed
     */
    public static void wait(InputStream processInput, int waitingForThis) throws IOException {
        try {
            // Polls every 100 ms until more than waitingForThis bytes are available, with no
            // timeout. The extra sleep afterwards lets the rest of a prompt arrive. An interrupt
            // ends the wait early.
            while (processInput.available() <= waitingForThis)
                Thread.sleep(100);
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy the rclone binary in private storage because we don't really have write access on the usual paths (e.g. /bin/)
     *
     * @return true if the binary was copied
     */
    private boolean copyRCloneBinary() throws IOException {
        File rcloneFile = new File(rcloneBinaryPath);
        boolean rcloneInstalled = rcloneFile.exists();
        // An existing file at the path is never replaced or chmod-ed again. The method returns
        // true only when it copied the binary.
        if (!rcloneInstalled) {
            try (InputStream is = activity.getAssets().open("rclone");
                 OutputStream output = new FileOutputStream(rcloneFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read() returns -1 at the end of the asset, which ends the loop.
                while ((bytesRead = is.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // A partial copy would pass for the installed binary on the next start.
                rcloneFile.delete();
                throw e;
            }

            // 700 gives the owner read, write and execute, which exec() needs in order to start
            // the binary, so the first command waits for it.
            try {
                Runtime.getRuntime().exec(new String[]{"chmod", "700", rcloneBinaryPath}).waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return !rcloneInstalled;
    }

    /**
     * @return boolean returns true if a new rclone configuration was created
     */
    private boolean createRCloneConfig() throws IOException {
        File configFile = new File(defaultOptions.getConfig());
        boolean configExists = configFile.exists();
        if (!configExists) {
            // Creates an empty config file, to which remotes are added later through config().
            configFile.createNewFile();

            //make config read and write able
            Runtime.getRuntime().exec(new String[]{"chmod", "600", defaultOptions.getConfig()});
        }
        return !configExists;
    }

    /**
     * @param inputStream stream whose available data is read into byte array and returned as string
     * @return the currently available bytes in the inputStream as string
     * @throws IOException
     */
    private String read(InputStream inputStream) throws IOException {
        // Returns only what is buffered right now, without blocking, and returns "" when nothing
        // is available.
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        // Decoded with the platform default charset.
        return new String(bytes);
    }
}
