/*
 * Stand-in: the plain placeholders that the ad SDK stand-ins (Google's AdMob and Amazon's) show in
 * place of a real ad. Nothing is fetched; each ad is one solid block with the word "Ad".
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Placeholder {

	/** A dark grey block with the word "Ad" in white. */
	public static TextView banner(Context context) {
		TextView view = new TextView(context);
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.DKGRAY);
		view.setGravity(Gravity.CENTER);
		view.setMinimumWidth(320);
		view.setMinimumHeight(50);
		return view;
	}

	/**
	 * A full screen ad: a blue block with the word "Ad" and a "Close" button. onClosed runs once
	 * the user has closed it.
	 */
	public static Dialog screen(Activity activity, final Runnable onClosed) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.rgb(0x1a, 0x3a, 0x8c));

		TextView text = new TextView(activity);
		text.setText("Ad");
		text.setTextColor(Color.WHITE);
		text.setTextSize(48);
		layout.addView(text);

		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(v -> dialog.dismiss());
		layout.addView(close);

		dialog.setContentView(layout);
		dialog.setOnDismissListener(d -> onClosed.run());
		dialog.show();
		return dialog;
	}
}
