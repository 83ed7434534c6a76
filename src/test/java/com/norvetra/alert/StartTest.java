/*
 * Checks the app's start-up path under Robolectric. It resolves the launcher intent, runs the
 * splash activity, advances the main looper by the splash delay, and checks that HomePage is the
 * activity started next. HomePage is then built from that same intent. The test checks its button
 * images and prints the visible views of its window and of the dialog in front.
 */
package com.norvetra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.flash.alert.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the launcher's splash hands over to HomePage, which it prints. */
public class StartTest extends AlertTestBase {

	@Test
	public void launcherSplashLeadsToHomePage() {
		Intent launch = app.getPackageManager()
				.getLaunchIntentForPackage("app.flash.alert");
		assertEquals(Splash_Call_Activity.class.getName(), launch.getComponent().getClassName());
		ActivityController<Splash_Call_Activity> splash = Robolectric.buildActivity(Splash_Call_Activity.class, launch).setup();
		// Delayed tasks on the main looper run only when the test moves its clock forward, so the
		// handover to HomePage is recorded only after this step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splash_Call_Activity.SPLASH_TIME));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
		assertEquals("FlashControl", home.getResources().getResourceEntryName(R.id.FlashControl));
		// Each pair is a view id and the drawable resource that view's image is expected to be
		// created from.
		int[][] lights = {{R.id.btn_djLight, R.drawable.dynamic_icon}, {R.id.btn_discoLight, R.drawable.disco_icon},
				{R.id.btn_normalLight, R.drawable.noraml_icon}};
		for (int[] light : lights)
			assertEquals(light[1], shadowOf(((ImageView) home.findViewById(light[0])).getDrawable()).getCreatedFromResId());
		System.out.println("HomePage shows:");
		print(home.getWindow().getDecorView());
		// This assumes HomePage showed a dialog during setup.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("In front, a dialog:");
		print(dialog.getWindow().getDecorView());
	}

	/**
	 * Walks the tree depth first, and a view that is not visible hides its whole subtree. WebView
	 * is tested before ViewGroup, so it prints its last URL and its children are not walked.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		else if (view instanceof ImageView)
			System.out.println("  ImageView: " + view.getContentDescription() + ", image " + view.getResources()
					.getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
		else if (view instanceof WebView)
			System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
