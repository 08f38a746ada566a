/*
 * Covers the capture screen: codes typed in are checked, refused when invalid or repeated, kept
 * when the screen is left and read back when it opens again. The upload test starts a
 * CompanionServer on a free port, sends the captured codes through the upload form and compares
 * the file the server writes. Before each test the app is started and command 4 opens the capture
 * form, which add, codes and the tests then work on. Helpers find fields, buttons and the list in
 * the current form through AppHost.
 */
package com.cynedor.xware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.codename1.ui.Display;
import com.cynedor.ui.InputField;

import desktop.CompanionServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Capturing barcodes, keeping them in the capture file and uploading them to the desktop program. */
@RunWith(HostRunner.class)
public class CaptureTest {
    @Before
    public void openCapture() throws Exception {
        AppHost.start();
        AppHost.tapCommand(4);
        AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof CaptureForm);
    }

    private static void add(String code) throws Exception {
        // The first InputField of the form is taken as the code field.
        AppHost.type(AppHost.find(InputField.class, f -> true), code);
        com.codename1.ui.Image plus = AppResources.getResource("xw_add.png");
        // The add button is found by comparing its icon to the loaded image by reference, not by
        // its text.
        AppHost.press(AppHost.find(com.codename1.ui.Button.class, b -> b.getIcon() == plus));
    }

    private static String[] codes() throws Exception {
        return AppHost.onEdt(() -> {
            // The first List in the form holds the captured codes; its items are read as strings.
            com.codename1.ui.list.ListModel model = AppHost.find(com.codename1.ui.List.class, l -> true).getModel();
            String[] codes = new String[model.getSize()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = (String) model.getItemAt(i);
            }
            return codes;
        });
    }

    @Test
    public void codesAreCheckedKeptAndReadBack() throws Exception {
        add("9780306406157");
        add("0074646093528");
        // The second code is kept with its leading zero dropped: 0074646093528 becomes
        // 074646093528.
        assertArrayEquals(new String[] {"9780306406157", "074646093528"}, codes());

        // Differs from the first accepted code only in its last digit and is refused with message
        // e1.
        add("9780306406158");
        AppHost.waitForLabel(AppResources.getMessage("rw.msg.ca.e1"));
        add("9780306406157");
        AppHost.waitForLabel(AppResources.getMessage("rw.msg.ca.e2"));
        // Neither the refused code nor the repeated one is added to the list.
        assertEquals(2, codes().length);

        // leaving the screen keeps the list in the capture file; the next capture screen reads it
        AppHost.back();
        AppHost.waitFor(() -> !(Display.getInstance().getCurrent() instanceof CaptureForm));
        // Reopening by calling the setup again gives a new capture form, which must read the codes
        // from the capture file.
        openCapture();
        assertArrayEquals(new String[] {"9780306406157", "074646093528"}, codes());
    }

    @Test
    public void uploadSendsTheCodesToTheDesktopProgram() throws Exception {
        add("9780306406157");
        String[] captured = codes();
        File home = new File(System.getProperty("user.home"));
        File uploads = new File(home, "uploads-test.txt");
        // Port 0 lets the system pick a free port, which is then read from the server's address
        // and typed into the upload form.
        com.sun.net.httpserver.HttpServer server = CompanionServer.start(0,
                new CompanionServer(new File(home, "none.csv"), uploads));
        try {
            AppHost.tap(AppResources.getMessage("rw.msg.ca.ul"));
            AppHost.waitFor(() -> Display.getInstance().getCurrent() instanceof UploadForm);
            AppHost.typeHostAndPort("127.0.0.1", server.getAddress().getPort());
            AppHost.tap(AppResources.getMessage("rw.msg.ul.ul"));
            AppHost.waitForLabel(AppResources.getMessage("rw.msg.ul.dn"));
            AppHost.waitForLabel(AppResources.getMessage("rw.msg.ul.s3"));
            // The server writes each uploaded code on its own line, each ending in a newline.
            assertEquals(String.join("\n", captured) + "\n", new String(Files.readAllBytes(uploads.toPath()), "UTF-8"));
            AppHost.tap(AppResources.getMessage("done"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
