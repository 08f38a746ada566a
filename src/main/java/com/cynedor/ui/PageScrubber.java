package com.cynedor.ui;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.List;
import com.codename1.ui.animations.Motion;
import com.cynedor.xware.AppResources;
import com.cynedor.xware.Platform;

/**
 * A list with a quick-scroll thumb. Dragging to the top or bottom of the list jumps to the first
 * or last entry, dragging the thumb scrolls the list. While the thumb is dragged, a "bubble" popup
 * shows the initial letter of the entry at the current position in a large font.
 */
public class PageScrubber extends List {

	private boolean scrubbing = false;
	private int hideCountdown = -1;
	private boolean dragging;
	private long lastTouchTime;
	private int thumbWidth, thumbY;
	private Motion fadeAnimation;
	private Image thumbImage;
	private Image bubbleImage;
	private Font font;
	private int trackStart, trackEnd;
	private boolean bubbleEnabled;

	/**
	 * Constructor
	 */
	public PageScrubber() {
		font = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		thumbImage = AppResources.getResource("xw_new_thumb.png"); //$NON-NLS-1$

		int size = font.charWidth('W') * 3;
		bubbleImage = Image.createImage(size, size);
		Image border = Image.createImage(size, size);

		// draw a grey border and a white rectangle with rounded corners
		Graphics g = border.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, size, size);
		g.setColor(0x999999);
		g.fillRoundRect(0, 0, size, size, 12, 12);
		g = bubbleImage.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRoundRect(0, 0, size, size, 12, 12);
		// create a mask
		g.setColor(0x000000);
		g.fillRoundRect(2, 2, size - 4, size - 4, 12, 12);
		// apply the mask border to the white area
		bubbleImage = bubbleImage.applyMask(border.createMask());

		bubbleEnabled = true;
	}

	@Override
	protected void initComponent() {
		getComponentForm().registerAnimated(this);
	}

	@Override
	protected void deinitialize() {
		getComponentForm().deregisterAnimated(this);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// establish the start and end points of the scrollbar slot
		if (trackStart == 0) {
			// A zero trackStart means the slot has not been measured yet, so this runs on the
			// first press only.
			trackStart = getY() + thumbImage.getHeight();
			trackEnd = trackStart + getHeight();
		}

		// A new press cancels any pending hide countdown or running fade.
		fadeAnimation = null;
		hideCountdown = -1;
		thumbWidth = thumbImage.getWidth();
		// A press counts as on the thumb only within the rightmost thumbWidth pixels and between
		// thumbY and thumbY plus the thumb image height. thumbY is the value from the last paint.
		// Both branches pass the press on; only the dragging flag differs.
		int relX = x - getAbsoluteX() - getScrollX();
		int relY = y - getAbsoluteY() - getScrollY();
		// if the thumb was pressed, enable dragging instead of jumping
		if ((relX >= getWidth() - thumbWidth) && (relY >= thumbY) && (relY <= (thumbY + thumbImage.getHeight()))) {
			dragging = true;
			super.pointerPressed(x, y);
		} else {
			super.pointerPressed(x, y);
		}
	}

	/**
	 * The jump bands reach 15 pixels past trackStart and 30 pixels before trackEnd; between them
	 * the list scrolls.
	 */
	@Override
	public void pointerDragged(int x, int y) {
		// if we reach the top or bottom of the scroll area, jump to the first or last entry,
		// otherwise allow scrolling to take place
		if (y <= (trackStart + 15)) {
			pointerReleased(x, y);
			setSelectedIndex(0);
			getModel().setSelectedIndex(-1);
		} else if (y >= (trackEnd - 30)) {
			pointerReleased(x, y);
			int last = getModel().getSize() - 1;
			// With one entry last is 0, and with none it is -1; both skip the call.
			if (last > 0) {
				setSelectedIndex(last);
			}
			getModel().setSelectedIndex(-1);
		} else {
			scrubbing = true;
			if (dragging) {
				float trackYSize = getScrollDimension().getHeight();
				float thumbYSize = trackYSize + thumbImage.getHeight();
				// With getHeight() at 400 and the pointer 100 below the origin, the ratio is 0.25, so a
				// thumbYSize of 1000 passes 250.
				float scrollRatio = (y - getAbsoluteY() - getScrollY()) / (float) getHeight();
				setScrollY((int) (thumbYSize * scrollRatio));
				repaint();
			} else {
				super.pointerDragged(x, y);
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		if (dragging) {
			dragging = false;
			repaint();
		} else {
			super.pointerReleased(x, y);
		}
		lastTouchTime = System.currentTimeMillis();
		// The thumb stays for 2200 ms after release before animate() starts the fade.
		hideCountdown = 2200;
	}

	@Override
	protected void paintScrollbars(Graphics g) {
		super.paintScrollbars(g);
		if (bubbleEnabled && scrubbing) {
			// draw the draggable thumb
			float viewYSize = getHeight();
			float trackYSize = getScrollDimension().getHeight();
			float thumbYSize = trackYSize + thumbImage.getHeight();
			// With thumbYSize 1000, viewYSize 400 and getScrollY() 300, the ratio is 0.5, so a 40 pixel
			// thumb lands at thumbY 180.
			float scrollRatio = getScrollY() / (thumbYSize - viewYSize);
			thumbY = (int) (scrollRatio * (viewYSize - thumbImage.getHeight()));
			g.drawImage(thumbImage, getX() + getWidth() - thumbWidth, getY() + thumbY);

			// draw the letter bubble if dragging
			if (dragging) {
				int sx = g.getTranslateX();
				int sy = g.getTranslateY();
				// The pair read above is negated for the bubble and restored at the end, so later
				// painting sees the original values.
				g.translate(-sx, -sy);
				int x = (getWidth() / 2) - (bubbleImage.getWidth() / 2);
				// The bubble's lower edge sits at half of getHeight(), and the letter is centred inside
				// it.
				int y = (getHeight() / 2) - (bubbleImage.getHeight());
				g.drawImage(bubbleImage, x, y);
				g.setFont(font);

				char curLetter = currentLetter();
				g.setColor(0xFFFFFF);
				g.drawChar(curLetter, (getWidth() / 2) - (font.stringWidth("" + curLetter) / 2), (getHeight() / 2) - (bubbleImage.getHeight() / 2) - (font.getHeight() / 2)); //$NON-NLS-1$
				g.translate(sx, sy);
			}
		}
	}

	/**
	 * Get the first letter of the entry at the current scroll position.
	 * 
	 * @return First letter of the label of the entry at the current scroll position
	 */
	private char currentLetter() {
		float viewYSize = getHeight();
		float trackYSize = getScrollDimension().getHeight();
		float thumbYSize = trackYSize + thumbImage.getHeight();
		float scrollRatio = getScrollY() / (thumbYSize - viewYSize);
		int listSize = getModel().getSize();
		// Clamped because a ratio of 1.0 would index one past the end. An empty list gives -1 and
		// falls through to a space.
		int selected = Math.min((int) (scrollRatio * listSize), listSize - 1);
		if (selected >= 0) {
			String itemText = getModel().getItemAt(selected).toString();
			if (!Platform.isBlank(itemText)) {
				return itemText.charAt(0);
			}
		}
		return ' ';
	}

	@Override
	public boolean animate() {
		boolean changed = false;
		boolean result = super.animate();
		if (bubbleEnabled) {
			// A hideCountdown above zero means a release is being timed, and -1 means idle. Once
			// it drops below zero, a 300 ms fade from the thumb width to 0 starts. The next branch
			// then applies it until scrubbing ends.
			if (hideCountdown > 0) {
				changed = true;
				hideCountdown = 2200 - (int) (System.currentTimeMillis() - lastTouchTime);
				if (hideCountdown < 0) {
					fadeAnimation = Motion.createLinearMotion(thumbImage.getWidth(), 0, 300);
					fadeAnimation.start();
				}
			} else if (fadeAnimation != null) {
				thumbWidth = fadeAnimation.getValue();
				changed = true;
				if (fadeAnimation.isFinished()) {
					scrubbing = false;
					fadeAnimation = null;
				}
			}
		}
		return changed || result;
	}

	/**
	 * Controls whether the control appears when scrolling
	 * @param enabled True if the scrollbar is enabled, false if it is disabled
	 */
	public void setBubbleEnabled(boolean enabled) {
		bubbleEnabled = enabled;
	}

	/**
	 * Reset the scroller, removing the thumb from display.
	 */
	public void reset() {
		dragging = scrubbing = false;
		repaint();
	}
}
