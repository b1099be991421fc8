package com.cytero.librarys.utils;

/**
 * A frame size held by b: a is the width, b the height.
 */
class c {
	final int a;
	final int b;

	c(b owner, int width, int height) {
		this.a = width;
		this.b = height;
	}
}
