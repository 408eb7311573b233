/*
 * Starts the local AirportServer and points RiyadhManager's two server URLs at it. It then builds
 * SplashActivity and, in a loop, advances the main looper until some activity is started or about
 * ten seconds of looper time pass. After each wait it prints the visible texts of the current
 * activity and builds the started activity from its own intent. Once nothing more is started, it
 * prints the group names of the last activity's left menu and stops the server.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brirovel.client.kkia.R;
import com.brirovel.client.kkia.RiyadhManager;
import com.brirovel.client.kkia.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AirportServer;

/**
 * Starts the app as a user would, in its host (Robolectric), against the server stand-in: the
 * launcher activity, then each activity it starts, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AirportServer server = AirportServer.start(0);
		// Set before the first activity is built, so every request made from then on goes to this
		// server.
		RiyadhManager.RIYADH_SERVER_URL = server.url();
		RiyadhManager.SOAP_FLIGHT_URL_CALL = server.flightServiceUrl();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (true) {
			Intent next = null;
			// Up to 100 rounds of 100 ms of looper time, about 10 s in all; the real 20 ms sleep
			// lets work on other threads post its results back before the next round.
			for (int i = 0; i < 100 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// Printed before the exit check, so the last activity in the chain is shown too.
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
			if (next == null) {
				break;
			}
			// Built from the started intent itself, so its extras reach the new activity as they
			// would in the running app.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.exp_list);
		for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
			// getGroupView with a null convertView inflates a fresh row per group, and its
			// group_name text is the one printed.
			System.out.println("menu group: " + ((TextView) menu.getExpandableListAdapter().getGroupView(i, false, null, menu).findViewById(R.id.group_name)).getText());
		}
		server.stop();
	}

	/**
	 * Walks the tree depth first: a hidden view yields nothing, its children included; a TextView
	 * yields its text in brackets, or its hint when empty (an empty search field with hint Content
	 * Search gives [Content Search]); a group joins its children in order.
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			return "[" + (text.length() > 0 ? text.getText() : text.getHint()) + "]";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}
}
