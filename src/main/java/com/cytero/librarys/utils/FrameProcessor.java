package com.cytero.librarys.utils;

/**
 * 
 * 视频编码 视频帧处理
 *
 */
public class FrameProcessor {

	public FrameProcessor() {
	}

	// input frame size
	private FrameSize inputSize = null;
	// output frame size
	private FrameSize outputSize = null;
	// frame returned by the last call
	private byte lastFrame[] = null;
	// cropped (or passed-through) frame
	private byte croppedFrame[] = null;
	// rotated / mirrored frame
	private byte rotatedFrame[] = null;
	// whether the input frame is cropped
	private boolean cropped = false;
	// whether width and height are swapped
	private boolean rotated = false;
	// mirror flag
	private boolean mirrored = false;

	/**
	 * Swaps and/or flips a YUV420 semi-planar frame into the target buffer.
	 */
	private byte[] rotate(byte[] data, byte[] targetFrame,
			int sourceW, int sourceH) {
		// Frame is YUV420 semi-planar: a full Y plane of width*height bytes, then interleaved
		// chroma pairs at half resolution. For 4x2 the buffer is 12 bytes and chroma starts at
		// index 8.
		int framesize = sourceW * sourceH;

		boolean flipX = !mirrored;
		boolean flipY = mirrored && rotated;

		for (int i = 0; i < sourceH; i++) {
			for (int j = 0; j < sourceW; j++) {
				int oldYIndex = i * sourceW + j;// 旧数组的第i行第j列像素点的Y值坐标

				// Each chroma pair covers a 2x2 block of pixels. Row i>>1 selects the chroma row,
				// and j&~1 rounds to the even column, so pixels (0,0), (0,1), (1,0) and (1,1) all
				// read the pair at framesize+0.
				int oldUIndex = ((i >> 1) * sourceW) + framesize + (j & ~1);
				int oldVIndex = oldUIndex + 1;

				// When rotated is set, width and height trade places, so every index is computed
				// against the swapped dimensions. The Y plane keeps the same size, so framesize needs no
				// change.
				int newsourceW = rotated ? sourceH : sourceW;
				int newsourceH = rotated ? sourceW : sourceH;
				int new_i = rotated ? j : i;
				int new_j = rotated ? i : j;
				// The horizontal flip applies when mirrored is false. With mirrored set, the
				// vertical flip applies only if rotated is also set.
				if (flipX) {
					new_j = newsourceW - new_j - 1;
				}
				if (flipY) {
					new_i = newsourceH - new_i - 1;
				}

				int newYIndex = new_i * newsourceW + new_j;// 旋转后的二维坐标对应于一维的坐标

				// Chroma is written once per pixel, so each pair is stored four times per 2x2
				// block. Odd widths or heights would let these indices run past the buffer.
				int newUIndex = ((new_i >> 1) * newsourceW) + framesize
						+ (new_j & ~1);
				int newVIndex = newUIndex + 1;

				targetFrame[newYIndex] = data[oldYIndex];
				targetFrame[newUIndex] = data[oldUIndex];
				targetFrame[newVIndex] = data[oldVIndex];
			}

		}
		return targetFrame;

	}

	/**
	 * Copies the vertically centred band of the input into croppedFrame. Both sizes must come from
	 * the same setInputSize call, or the copies overrun croppedFrame.
	 */
	private void crop(byte frame[]) {
		// Same test as in chooseOutputSize(), so this copies only when a crop was chosen there.
		if (inputSize.width * 9 < inputSize.height * 16) {
			// Y rows skipped at the top. For 640x480 the output is 640x360, so 60 rows are
			// skipped, and 30 chroma rows because chroma is half height.
			int start_row1 = (inputSize.height - outputSize.height) / 2;
			int start_row2 = start_row1 / 2;
			int length_row1 = outputSize.width * outputSize.height;
			int length_row2 = outputSize.height * outputSize.width / 2;

			System.arraycopy(frame, inputSize.width * start_row1, croppedFrame,
					0, length_row1);

			System.arraycopy(frame, inputSize.width
					* (inputSize.height + start_row2), croppedFrame,
					length_row1, length_row2);
		}
	}

	private void chooseOutputSize() {
		if (inputSize != null) {
			cropped = true;
			// crop 16:9
			if (inputSize.width * 9 < inputSize.height * 16) {
				this.outputSize = new FrameSize(this, inputSize.width,
						inputSize.width * 9 / 16);
			} else {
				this.outputSize = new FrameSize(this, inputSize.width,
						inputSize.height);
				cropped = false;
			}
		}
	}

	/**
	 * Reports the output width, after any swap from rotated.
	 */
	public int getWidth() {
		return rotated ? outputSize.height : outputSize.width;
	}

	public int getHeight() {
		return rotated ? outputSize.width : outputSize.height;
	}

	/**
	 * Must be called before processFrame. Both buffers are sized for the output frame at 12 bits per
	 * pixel.
	 */
	public void setInputSize(int width, int height) {
		inputSize = new FrameSize(this, width, height);
		chooseOutputSize();
		croppedFrame = new byte[outputSize.height * outputSize.width * 3 / 2];
		rotatedFrame = new byte[outputSize.height * outputSize.width * 3 / 2];
	}

	public void setRotated(boolean rotated) {
		this.rotated = rotated;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	/**
	 * The returned array is reused on every call, or is the caller's own array when no crop, swap
	 * or flip applies. The next call overwrites it.
	 */
	public byte[] processFrame(byte data[]) {
		if (!cropped) {
			// Without a crop, the caller's array is used directly and must already hold a full
			// output-sized frame.
			croppedFrame = data;
		} else {
			crop(data);
		}
		lastFrame = croppedFrame;
		if (rotated || mirrored) {
			rotate(croppedFrame, rotatedFrame, outputSize.width,
					outputSize.height);
			lastFrame = rotatedFrame;
		}
		return lastFrame;
	}
}
