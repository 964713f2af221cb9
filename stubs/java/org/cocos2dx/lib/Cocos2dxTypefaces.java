package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cocos2d-x engine's typeface cache: a Typeface from the app's assets by path, made
 * once per path. A missing file throws, so callers can fall back to a system font.
 */
public class Cocos2dxTypefaces {
	private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

	public static synchronized Typeface get(Context context, String path) throws IOException {
		Typeface typeface = TYPEFACES.get(path);
		if (typeface == null) {
			// createFromAsset does not report a missing file the same way everywhere: check first
			context.getAssets().open(path).close();
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			TYPEFACES.put(path, typeface);
		}
		return typeface;
	}
}
