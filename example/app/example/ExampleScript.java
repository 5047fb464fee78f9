/*
 * Drives the plugins from a text script. run builds an activity whose content is a FrameLayout and
 * one plugin binding over a FlutterHost, then fills the command map with the built-in lines and
 * each flavour's lines before reading the file. Each line is trimmed, skipped if blank or starting
 * with #, echoed, split on whitespace and dispatched by its first word; after every command the
 * main looper is idled, so posted work runs before the next line. Platform views made by `view`
 * stay in the views map and on the screen until `dispose`, and `tap` and `map` lines go to every
 * handler the flavours added.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the script named by the system property example.script, one line at a time. Not a test:
 * ExampleMain runs it under Robolectric. Lines:
 * attach CLASS · detach CLASS · view TYPE ID JSON · dispose ID · call CHANNEL METHOD JSON ·
 * gps LAT LON [SPEED] · grant PERMISSION... · wait MS · tap ID · map VIEW_ID; `$reply` in a call line is the
 * latest success reply's value
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScript {
    /** One kind of script line: words are the line split on blanks, words[0] its name. */
    public interface Command {
        /**
         * line is the whole trimmed line, so commands that take JSON or free text can read past
         * the split words.
         */
        void run(String[] words, String line) throws Exception;
    }

    /**
     * Keyed by a line's first word; a later put of the same word replaces the earlier command, so
     * registration order decides which command a word runs.
     */
    public final Map<String, Command> commands = new HashMap<>();
    /** `tap ID`: each map stand-in that the example knows looks for a marker with that id. */
    public final List<Command> tapHandlers = new ArrayList<>();
    /** `map VIEW_ID`: each map stand-in prints what a view of its own holds. */
    public final List<Command> mapHandlers = new ArrayList<>();
    public final FlutterHost host = new FlutterHost();
    /**
     * Insertion order makes tap handlers visit views in the order they were created.
     */
    public final Map<Integer, PlatformView> views = new LinkedHashMap<>();
    /**
     * Keyed by the class name given to attach, which a detach line must repeat exactly.
     */
    private final Map<String, FlutterPlugin> plugins = new LinkedHashMap<>();
    public Application application;
    public Activity activity;
    /**
     * The parent of every platform view; each view is added to fill it.
     */
    private FrameLayout screen;
    private FlutterPlugin.FlutterPluginBinding binding;

    @Test
    public void run() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so ActivityAware plugins
        // attach to a resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // One binding is built here and handed to every plugin's attach and detach.
        binding = new FlutterPlugin.FlutterPluginBinding(application, host, host);
        commands.put("attach", this::attach);
        commands.put("detach", this::detach);
        commands.put("view", this::view);
        commands.put("dispose", (words, line) -> {
            // The view is taken off the map and off the screen before it is disposed.
            PlatformView view = views.remove(Integer.parseInt(words[1]));
            screen.removeView(view.getView());
            view.dispose();
        });
        // `$reply` in a call line stands for the value of the latest success reply.
        commands.put("call", (words, line) -> host.callFromDart(words[1], words[2],
                words.length > 3 ? json(line.replace("$reply", FlutterHost.show(host.lastReply)), 3) : null));
        commands.put("gps", this::gps);
        commands.put("grant", (words, line) -> {
            for (int i = 1; i < words.length; i++) {
                // Each word gets the prefix, so `grant ACCESS_FINE_LOCATION` grants
                // android.permission.ACCESS_FINE_LOCATION.
                shadowOf(application).grantPermissions("android.permission." + words[i]);
            }
        });
        commands.put("wait", (words, line) -> waitFor(Long.parseLong(words[1])));
        commands.put("tap", (words, line) -> {
            for (Command handler : tapHandlers) {
                handler.run(words, line);
            }
        });
        commands.put("map", (words, line) -> {
            for (Command handler : mapHandlers) {
                handler.run(words, line);
            }
        });
        // Each flavour's own lines are registered here.
        BikeLines.register(this);
        AMapLines.register(this);
        MapboxLines.register(this);
        ScreenLines.register(this);
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.script")));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The line has already been trimmed, so words[0] is never empty.
            String[] words = line.split("\\s+");
            Command command = commands.get(words[0]);
            if (command == null) {
                System.out.println("unknown line: " + line);
                continue;
            }
            command.run(words, line);
            // idle runs the tasks that are due now; delayed work needs a `wait` line to advance
            // the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void attach(String[] words, String line) throws Exception {
        // The class must be on the class path and have a no-argument constructor.
        FlutterPlugin plugin = (FlutterPlugin) Class.forName(words[1]).getDeclaredConstructor().newInstance();
        plugins.put(words[1], plugin);
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
        }
        // Prints what the plugin registered, so a script's output shows its channels and view
        // types.
        System.out.println("channels " + host.handlers.keySet() + " views " + host.factories.keySet());
    }

    private void detach(String[] words, String line) {
        FlutterPlugin plugin = plugins.remove(words[1]);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onDetachedFromActivity();
        }
        plugin.onDetachedFromEngine(binding);
        System.out.println("channels " + host.handlers.keySet());
    }

    private void view(String[] words, String line) throws Exception {
        int id = Integer.parseInt(words[2]);
        // The factory is looked up by the TYPE that a plugin passed to registerViewFactory; the
        // JSON from word 3 onward becomes the creation arguments.
        PlatformView view = host.factories.get(words[1]).create(activity, id, json(line, 3));
        views.put(id, view);
        screen.addView(view.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        System.out.println("view " + id + " " + view.getView().getClass().getName());
    }

    private void gps(String[] words, String line) {
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first, so listeners registered for GPS receive the location sent
        // below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(words[1]));
        location.setLongitude(Double.parseDouble(words[2]));
        if (words.length > 3) {
            location.setSpeed(Float.parseFloat(words[3]));
        }
        // Accuracy of 5 m and 9 satellites in the extras give code that reads these fields set
        // values.
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        // Wall time and elapsed realtime are both set to now, so either timestamp reads as
        // current.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        location.setExtras(extras);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper and lets background work go on, for ms of both clocks. */
    public void waitFor(long ms) throws InterruptedException {
        // ms is covered in 10 ms steps and rounded up: `wait 25` runs three steps, 30 ms on both
        // clocks, and `wait 0` runs none.
        for (long done = 0; done < ms; done += 10) {
            // The real sleep lets background threads progress while the looper's clock advances by
            // the same amount.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The JSON that starts at word index `from` of the line. */
    static Object json(String line, int from) throws Exception {
        String rest = line;
        for (int i = 0; i < from; i++) {
            // Each pass drops the text up to and including the first space, then trims: with from
            // 3, `view t 1 {"a": 1}` leaves `{"a": 1}`.
            rest = rest.substring(rest.indexOf(' ') + 1).trim();
        }
        // nextValue reads only the first JSON value; any text after it is ignored.
        return FlutterHost.fromJson(new JSONTokener(rest).nextValue());
    }
}
