/*
 * Holds a length and a ByteBuffer, starting at 0 and null.
 */
package com.elravo.lgengine;

import java.nio.ByteBuffer;

public class NativeFileData {
	public int length;
	public ByteBuffer data;
	
	NativeFileData() {
		length = 0;
		data = null;
	}
}
