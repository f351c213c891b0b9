package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: under Robolectric, gives the stand-in phone a few apps, contacts and bookmarks,
 * launches MainTabActivity, lets its services run until the load has ended, leaves a screenshot of
 * the main screen in target/main-screen.png and prints the rows of the Applications tab.
 * Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartPhone {

	@Test
	public void start() throws Exception {
		Phone.boot();
		Phone.fill();
		// A returning user: the first-run tour is done.
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("ApplicationsHelp", true)
				.putBoolean("FoldersHelp", true).putBoolean("ContactsHelp", true).commit();
		MainTabActivity activity = Phone.launch();
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric draws no frames, so the rows' layout animation never runs: it is ended here.
		screen.draw(new Canvas(shot));
		for (int i = 0; i < activity.mApplicationsListView.getChildCount(); i++)
			activity.mApplicationsListView.getChildAt(i).clearAnimation();
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/main-screen.png");
		ListView list = activity.mApplicationsListView;
		System.out.println("Applications tab:");
		for (int i = 0; i < activity.mApplicationsTableView.getCount(); i++) {
			View row = activity.mApplicationsTableView.getView(i, null, list);
			StringBuilder line = new StringBuilder("  ");
			for (int id : new int[] { R.id.app_name, R.id.category, R.id.cache, R.id.app_size, R.id.data_size, R.id.obb_size })
				if (row.findViewById(id).getVisibility() == View.VISIBLE)
					line.append(((TextView) row.findViewById(id)).getText()).append(" | ");
			System.out.println(line);
		}
	}
}
