package com.cytero.librarys.utils;

/**
 * 
 * 视频编码 视频帧处理
 *
 */
public class b {

	public b() {
	}

	// input frame size
	private c a = null;
	// output frame size
	private c b = null;
	// frame returned by the last call
	private byte c[] = null;
	// cropped (or passed-through) frame
	private byte d[] = null;
	// rotated / mirrored frame
	private byte e[] = null;
	// whether the input frame is cropped
	private boolean f = false;
	// whether width and height are swapped
	private boolean g = false;
	// mirror flag
	private boolean h = false;

	/**
	 * Swaps and/or flips a YUV420 semi-planar frame into the target buffer.
	 */
	private byte[] a(byte[] data, byte[] targetFrame,
			int imageWidth, int imageHeight) {
		// Frame is YUV420 semi-planar: a full Y plane of width*height bytes, then interleaved
		// chroma pairs at half resolution. For 4x2 the buffer is 12 bytes and chroma starts at
		// index 8.
		int sourceW = imageWidth;
		int sourceH = imageHeight;
		int framesize = sourceW * sourceH;

		boolean rotate180 = g;
		boolean flipX = !h;
		boolean flipY = h && g;

		for (int i = 0; i < sourceH; i++) {
			for (int j = 0; j < sourceW; j++) {
				int oldYIndex = i * sourceW + j;// 旧数组的第i行第j列像素点的Y值坐标

				// Each chroma pair covers a 2x2 block of pixels. Row i>>1 selects the chroma row,
				// and j&~1 rounds to the even column, so pixels (0,0), (0,1), (1,0) and (1,1) all
				// read the pair at framesize+0.
				int oldUIndex = ((i >> 1) * sourceW) + framesize + (j & ~1);
				int oldVIndex = oldUIndex + 1;

				// When g is set, width and height trade places, so every index is computed against
				// the swapped dimensions. The Y plane keeps the same size, so framesize needs no
				// change.
				int newsourceW = rotate180 ? sourceH : sourceW;
				int newsourceH = rotate180 ? sourceW : sourceH;
				int new_i = rotate180 ? j : i;
				int new_j = rotate180 ? i : j;
				// The horizontal flip applies when h is false. With h set, the vertical flip
				// applies only if g is also set.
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

				targetFrame[newYIndex] = (byte) (data[oldYIndex] & 0xff);
				targetFrame[newUIndex] = (byte) (data[oldUIndex] & 0xff);
				targetFrame[newVIndex] = (byte) (data[oldVIndex] & 0xff);
			}

		}
		return targetFrame;

	}

	/**
	 * Copies the vertically centred band of the input into d. Both sizes must come from the same
	 * a(int,int) call, or the copies overrun d.
	 */
	private void b(byte frame[]) {
		// Same test as in c(), so this copies only when a crop was chosen there.
		if (a.a * 9 < a.b * 16) {
			// Y rows skipped at the top. For 640x480 the output is 640x360, so 60 rows are
			// skipped, and 30 chroma rows because chroma is half height.
			int start_row1 = (a.b - b.b) / 2;
			int start_row2 = start_row1 / 2;
			int length_row1 = b.a * b.b;
			int length_row2 = b.b * b.a / 2;

			System.arraycopy(frame, a.a * start_row1, d,
					0, length_row1);

			System.arraycopy(frame, a.a
					* (a.b + start_row2), d,
					length_row1, length_row2);
		}
	}

	private void c() {
		if (a != null) {
			f = true;
			// crop 16:9
			if (a.a * 9 < a.b * 16) {
				this.b = new c(this, a.a,
						a.a * 9 / 16);
			} else {
				this.b = new c(this, a.a,
						a.b);
				f = false;
			}
		}
	}

	/**
	 * Reports the output width, after any swap from g.
	 */
	public int a() {
		return g ? b.b : b.a;
	}

	public int b() {
		return g ? b.a : b.b;
	}

	/**
	 * Must be called before a(byte[]). Both buffers are sized for the output frame at 12 bits per
	 * pixel.
	 */
	public void a(int width, int height) {
		a = new c(this, width, height);
		c();
		d = new byte[b.b * b.a * 3 / 2];
		e = new byte[b.b * b.a * 3 / 2];
	}

	public void a(boolean rotated) {
		this.g = rotated;
	}

	public void b(boolean mirrored) {
		this.h = mirrored;
	}

	/**
	 * The returned array is reused on every call, or is the caller's own array when no crop, swap
	 * or flip applies. The next call overwrites it.
	 */
	public byte[] a(byte data[]) {
		if (!f) {
			// Without a crop, the caller's array is used directly and must already hold a full
			// output-sized frame.
			d = data;
		} else {
			b(data);
		}
		c = d;
		byte rotatedFrame[] = d;
		if (g || h) {
			rotatedFrame = e;
			a(d, rotatedFrame, b.a,
					b.b);
			c = e;
		}
		return c;
	}
}
