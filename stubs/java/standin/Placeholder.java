/*
 * Stand-in: the plain placeholders that the ad SDK stand-ins (Google's AdMob and Amazon's) show in
 * place of a real ad. Nothing is fetched; each ad is one solid block with the word "Ad".
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Placeholder {

	/**
	 * Shows a dark grey block with the word "Ad" in white in the banner view, once. The size is in
	 * dp; a width below 0 takes the whole width.
	 */
	public static void banner(FrameLayout banner, int width, int height) {
		if (banner.getChildCount() > 0)
			return;
		TextView view = new TextView(banner.getContext());
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.DKGRAY);
		view.setGravity(Gravity.CENTER);
		float density = banner.getResources().getDisplayMetrics().density;
		banner.addView(view, new FrameLayout.LayoutParams(
				width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (width * density), (int) (height * density)));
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
