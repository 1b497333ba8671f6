package app.prayer;

import app.util.Pair;

import java.util.LinkedHashMap;

/** The files the bundled web UI ships, and the MIME type each is served with. */
public abstract class MimeTypes {
    public static final LinkedHashMap<String, String> mimeTypes;

    static {
        Pair[] files = {
                new Pair("index.html", "text/html"),
                new Pair("tailwind.css", "text/css"),
                new Pair("logo.svg", "image/svg+xml")
        };
        // (int)(3 / 0.75 + 1) = 5 keeps three entries under the 0.75 load factor. Iteration
        // follows insertion order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>((int) (files.length / 0.75F + 1.0F));
        for (int i = 0; i < files.length; i++) {
            Pair file = files[i];
            map.put(file.key, file.value);
        }
        mimeTypes = map;
    }
}
