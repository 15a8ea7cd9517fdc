/*
 * Holds animation sequences cut from single images. Each sequence keeps one image with its frames
 * side by side, per-frame times, widths and heights, x offsets and a play order of frame indices.
 * addSequence appends to parallel arrays that start with one slot, whatever capacity is, and grow
 * by one when full. drawFrame clips to one frame and shifts the whole image so that frame lands at
 * x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	
	/**
	 * <p>"Спрайт-лист" - набор последовательностей спрайтов из "тайлов" одного изображения</p>
	 * <p>Sprite sheet - sequence sprite set from tiles one image</p>
	 */
	public SpriteSheet(int capacity) {
		images = new Image[1];
	}
	
	public final void addSequence(Image image, 
		int[] frameTimes, int[] frameWidths, int[] frameHeights, int[] frameIndices) {
		// Sequences are numbered in the order they are added.
		int sequence = count++;
		if (sequence >= images.length) {
			durations = GameUtils.growIntMatrix(durations, 1);
			widths = GameUtils.growIntMatrix(widths, 1);
			heights = GameUtils.growIntMatrix(heights, 1);
			images = GameUtils.growImageArray(images, 1);
			offsetX = GameUtils.growIntMatrix(offsetX, 1);
			offsetY = GameUtils.growIntMatrix(offsetY, 1);
			totalDurations = GameUtils.growIntArray(totalDurations, 1);
			frameOrder = GameUtils.growIntMatrix(frameOrder, 1);
		}
		offsetX[sequence] = new int[frameTimes.length];
		offsetY[sequence] = new int[frameTimes.length];
		int totalDuration = 0;
		// The total sums frame times in play order, so a repeated frame counts each time: order 0,
		// 4, 5, 6, 0 at 600 ms each gives 3000.
		for (int i = 0; i < frameIndices.length; ++i) {
			totalDuration = totalDuration + frameTimes[frameIndices[i]];
		}
		int ox = 0;
		// Each frame's x offset is the sum of the widths before it, so widths of 60 give 0, 60,
		// 120. offsetY stays 0, because all frames share one row.
		for (int i = 0; i < frameTimes.length; ++i) {
			offsetX[sequence][i] = ox;
			ox = ox + frameWidths[i];
		}
		totalDurations[sequence] = totalDuration;
		// The caller's arrays are kept by reference, so changing them later changes this sequence.
		durations[sequence] = frameTimes;
		widths[sequence] = frameWidths;
		heights[sequence] = frameHeights;
		images[sequence] = image;
		frameOrder[sequence] = frameIndices;
	}	
	public final int getFrameCount(int sequence) {
		return frameOrder[sequence].length;
	}
	public final int getTotalDuration(int sequence) {
		return totalDurations[sequence];
	}
	/**
	 * getFrameIndex takes a position in the play order, while getDuration, getWidth and getHeight
	 * take a frame index.
	 */
	public final int getFrameIndex(int sequence, int frameIndex) {
		return frameOrder[sequence][frameIndex];
	}
	public final int getDuration(int sequence, int frameIndex) {
		return durations[sequence][frameIndex];
	}
	public final void drawFrame(Graphics g, int sequence, int frameIndex, int x, int y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// The previous clip is saved above and restored afterwards. A null image draws nothing but
		// still passes through this clipping.
		g.setClip(x, y, widths[sequence][frameIndex], heights[sequence][frameIndex]);
		if (images[sequence] != null) {
			// 20 is TOP | LEFT, so the image's top-left corner goes to the shifted point.
			g.drawImage(images[sequence], x - offsetX[sequence][frameIndex], y - offsetY[sequence][frameIndex], Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
	public final int getWidth(int sequence, int frameIndex) {
		return widths[sequence][frameIndex];
	}	
	public final int getHeight(int sequence, int frameIndex) {
		return heights[sequence][frameIndex];
	}	
	public final void clearImages() {
		for (int i = 0; i < images.length; ++i) {
			images[i] = null;
		}
	}
	public final void setImage(int sequence, Image image) {
		images[sequence] = image;
	}
	public final void release() {
		clearImages();
		durations = null;
		widths = null;
		heights = null;
		offsetX = null;
		offsetY = null;
		frameOrder = null;
		totalDurations = null;
	}
	
	private int count;
	private int[][] durations = new int[1][];
	private int[][] widths = new int[1][];
	private int[][] heights = new int[1][];
	private int[][] offsetX = new int[1][];
	private int[][] offsetY = new int[1][];
	private Image[] images;
	private int[][] frameOrder = new int[1][];
	private int[] totalDurations = new int[1];
	
}
