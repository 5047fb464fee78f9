/*
 * Drives the app's native activities as a stack of Robolectric controllers kept in a static list,
 * with the newest on top. register first maps every field of ViewIds from its value to its name,
 * so that `show` can label views and `type`, `click` and `pick` can find them by name. After each
 * touch, follow opens every activity the app started and then closes finishing screens from the
 * top, so the stack follows what Android would show. The tap handler acts only when the top screen
 * holds the navigation view.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.plugin.ViewIds;

import com.amap.api.navi.AMapNavi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The native screens' lines, Android's part and the rider's: `screen CLASS JSON` starts CLASS with the JSON's values
 * as extras; `type NAME TEXT` · `click NAME` · `pick NAME INDEX` act on the view whose field in app.plugin.ViewIds is
 * NAME on the newest open screen; `show` prints what that screen shows; `tap exit` reaches the navigation screen's
 * exit control; `back` closes the newest screen. A screen that a screen starts is opened the same way, and one that
 * finishes is closed.
 */
public class ScreenLines {
    /**
     * Static, so the stack persists between lines; top() needs it to be non-empty.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * From view id to ViewIds field name; when two fields share a value, the one that comes later
     * from getFields wins.
     */
    private static final Map<Integer, String> names = new HashMap<>();
    /**
     * The toast count at the last `show`, so that each new toast is printed once.
     */
    private static int toasts;

    public static void register(ExampleScript script) throws Exception {
        for (Field field : ViewIds.class.getFields()) {
            // getInt(null) reads each public field as a static int, so ViewIds must hold only
            // static int fields.
            names.put(field.getInt(null), field.getName());
        }
        script.commands.put("screen", (words, line) -> {
            Intent intent = new Intent(script.application, Class.forName(words[1]));
            if (words.length > 2) {
                for (Map.Entry<?, ?> extra : ((Map<?, ?>) ExampleScript.json(line, 2)).entrySet()) {
                    // Booleans keep their type; every other value, numbers included, goes in as
                    // its text, so {"id": 7} becomes the string extra "7".
                    if (extra.getValue() instanceof Boolean) {
                        intent.putExtra((String) extra.getKey(), (Boolean) extra.getValue());
                    } else {
                        intent.putExtra((String) extra.getKey(), String.valueOf(extra.getValue()));
                    }
                }
            }
            open(intent, "opened");
        });
        // The split limit of 3 keeps the blanks inside TEXT, so `type name Jo Ann` sets "Jo Ann".
        script.commands.put("type", (words, line) -> ((EditText) find(words[1])).setText(line.split("\\s+", 3)[2]));
        script.commands.put("click", (words, line) -> {
            find(words[1]).performClick();
            follow(script);
        });
        script.commands.put("pick", (words, line) -> {
            ListView list = (ListView) find(words[1]);
            int row = Integer.parseInt(words[2]);
            // A fresh row view from the adapter stands in for the tapped row; the list's item
            // listener receives the row's position and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
            follow(script);
        });
        script.tapHandlers.add((words, line) -> {
            // Guarded so that a `tap` line with no screen open does nothing here.
            View navi = screens.isEmpty() ? null : top().findViewById(ViewIds.naviView);
            if (navi != null && "exit".equals(words[1])) {
                System.out.println("tapped exit on " + top().getClass().getName());
                navi.findViewWithTag("exit").performClick();
                follow(script);
            }
        });
        script.commands.put("back", (words, line) -> {
            // finish only marks the screen; follow then destroys it and opens anything it started.
            top().finish();
            follow(script);
        });
        script.commands.put("show", (words, line) -> {
            StringBuilder shown = new StringBuilder("screen " + top().getClass().getName());
            show(top().findViewById(android.R.id.content), shown, "\n");
            System.out.println(shown);
            // Only a toast count that differs from the last `show` prints the latest toast's text.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            if (top().findViewById(ViewIds.naviView) != null) {
                System.out.println("navigation " + AMapNavi.getInstance(top()));
            }
        });
    }

    private static Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private static View find(String name) throws Exception {
        // A name missing from ViewIds throws NoSuchFieldException; an id absent from the top
        // screen gives null.
        return top().findViewById(ViewIds.class.getField(name).getInt(null));
    }

    /** Created, started and resumed as Robolectric's controller does it. */
    private static void open(Intent intent, String verb) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Pushed before printing, so top() below returns the new screen.
        screens.add(Robolectric.buildActivity(type, intent).setup());
        // The TreeMap sorts extras by key, so the printed extras keep one order from run to run.
        Map<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras();
        for (String key : bundle == null ? new ArrayList<String>() : bundle.keySet()) {
            extras.put(key, bundle.get(key));
        }
        System.out.println(verb + " " + type.getName() + " " + extras);
        // The last permission request recorded for the new screen is printed, so a request made
        // during setup shows in the output.
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("asked for " + String.join(" ", asked.requestedPermissions)
                    + " with request code " + asked.requestCode);
        }
    }

    /** Android's part after a touch: each screen started is opened, and each finished one closed. */
    private static void follow(ExampleScript script) throws Exception {
        Intent started;
        // All started activities are drained in order, each opened on top of the one before.
        while ((started = shadowOf(script.application).getNextStartedActivity()) != null) {
            // One without a component is the system's own: the permission dialog, printed when asked for.
            if (started.getComponent() != null) {
                open(started, "started");
            }
        }
        // Closes only from the top: a finishing screen below a live one stays until every screen
        // above it has finished.
        while (!screens.isEmpty() && top().isFinishing()) {
            boolean navigation = top().findViewById(ViewIds.naviView) != null;
            String closed = top().getClass().getName();
            // Paused, stopped and destroyed in Android's order before its class name is printed.
            screens.remove(screens.size() - 1).pause().stop().destroy();
            // For a screen that held the navigation view, the AMapNavi instance is printed after
            // the screen closes.
            System.out.println("closed " + closed + (navigation ? ", " + AMapNavi.getInstance(script.application) : ""));
        }
    }

    /** Each visible TextView by its ViewIds name with its text, a list's rows, a map's content; sep before each. */
    private static void show(View view, StringBuilder out, String sep) {
        // Invisible views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = names.get(view.getId());
        // Map views print through AMapLines.mapText first, so their children are not walked.
        String map = AMapLines.mapText(view);
        if (map != null) {
            out.append(sep).append(map);
        } else if (view instanceof TextView && name != null) {
            out.append(sep).append(name).append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ListView) {
            ListAdapter rows = ((ListView) view).getAdapter();
            out.append(sep).append(name).append(' ').append(rows.getCount()).append(" rows");
            for (int i = 0; i < rows.getCount(); i++) {
                // Each row starts its own line as "  i:" and its views follow on that line
                // separated by blanks, e.g. `  0: title "A"`.
                show(rows.getView(i, null, (ListView) view), out.append(sep).append("  ").append(i).append(':'), " ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), out, sep);
            }
        }
    }
}
