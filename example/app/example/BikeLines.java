/*
 * Adds the bike-link lines. A map local to register keeps each Bike by its MAC, so a `drop` line
 * reaches the Bike that an earlier `bike` line made. `adapter` changes the shadow adapter's state
 * and then broadcasts the change, and `serve` starts an HTTP server inside the JVM for the files
 * of a folder.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import app.bluetooth.sim.Bike;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The bike link's lines: `bike MAC NAME [KEY] [PROTOCOL]` (a bike that advertises; KEY its session
 * key in hex, PROTOCOL 3 or more for small packages) · `drop MAC` (the bike drops the link) ·
 * `adapter on|off` (the phone's Bluetooth) · `serve PORT DIR` (the files of DIR over HTTP on 127.0.0.1).
 */
public class BikeLines {
    public static void register(ExampleScript script) {
        Map<String, Bike> bikes = new HashMap<>();
        script.commands.put("bike", (words, line) -> {
            // Without a KEY word a fixed default key is used; the hex text is turned into bytes by
            // BleUtils.hexToBytes.
            byte[] key = app.bluetooth.util.BleUtils.hexToBytes(words.length > 3 ? words[3] : "00112233445566778899AABBCCDDEEFF");
            // Words are positional, so a PROTOCOL needs a KEY word before it; without one the
            // protocol is 2.
            int protocol = words.length > 4 ? Integer.parseInt(words[4]) : 2;
            // A second `bike` line with the same MAC replaces the map entry, and `drop` then
            // reaches only the newer Bike.
            bikes.put(words[1], new Bike(script.application, words[1], words[2], key, protocol));
        });
        script.commands.put("drop", (words, line) -> bikes.get(words[1]).drop());
        script.commands.put("adapter", (words, line) -> {
            boolean on = words[1].equals("on");
            BluetoothAdapter adapter = ((BluetoothManager) script.application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // This changes only what the adapter reports; receivers learn of the change from the
            // intent sent next.
            shadowOf(adapter).setEnabled(on);
            // the system's broadcast of the change
            script.application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        });
        script.commands.put("serve", (words, line) -> {
            Path dir = Paths.get(words[2]);
            // The server is bound to the loopback address; a backlog of 0 leaves the system
            // default in place.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(words[1])), 0);
            server.createContext("/", exchange -> {
                // The request path without its leading slash is resolved under DIR, so GET
                // /tiles/a.png reads DIR/tiles/a.png.
                Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1));
                byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                // A length of -1 tells HttpServer that no body follows, which matches the 404 that
                // sends none.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            // The server is held by no field and never stopped, so it keeps serving on its own
            // thread until ExampleMain's System.exit ends the JVM.
            server.start();
            System.out.println("serving " + dir + " on http://127.0.0.1:" + words[1] + "/");
        });
    }
}
