package network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks in the background whether the internet can be reached, by opening a connection to the
 * address in the system property "app.network.check" (host:port), and gives the answer to the
 * callback on the main thread.
 */
public class NetworkChecker {
    public static final String ADDRESS_PROPERTY = "app.network.check";
    private static final String DEFAULT_ADDRESS = "8.8.8.8:53";
    private static final int TIMEOUT_MILLIS = 3000;

    public interface NetworkCallback {
        void onResult(boolean connected);
    }

    public NetworkChecker(NetworkCallback callback) {
        // The handler is tied to the main looper. The callback therefore runs on the main thread,
        // whichever thread made the checker.
        Handler handler = new Handler(Looper.getMainLooper());
        // The connect may block for up to TIMEOUT_MILLIS (3 s), so it runs on a thread of its own,
        // one per checker.
        new Thread(() -> {
            boolean reachable = isReachable();
            handler.post(() -> callback.onResult(reachable));
        }).start();
    }

    private static boolean isReachable() {
        String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
        // The last colon splits host from port, so a host with colons keeps them. With no colon
        // the whole text is parsed as the port, which fails.
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            int port = Integer.parseInt(address.substring(colon + 1));
            socket.connect(new InetSocketAddress(address.substring(0, colon), port), TIMEOUT_MILLIS);
            return true;
        }
        catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
