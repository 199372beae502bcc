/*
 * Watches a directory tree recursively and posts a message to the owning event source's handler
 * when an .apk file is created, written, moved in or deleted. startWatching walks the tree and
 * registers one DirObserver per directory in the watchers map, which every method locks before
 * use. Each DirObserver adds a watch for new subdirectories, drops its own on DELETE_SELF, and
 * sends every event through dispatchFileEvent. The listener must be an
 * AndroidEventSource.AndroidEventsFileListener, because dispatch casts it.
 */
package com.prinevia;

import android.os.FileObserver;
import android.os.Handler;

import com.prinevia.zlog.ZLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FileWatcher extends FileObserver {
    public String path;
    public int mask;
    public FileWatchListener listener;

    /**
     * Maps each watched directory path to its observer; access is synchronized on the map because
     * FileObserver callbacks, which add or remove entries, arrive on their own thread while
     * startWatching or stopWatching may run.
     */
    public final Map<String, FileObserver> watchers = new HashMap<>();

    public FileWatcher(final String path, final int mask, final FileWatchListener listener) {
        super(path, mask);

        String message = "Create: " + path;

        this.path = path;
        // The stored mask, used for every DirObserver, always adds CREATE so new subdirectories
        // get picked up and DELETE_SELF so a removed directory's watch is dropped; the mask passed
        // to super lacks these.
        this.mask = mask | FileObserver.CREATE | FileObserver.DELETE_SELF;
        this.listener = listener;
    }

    public final void dispatchFileEvent(int event, File file) {
        String eventKey = event + ":" + file.getAbsolutePath();

        FileWatchListener listener = this.listener;
        if (listener != null) {
            // Masking with ALL_EVENTS strips flag bits such as the directory flag, so the
            // comparisons below see the bare action.
            int action = event & FileObserver.ALL_EVENTS;
            // The cast runs for every event once a listener is set, before the .apk filter, so any
            // other FileWatchListener throws ClassCastException.
            AndroidEventSource.AndroidEventsFileListener eventsListener = (AndroidEventSource.AndroidEventsFileListener) listener;

            // Only .apk files are forwarded to the events handler
            if (file.getAbsolutePath().endsWith(".apk")) {
                ZLog.i("AndroidEvents EVENT: " + action + " file=" + file.getAbsolutePath());
                Handler handler;
                int what;
                // CLOSE_WRITE, CREATE, MOVED_TO and MOVE_SELF post what=4, DELETE and DELETE_SELF
                // post what=5, each with the File as obj; any other action returns. For example,
                // CLOSE_WRITE on /sdcard/d/x.apk posts 4 with that File.
                if (action != FileObserver.CLOSE_WRITE && action != FileObserver.CREATE
                        && action != FileObserver.MOVED_TO && action != FileObserver.MOVE_SELF) {
                    if (action != FileObserver.DELETE && action != FileObserver.DELETE_SELF) {
                        return;
                    }
                    handler = eventsListener.owner.handler;
                    AndroidEventSource.WifiState type = AndroidEventSource.WifiState.APK_DELETED;
                    what = 5;
                } else {
                    handler = eventsListener.owner.handler;
                    AndroidEventSource.WifiState type = AndroidEventSource.WifiState.APK_CREATED;
                    what = 4;
                }
                handler.sendMessage(handler.obtainMessage(what, file));
            }
        }
    }

    /**
     * Stops and replaces any observer already stored for the path, so a directory never has two
     * live watches, then starts a DirObserver with the widened mask.
     */
    public final void addWatch(final String path) {
        String message = "startWatching: " + path;

        synchronized (watchers) {
            FileObserver watcher = watchers.remove(path);

            if (watcher != null) {
                watcher.stopWatching();
            }

            watcher = new DirObserver(path, this.mask);
            watcher.startWatching();

            watchers.put(path, watcher);
        }
    }

    /**
     * Accepts directories but not entries named . or .., so the walk and new-directory handling
     * never loop back onto a parent.
     */
    public final boolean isWatchableDir(File fd) {
        return (fd.isDirectory() && !fd.getName().equals(".") && !fd.getName().equals(".."));
    }

    public final void removeWatch(final String path) {
        String message = "stopWatching: " + path;

        synchronized (watchers) {
            FileObserver watcher = watchers.remove(path);

            if (watcher != null) {
                watcher.stopWatching();
            }
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // A null path means the event concerns the watched directory itself; otherwise the name is
        // resolved against that directory.
        File file = (path == null) ? new File(this.path) : new File(this.path, path);

        dispatchFileEvent(event, file);
    }

    @Override
    public void startWatching() {
        // Walks depth-first with an explicit stack rather than recursion; a directory whose
        // listFiles returns null, such as one without read permission, is still watched but not
        // descended into.
        Stack<String> dirs = new Stack<>();
        dirs.push(path);

        while (!dirs.empty()) {
            String parent = dirs.pop();
            addWatch(parent);

            File path = new File(parent);
            File[] listFiles = path.listFiles();

            if (listFiles == null)
                continue;

            for (File fd : listFiles) {
                if (isWatchableDir(fd)) { // Skip dot directories
                    dirs.push(fd.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Stops every per-directory observer and empties the map; a later startWatching rebuilds them
     * all from the root.
     */
    @Override
    public void stopWatching() {
        synchronized (watchers) {
            for (FileObserver observer : watchers.values()) {
                observer.stopWatching();
            }

            watchers.clear();
        }
    }

    public class DirObserver extends FileObserver {

        public String path;

        public DirObserver(String path, int mask) {
            super(path, mask);

            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            File file = (path == null) ? new File(this.path) : new File(this.path, path);

            // On CREATE only the new directory itself gets a watch here; its existing contents are
            // not walked.
            switch (event & FileObserver.ALL_EVENTS) {
                case FileObserver.CREATE:
                    if (isWatchableDir(file)) {
                        addWatch(file.getAbsolutePath());
                    }
                    break;

                // DELETE_SELF removes and stops this observer's own entry, keyed by its directory
                // path.
                case FileObserver.DELETE_SELF:
                    removeWatch(this.path);
                    break;
            }

            // Every event is forwarded after the watch bookkeeping; the .apk filter is applied in
            // dispatchFileEvent.
            dispatchFileEvent(event, file);
        }
    }

    public interface FileWatchListener {
    }
}
