// Builds a Codename One resource file from a folder with the designer's EditableResources (run by
// the build): Msg.properties and Prefs.properties become L10N bundles of that name (locale "en"),
// theme.properties the theme "Theme" (UIID.property=value, @name=value for constants), each .png
// an image and every other file a data entry, all under their file names. Codename One images need
// a display, so the builder starts Codename One (on the JavaSE port) as the designer does.
import com.codename1.ui.util.EditableResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

public class ResourceBuilder {
    public static void main(String[] args) throws Exception {
        File[] files = new File(args[0]).listFiles();
        Arrays.sort(files);
        com.codename1.ui.Display.init((Object) null);
        EditableResources res = new EditableResources();
        for (File file : files) {
            String name = file.getName();
            if (name.equals("theme.properties")) {
                res.setTheme("Theme", new Hashtable());
                Properties theme = load(file);
                for (String key : theme.stringPropertyNames()) {
                    res.setThemeProperty("Theme", key, theme.getProperty(key));
                }
            } else if (name.endsWith(".properties")) {
                String bundle = name.substring(0, name.length() - ".properties".length());
                res.setL10N(bundle, new Hashtable());
                res.addLocale(bundle, "en");
                Properties texts = load(file);
                for (String key : texts.stringPropertyNames()) {
                    res.setLocaleProperty(bundle, "en", key, texts.getProperty(key));
                }
            } else if (name.endsWith(".png")) {
                res.setImage(name, com.codename1.ui.EncodedImage.create(Files.readAllBytes(file.toPath())));
            } else {
                res.setData(name, Files.readAllBytes(file.toPath()));
            }
        }
        try (OutputStream out = new FileOutputStream(args[1])) {
            res.save(out);
        }
        System.exit(0);
    }

    private static Properties load(File file) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }
}
