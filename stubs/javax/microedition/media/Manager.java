/*
 * Stand-in for the phone's media engine: JSR-135's Manager. It shadows MicroEmulator's Manager,
 * whose createPlayer returns null players. The players it makes play silently on a clock (no
 * sound device needed): see SilentPlayer. Only the members the game calls.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {
    private Manager() {
    }

    /**
     * Opens locator ("file:///C:/..." through JSR-75's FileConnection, any other through the
     * Generic Connection Framework); a query such as "?drm=dec+play+preview" is dropped.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        String url = locator.indexOf('?') < 0 ? locator : locator.substring(0, locator.indexOf('?'));
        InputStream in;
        if (url.startsWith("file:")) {
            FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
            try {
                in = fc.openInputStream();
                return new SilentPlayer(readAll(in), typeOf(url));
            } finally {
                fc.close();
            }
        }
        in = Connector.openInputStream(url);
        return new SilentPlayer(readAll(in), typeOf(url));
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        return new SilentPlayer(readAll(stream), type);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String typeOf(String url) {
        String name = url.toLowerCase();
        if (name.endsWith(".mid") || name.endsWith(".midi")) {
            return "audio/midi";
        } else if (name.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".aac")) {
            return "audio/aac";
        } else if (name.endsWith(".amr")) {
            return "audio/amr";
        }
        return null;
    }
}
