package com.elravo.lgengine;

import java.nio.ByteBuffer;

/**
 * A text rendered for the engine: the bitmap's size and pixels (RGBA, native order), and the size
 * the text had before it was cut or fitted.
 */
public class NativeTextData {
	public int resultingWidth;
	public int resultingHeight;
	public int originalWidth;
	public int originalHeight;
	public ByteBuffer bitmap;
}
