/*
 * Runs the app's screens and the merge job: a List walks file roots and folders, and picking a
 * file starts run on a new thread, which reads the whole file, passes it to SuiteMerger and writes
 * the output beside it. The fields folder and picked are shared between commandAction and that
 * thread. MainCanvas is shown during the merge and a GameCanvas after it, and the GameCanvas
 * carries the browser's back and exit commands, so commandAction serves both screens.
 */
package nhquyet;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MainCanvas;
import unnamed.RepaintThread;
import unnamed.RepaintThread2;
import unnamed.ResourceStore;
import unnamed.SuiteMerger;

/**
 * Browses the phone's file system; a picked suite is merged, in its own thread, into a suite
 * written beside it.
 */
public final class Midlet extends MIDlet implements CommandListener, Runnable {

    /**
     * The value of each base64 character, indexed by its byte value, for ResourceStore's decoder.
     */
    public static int[] base64Values;

    static {
        // Every byte value outside the base64 alphabet keeps 0; for example 'a' maps to 26 and '0'
        // to 52.
        base64Values = new int[256];
        for (int i = 0; i < 26; i++) {
            base64Values['A' + i] = i;
            base64Values['a' + i] = 26 + i;
        }
        for (int i = 0; i < 10; i++) {
            base64Values['0' + i] = 52 + i;
        }
        base64Values['+'] = 62;
        base64Values['/'] = 63;
    }

    private List browser;
    private Command open;
    private Command back;
    private Command exit;
    /**
     * The folder listed, such as "c/other/"; the empty string lists the roots.
     */
    private String folder = "";
    /**
     * The file name last chosen in folder, set on the event thread just before run starts reading
     * it.
     */
    private String picked;

    protected void startApp() {
        if (browser == null) {
            browser = new List(ResourceStore.getString('c'), List.IMPLICIT);
            open = new Command(ResourceStore.getString('d'), Command.OK, 1);
            back = new Command(ResourceStore.getString('e'), Command.BACK, 2);
            exit = new Command(ResourceStore.getString('f'), Command.EXIT, 3);
            browser.addCommand(open);
            browser.addCommand(back);
            browser.addCommand(exit);
            // Selecting an item then acts as the open command, so commandAction handles both the
            // same way.
            browser.setSelectCommand(open);
            browser.setCommandListener(this);
            list("");
        }
        Display.getDisplay(this).setCurrent(browser);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            notifyDestroyed();
        } else if (c == back) {
            // On the result screen, Back only returns to the browser. On the browser it climbs one
            // level by cutting at the slash before the trailing one: "c/other/" becomes "c/", and
            // "c/" becomes "", which lists the roots.
            if (d == browser && folder.length() > 0) {
                list(folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1));
            }
            Display.getDisplay(this).setCurrent(browser);
        } else if (c == open && browser.getSelectedIndex() >= 0) {
            String name = browser.getString(browser.getSelectedIndex());
            // Roots and folders end in '/', so they are opened by appending to the path; anything
            // else is taken as the file to merge.
            if (name.endsWith("/")) {
                list(folder + name);
            } else {
                picked = name;
                // Each pick starts a new thread, which keeps the read and the merge off the event
                // thread.
                new Thread(this).start();
            }
        }
    }

    // Shows the roots, or the entries of a folder, folders with icon a; a folder that cannot be
    // listed leaves the list as it was.
    private void list(String path) {
        try {
            Enumeration names;
            if (path.length() == 0) {
                names = FileSystemRegistry.listRoots();
            } else {
                FileConnection connection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
                // The entry names are copied out so the connection can close before the list is
                // touched.
                Vector entries = new Vector();
                for (names = connection.list(); names.hasMoreElements();) {
                    entries.addElement(names.nextElement());
                }
                connection.close();
                names = entries.elements();
            }
            Image folderIcon = ResourceStore.getImage('a');
            // The old entries are cleared only after names has been fully gathered, and that is
            // how a failed listing leaves them in place.
            browser.deleteAll();
            while (names.hasMoreElements()) {
                String name = (String)names.nextElement();
                browser.append(name, name.endsWith("/") ? folderIcon : null);
            }
            // folder changes only on success, so later paths and Back keep building on the last
            // folder listed.
            folder = path;
        } catch (Exception e) {
        }
    }

    /**
     * Merges the picked file into <name without .jar> + text n + ".jar" beside it, showing
     * MainCanvas while it works and GameCanvas after.
     */
    public void run() {
        SuiteMerger merger = new SuiteMerger();
        MainCanvas progress = new MainCanvas(merger);
        progress.running = true;
        Display.getDisplay(this).setCurrent(progress);
        new RepaintThread(progress).start();
        // The suffix test ignores case: "Game.JAR" gives base "Game", and a name without ".jar" is
        // kept whole.
        String base = picked.toLowerCase().endsWith(".jar") ? picked.substring(0, picked.length() - 4) : picked;
        String target = base + ResourceStore.getString('n') + ".jar";
        String error = null;
        FileConnection output = null;
        try {
            FileConnection input = (FileConnection)Connector.open("file:///" + folder + picked, Connector.READ);
            // The whole suite is read into memory at once, in a buffer sized from the file's
            // length.
            byte[] jar = new byte[(int)input.fileSize()];
            DataInputStream in = input.openDataInputStream();
            in.readFully(jar);
            in.close();
            input.close();
            // Opened in the default read-write mode; an existing file of that name is emptied, and
            // otherwise one is created.
            output = (FileConnection)Connector.open("file:///" + folder + target);
            if (output.exists()) {
                output.truncate(0);
            } else {
                output.create();
            }
            OutputStream out = output.openOutputStream();
            // The stream is closed even when merge throws, before the catch below deletes the
            // file.
            try {
                merger.merge(picked, jar, out);
            } finally {
                out.close();
            }
            output.close();
        } catch (Throwable e) {
            error = e.toString();
            try {
                // No half-written suite is left behind.
                output.delete();
                output.close();
            } catch (Throwable ignored) {
            }
        }
        progress.running = false;
        // failed is error != null; on success the details end with the target's name, and on
        // failure with the exception's text.
        GameCanvas result = new GameCanvas(error != null, error == null
                ? ResourceStore.getString('h') + ResourceStore.getString('j') + target
                : ResourceStore.getString('i') + error);
        result.addCommand(back);
        result.addCommand(exit);
        result.setCommandListener(this);
        Display.getDisplay(this).setCurrent(result);
        new RepaintThread2(result).start();
        // Listing the folder again makes the new suite appear in the browser.
        list(folder);
    }
}
