package com.cytero.librarys.utils;

/**
 * A frame size held by FrameProcessor.
 */
class FrameSize {
	final int width;
	final int height;

	FrameSize(FrameProcessor owner, int width, int height) {
		this.width = width;
		this.height = height;
	}
}
