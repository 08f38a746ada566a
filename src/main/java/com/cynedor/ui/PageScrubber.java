package com.cynedor.ui;

import com.codename1.q.ab;
import com.codename1.q.t;
import com.codename1.q.w;
import com.codename1.q.x;
import com.codename1.q.a.f;
import com.cynedor.xware.AppResources;
import com.cynedor.xware.Platform;

/**
 * A list with a quick-scroll thumb. Dragging to the top or bottom of the list jumps to the first
 * or last entry, dragging the thumb scrolls the list. While the thumb is dragged, a "bubble" popup
 * shows the initial letter of the entry at the current position in a large font.
 */
public class PageScrubber extends ab {

	private boolean scrubbing = false;
	private int hideCountdown = -1;
	private boolean dragging;
	private long lastTouchTime;
	private int thumbWidth, thumbY;
	private f fadeAnimation;
	private x thumbImage;
	private x bubbleImage;
	private t font;
	private int trackStart, trackEnd;
	private boolean bubbleEnabled;

	/**
	 * Constructor
	 */
	public PageScrubber() {
		font = t.a(64, 1, 16);
		thumbImage = AppResources.getResource("xw_new_thumb.png"); //$NON-NLS-1$

		int size = font.a('W') * 3;
		bubbleImage = x.d(size, size);
		x border = x.d(size, size);

		// draw a grey border and a white rectangle with rounded corners
		w g = border.g();
		g.a(0x000000);
		g.d(0, 0, size, size);
		g.a(0x999999);
		g.b(0, 0, size, size, 12, 12);
		g = bubbleImage.g();
		g.a(0xFFFFFF);
		g.b(0, 0, size, size, 12, 12);
		// create a mask
		g.a(0x000000);
		g.b(2, 2, size - 4, size - 4, 12, 12);
		// apply the mask border to the white area
		bubbleImage = bubbleImage.a(border.q());

		bubbleEnabled = true;
	}

	@Override
	protected void b() {
		aK().a((com.codename1.q.a.a) this);
	}

	@Override
	protected void c() {
		aK().d((com.codename1.q.a.a) this);
	}

	@Override
	public void b(int x, int y) {
		// establish the start and end points of the scrollbar slot
		if (trackStart == 0) {
			// A zero trackStart means the slot has not been measured yet, so this runs on the
			// first press only.
			trackStart = S() + thumbImage.i();
			trackEnd = trackStart + Y();
		}

		// A new press cancels any pending hide countdown or running fade.
		fadeAnimation = null;
		hideCountdown = -1;
		thumbWidth = thumbImage.h();
		// A press counts as on the thumb only within the rightmost thumbWidth pixels and between
		// thumbY and thumbY plus the thumb image height. thumbY is the value from the last paint.
		// Both branches pass the press on; only the dragging flag differs.
		int relX = x - as() - aA();
		int relY = y - at() - aB();
		// if the thumb was pressed, enable dragging instead of jumping
		if ((relX >= X() - thumbWidth) && (relY >= thumbY) && (relY <= (thumbY + thumbImage.i()))) {
			dragging = true;
			super.b(x, y);
		} else {
			super.b(x, y);
		}
	}

	/**
	 * The jump bands reach 15 pixels past trackStart and 30 pixels before trackEnd; between them
	 * the list scrolls.
	 */
	@Override
	public void c(int x, int y) {
		// if we reach the top or bottom of the scroll area, jump to the first or last entry,
		// otherwise allow scrolling to take place
		if (y <= (trackStart + 15)) {
			d(x, y);
			c(0);
			G().c(-1);
		} else if (y >= (trackEnd - 30)) {
			d(x, y);
			int last = G().a() - 1;
			// With one entry last is 0, and with none it is -1; both skip the call.
			if (last > 0) {
				c(last);
			}
			G().c(-1);
		} else {
			scrubbing = true;
			if (dragging) {
				float trackYSize = ae().b();
				float thumbYSize = trackYSize + thumbImage.i();
				// With Y() at 400 and the pointer 100 below the origin, the ratio is 0.25, so a
				// thumbYSize of 1000 passes 250.
				float scrollRatio = (y - at() - aB()) / (float) Y();
				p((int) (thumbYSize * scrollRatio));
				aL();
			} else {
				super.c(x, y);
			}
		}
	}

	@Override
	public void d(int x, int y) {
		if (dragging) {
			dragging = false;
			aL();
		} else {
			super.d(x, y);
		}
		lastTouchTime = System.currentTimeMillis();
		// The thumb stays for 2200 ms after release before d() starts the fade.
		hideCountdown = 2200;
	}

	@Override
	protected void h(w g) {
		super.h(g);
		if (bubbleEnabled && scrubbing) {
			// draw the draggable thumb
			float viewYSize = Y();
			float trackYSize = ae().b();
			float thumbYSize = trackYSize + thumbImage.i();
			// With thumbYSize 1000, viewYSize 400 and aB() 300, the ratio is 0.5, so a 40 pixel
			// thumb lands at thumbY 180.
			float scrollRatio = aB() / (float) (thumbYSize - viewYSize);
			thumbY = (int) (scrollRatio * (viewYSize - thumbImage.i()));
			g.a(thumbImage, R() + X() - thumbWidth, S() + thumbY);

			// draw the letter bubble if dragging
			if (dragging) {
				int sx = g.b();
				int sy = g.c();
				// The pair read above is negated for the bubble and restored at the end, so later
				// painting sees the original values.
				g.a(-sx, -sy);
				int x = (X() / 2) - (bubbleImage.h() / 2);
				// The bubble's lower edge sits at half of Y(), and the letter is centred inside
				// it.
				int y = (Y() / 2) - (bubbleImage.i());
				g.a(bubbleImage, x, y);
				g.a(font);

				char curLetter = currentLetter();
				g.a(0xFFFFFF);
				g.a(curLetter, (X() / 2) - (font.a("" + curLetter) / 2), (Y() / 2) - (bubbleImage.i() / 2) - (font.b() / 2)); //$NON-NLS-1$
				g.a(sx, sy);
			}
		}
	}

	/**
	 * Get the first letter of the entry at the current scroll position.
	 * 
	 * @return First letter of the label of the entry at the current scroll position
	 */
	private char currentLetter() {
		float viewYSize = Y();
		float trackYSize = ae().b();
		float thumbYSize = trackYSize + thumbImage.i();
		float scrollRatio = aB() / (float) (thumbYSize - viewYSize);
		int listSize = G().a();
		// Clamped because a ratio of 1.0 would index one past the end. An empty list gives -1 and
		// falls through to a space.
		int selected = Math.min((int) (scrollRatio * listSize), listSize - 1);
		if (selected >= 0) {
			String itemText = G().a(selected).toString();
			if (!Platform.isBlank(itemText)) {
				return itemText.charAt(0);
			}
		}
		return ' ';
	}

	@Override
	public boolean d() {
		boolean changed = false;
		boolean result = super.d();
		if (bubbleEnabled) {
			// A hideCountdown above zero means a release is being timed, and -1 means idle. Once
			// it drops below zero, a 300 ms fade from the thumb width to 0 starts. The next branch
			// then applies it until scrubbing ends.
			if (hideCountdown > 0) {
				changed = true;
				hideCountdown = 2200 - (int) (System.currentTimeMillis() - lastTouchTime);
				if (hideCountdown < 0) {
					fadeAnimation = f.c(thumbImage.h(), 0, 300);
					fadeAnimation.c();
				}
			} else if (fadeAnimation != null) {
				thumbWidth = fadeAnimation.f();
				changed = true;
				if (fadeAnimation.e()) {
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
		aL();
	}
}
