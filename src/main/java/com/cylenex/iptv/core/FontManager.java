/*
 * Loads six Roboto typefaces from the app's assets once and exposes them as public fields through
 * a lazily created shared instance. getInstance uses double-checked locking on a volatile field,
 * so only the first caller's Context is used and any later Context is ignored.
 */
package com.cylenex.iptv.core;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
	private static volatile FontManager instance;
	private Context context;
	private static Object lock = new Object();

	public Typeface robotoBlack;
	public Typeface robotoBold;
	public Typeface robotoMedium;
	public Typeface robotoRegular;
	public Typeface robotoThin;
	public Typeface robotoLight;


	/**
	 * All six files are read eagerly here. createFromAsset throws when an asset path is missing,
	 * so both this constructor and the first getInstance call would fail.
	 */
	public FontManager(Context context) {
		this.context = context;
		this.robotoBlack = Typeface
				.createFromAsset(this.context.getAssets(), "fonts/Roboto/RobotoBlack.ttf");
		this.robotoBold = Typeface.createFromAsset(
				this.context.getAssets(), "fonts/Roboto/RobotoBold.ttf");
		this.robotoMedium = Typeface.createFromAsset(
				this.context.getAssets(), "fonts/Roboto/RobotoMedium.ttf");
		this.robotoRegular = Typeface.createFromAsset(
				this.context.getAssets(), "fonts/Roboto/RobotoRegular.ttf");
		this.robotoThin = Typeface.createFromAsset(
				this.context.getAssets(), "fonts/Roboto/RobotoThin.ttf");
		this.robotoLight= Typeface.createFromAsset(
				this.context.getAssets(), "fonts/Roboto/RobotoLight.ttf");
	}

	public static FontManager getInstance(Context context){
		FontManager result = instance;
		if(result == null){
			synchronized (lock){
				result = instance;
				if(result == null){
					instance = result = new FontManager(context);
				}
			}
		}
		return result;
	}

}
