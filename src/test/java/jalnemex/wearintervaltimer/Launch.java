/*
 * Starts the app as a launcher would, finding the entry activity from the manifest rather than by
 * a fixed class. It serves the tests through launch and also writes a console dump of the first
 * screen. print walks the view tree depth first and writes one line per visible leaf.
 */
package jalnemex.wearintervaltimer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** The start (mvn -B test -Dtest=Launch): opens the manifest's launcher activity and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Starts the activity that the manifest names as launcher, as the launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives the manifest's launcher entry, and its component's class
        // name is then loaded with Class.forName.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println(activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, and isShown is false when any ancestor is hidden.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
            return;
        }
        // Views without an id print without a name, and leaves that are not TextViews print as
        // (image).
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        System.out.println("  " + name + (view instanceof TextView ? ((TextView) view).getText() : "(image)"));
    }
}
