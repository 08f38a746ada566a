package com.cynedor.xware;

import com.codename1.ui.Display;
import com.cynedor.xware.audioware.AWMainStub;
import com.cynedor.xware.audioware.AudioDatabaseHandle;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as Android does: the activity is created, started and resumed, and Codename One
 * runs it on its own event thread. Codename One starts once per test JVM and is shared; a cold
 * start gives the app a new app object, as a new process would.
 */
public final class AppHost {
    private AppHost() {
    }

    private static boolean cleaned;

    /** Starts a new activity of the running app and waits until it shows a form. */
    public static ActivityController<AWMainStub> start() throws Exception {
        if (!cleaned) {
            // each test run starts with an empty data folder (the build's target/home)
            cleaned = true;
            java.io.File home = new java.io.File(System.getProperty("user.home"));
            if (home.getPath().endsWith("target" + java.io.File.separator + "home") && home.isDirectory()) {
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(home.toPath())) {
                    files.sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(home.toPath()))
                            .forEach(p -> p.toFile().delete());
                }
            }
        }
        ActivityController<AWMainStub> controller = Robolectric.buildActivity(AWMainStub.class).setup();
        waitFor(() -> Display.getInstance().getCurrent() != null);
        settle();
        return controller;
    }

    /** Starts the app as a new process does: a new app object that initializes and starts. */
    public static ActivityController<AWMainStub> coldStart() throws Exception {
        setStatic("app", null);
        setStatic("firstRun", true);
        return start();
    }

    public static AppMain app() throws Exception {
        Field field = AWMainStub.class.getDeclaredField("app");
        field.setAccessible(true);
        return (AppMain) field.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = AWMainStub.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Builds a catalog file with the app's own database code; each row is TITLE, ARTIST, FORMAT, STATUS. */
    public static void createCatalog(String path, String[]... rows) {
        createCatalogWith(path, new String[] {"TITLE", "ARTIST", "FORMAT", "STATUS"}, rows);
    }

    public static void createCatalogWith(String path, String[] columns, String[]... rows) {
        AudioDatabaseHandle db = new AudioDatabaseHandle(path);
        db.setColumnNames(columns);
        db.createDatabase(path);
        for (String[] row : rows) {
            db.insertRow(row);
        }
        db.close();
    }

    /** The first component of the type in the current form that passes the test, or null. */
    public static <T> T find(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        return onEdt(() -> find(Display.getInstance().getCurrent(), type, test));
    }

    private static <T> T find(com.codename1.ui.Component component, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(component) && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof com.codename1.ui.Container) {
            com.codename1.ui.Container container = (com.codename1.ui.Container) component;
            for (int i = 0; i < container.getComponentCount(); i++) {
                T found = find(container.getComponentAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button of the current form that shows the text, as a tap does, without waiting. */
    public static void tap(String text) throws Exception {
        tap(text, 0);
    }

    /** Presses the n-th (from 0) of the current form's buttons that show the text, without waiting. */
    public static void tap(String text, int n) throws Exception {
        int[] seen = {0};
        com.codename1.ui.Button button = find(com.codename1.ui.Button.class, b -> text.equals(b.getText()) && seen[0]++ == n);
        if (button == null) {
            throw new AssertionError("no button " + text + " in " + onEdt(() -> Display.getInstance().getCurrent()));
        }
        press(button);
    }

    /** Presses the button of the current form that carries the command with the id, without waiting. */
    public static void tapCommand(int id) throws Exception {
        com.codename1.ui.Button button = find(com.codename1.ui.Button.class,
                b -> b.getCommand() != null && b.getCommand().getId() == id);
        press(button);
    }

    /** Taps the middle of the component as a finger does: the port's pointer press and release, without waiting. */
    public static void press(com.codename1.ui.Component component) throws Exception {
        int[] at = onEdt(() -> new int[] {component.getAbsoluteX() + component.getWidth() / 2, component.getAbsoluteY() + component.getHeight() / 2});
        Display.getInstance().pointerPressed(new int[] {at[0]}, new int[] {at[1]});
        Display.getInstance().pointerReleased(new int[] {at[0]}, new int[] {at[1]});
    }

    /** Types the text into the field, as the keyboard leaves it. */
    public static void type(com.codename1.ui.TextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Types the host and the port into the first two fields of the current form (ConnectForm, UploadForm). */
    public static void typeHostAndPort(String host, int port) throws Exception {
        com.cynedor.ui.InputField hostField = find(com.cynedor.ui.InputField.class, f -> true);
        com.cynedor.ui.InputField portField = find(com.cynedor.ui.InputField.class, f -> f != hostField);
        type(hostField, host);
        type(portField, "" + port);
    }

    /** Presses the back key (Escape on this host, Back on Android), which fires the form's back command. */
    public static void back() {
        Display.getInstance().keyPressed(27);
        Display.getInstance().keyReleased(27);
    }

    /** Opens the catalog as the app opens its database at start, with the sort order given. */
    public static void open(String path, int sortOrder) throws Exception {
        AppMain app = app();
        AppResources.setString("pf.db.name", path);
        AppResources.setInt("pf.sr.ob", sortOrder);
        onEdt(() -> {
            app.resetDatabase();
            return null;
        });
        settle();
        waitFor(() -> app.getDatabase() != null && app.getMainForm().resultList.getModel() == app.getDatabase().getRecords()
                && app.getDatabase().size() > 0);
    }

    /** The titles of the open database's records, in the order the list shows them. */
    public static String[] titles(AppMain app) throws Exception {
        waitFor(() -> app.getDatabase() != null && app.getDatabase().size() > 0);
        return onEdt(() -> {
            RecordList records = app.getDatabase().getRecords();
            String[] titles = new String[records.getSize()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = ((MediaItem) records.getItemAt(i)).getValues()[1];
            }
            return titles;
        });
    }

    /** Waits for a label of the current form to show the text. */
    public static void waitForLabel(String text) throws Exception {
        waitFor(() -> find(Display.getInstance().getCurrent(), com.codename1.ui.Label.class, l -> text.equals(l.getText())) != null);
    }

    /** Runs the code on the Codename One event thread and returns its result. */
    public static <T> T onEdt(Callable<T> code) throws Exception {
        if (Display.getInstance().isEdt()) {
            return code.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Display.getInstance().callSeriallyAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Waits until no database is being opened, then until the event thread has run what the opening handed it. */
    private static void settle() throws Exception {
        waitForThreads("$DatabaseOpener");
        onEdt(() -> null);
    }

    /** Waits until no thread of the app's thread class whose name ends with the text is alive. */
    public static void waitForThreads(String classNameEnd) throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getClass().getName().endsWith(classNameEnd)));
    }

    /** Waits up to 20 seconds for the condition, checked on the event thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!(Display.isInitialized() && Boolean.TRUE.equals(onEdt(condition)))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; the app shows " + onEdt(() -> Display.getInstance().getCurrent()));
            }
            Thread.sleep(50);
        }
    }
}
