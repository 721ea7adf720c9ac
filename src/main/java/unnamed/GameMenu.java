/*
 * Runs the title menu and the screens reached from it as a state machine: update() reads keys and
 * changes the shared static state, and paint() draws whatever that state selects. In the main
 * menu, confirming only starts a closing wipe. paint() raises pendingAction when the wipe ends,
 * and the next update() acts on the cursor, so the two calls must alternate each frame. Other
 * states cover a sound toggle with a confirmation step, paged text, an exit prompt and a two-page
 * image viewer. A separate group of methods (initBattle, handleInput, paintBattle, resetBattle)
 * runs a character picker around subState and selectedIndex. Helpers animate popup boxes, play an
 * intro text crawl and merge items into two hashtables.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
	//--------------
	//main menu
	//--------------
	public static String[] menuItems = {
			"B\u1eaft \u0111\u1ea7u ch\u01a1i", "Ti\u1ebfp t\u1ee5c ch\u01a1i",
			"QQ trung t\u00e2m tr\u00f2 ch\u01a1i", "T\u00f9y ch\u1ecdn", "Tr\u1ee3 gi\u00fap", "Quay l\u1ea1i", "Quay l\u1ea1i","\u0110\u1ec1 c\u1eed \u0111\u1eb7c s\u1eafc"

	};
	/**
	 * Screen selector shared by update() and paint(): 0 menu, 1 and 3 ScreenManager, 4 sound
	 * option, 5 and 6 paged text, 7 exit prompt, 8 image viewer.
	 */
	private static byte state;
	/**
	 * Reused per state: a menuItems index in state 0, 0 (on) or 1 (off) in state 4, and the page
	 * number in states 5 and 6.
	 */
	private static int cursor = 0;
	/**
	 * Menu index put back into cursor when a sub-screen returns to state 0.
	 */
	private static int returnIndex;
	private static Image[] itemImages;
	private static Image backgroundImage;
	/**
	 * Set by the confirm key in state 0; while true, paint() runs the closing wipe instead of the
	 * plain list.
	 */
	private static boolean scrolling = false;
	/**
	 * Set by paint() when the wipe finishes; update() then performs the choice and clears it.
	 */
	private static boolean pendingAction = false;
	private static int frameIndex;
	/**
	 * Vertical position of the state-8 text, decremented once per paint; scrollLimit holds the
	 * text height returned by the previous draw.
	 */
	private static int scrollY;
	private static int scrollLimit;
	private static int frameCount;
	private static Image[] wonderImages = new Image[2];
	public static boolean paused = false;
	private static boolean soundConfirmOpen;
	private static String dialogText;
	/**
	 * Stays true until the last item's slide-in settles; update() ignores menu input until then.
	 */
	private static boolean animating = true;
	private static Image spriteSheet;
	private static Image selectBar;
	private static Image selectBarBack;
	private static Image logoImage;
	
	/**
	 * Geometry of the closing wipe, filled once from selectBar's size whenever needInit is true
	 * and zeroed again when the wipe ends.
	 */
	private static int slideStep = 0;
	private static int slideSpeed = 0;
	private static int slideHeight = 0;
	private static int slideWidth = 0;
	private static int slideX = 0;
	private static int slideY = 0;
	private static boolean needInit = true;
	private static int slideOffset = 0;
	/**
	 * Height in pixels of one row in the "MMchar" sheet.
	 */
	private static int itemHeight = 27;
	private static int baseY = 28;
	private static int rowSpacing = 35;
	/**
	 * False while the blinking logo waits for any key; the menu list is only built once this is
	 * true.
	 */
	public static boolean ready = false;
	private static byte blinkTick = 0;
	/**
	 * Counted lazily while zero; with no hidden entries the count simply reruns and stays zero.
	 */
	private static int hiddenCount = 0;
	/**
	 * Per item: [0] current x, [1] current speed, [2] 1 once the item has settled at the centre.
	 */
	private static short[][] itemOffsets;
	private static boolean needPosInit = true;
	/**
	 * Highlighted row among visible items only, kept separately from cursor, which counts hidden
	 * entries too.
	 */
	private static short rowCursor = 0;
	private static int introCounter = 0;
	
	private static final String[] soundOptions = { "B\u1eadt \u00e2m thanh", "T\u1eaft \u00e2m thanh" };

	private static int pageCount = 0;

	/**
	 * Sprite ids for LoadingThread; startLoading fills it before starting the thread.
	 */
	public static int[] loadingIds;
	/**
	 * Animation id passed to sprite 34: 0 in the menu, 2 on entering the picker, 4 and 5 after
	 * moving left or right, 3 once an animation has come to rest.
	 */
	private static int subState = 0;
	/**
	 * Animation state arrays that Sprite.paint and animate read and update; zeroing both restarts
	 * an animation.
	 */
	private static short[] textOffsets = new short[2];
	private static short[] iconOffsets = new short[2];
	public static boolean loadFailed = false;
	static int progress = 0;
	/**
	 * Character index into GameData.itemDescriptions; its hero id is this value plus one.
	 */
	private static short selectedIndex = 0;
	/**
	 * 0 until the first confirmed pick changes to screen 4; after that, confirming loads the saves
	 * and enters the game.
	 */
	public static byte confirmStage = 0;
	private static boolean firstDraw = true;
	private static Sprite previewSprite = null;
	private static Image[] battleBars = new Image[2];
	/**
	 * barOffsets[bar][copy] is the x of one of the two copies of each scrolling bar image.
	 */
	private static short[][] barOffsets = new short[2][2];
	private static short animTick;
	private static boolean needsRedraw = true;
	private static String infoText;
	private static boolean confirmPending = false;
	private static boolean activated;
	public static boolean drawDone;
	public static int popupHeight = 8;
	private static int panelColor = -485687252;
	private static int highlightColor = 16777215;
	private static int shadowColor = 2434103;
	public static byte sliderIndex = 0;
	public static byte sliderMax = 100;
	/**
	 * Each row is {unused here, x, y, width, height}. getLayout picks the entry; drawPopupBox
	 * reads row 0 and drawSlider reads row 1.
	 */
	private static int[][][] layouts = {
			{{-1, 8, 258, 224, 60}, 
				{-1, 2, 240, 103, 16}},
			{
				{-1, 8, 258, 224, 60}, 
				{-1, 135, 240, 103, 16}},
			
			{
				{-1, 0, 262, 240, 58}, 
				{-1, 0, 246, 16, 16}},
			
			{{-1, 14, 120, 212, 80}}};
	
	private static byte introPhase;
	
	private static int introOffset;
	
	private static short fadeAlpha = 255;
	
	/**
	 * 1 while the intro fade runs, -1 once it has finished, and 0 (the initial value) for no fade.
	 */
	private static byte fadeDirection;
	
	private static int introTextHeight;
	/**
	 * Keyed by String.valueOf(item.getCode()); addToInventory merges items with the same name into
	 * one entry.
	 */
	public static Hashtable pendingItems = new Hashtable();
	public static Hashtable savedItems = new Hashtable();
	public static void loadResources() {

		// Without sprite 34, loadFailed makes drawBackground skip drawing while the loader thread
		// fetches it.
		if (Game.sprites[34] == null) {
			loadFailed = true;
			startLoading();
		}
		
		cursor = 0;
		rowCursor = 0;
		SaveStore.menuShown = true;
		Game.inGame = false;
		Game.slotIndex = 0;
		progress = 0;
		backgroundImage = Codec.loadImage("fengmian");
		Game.counters[44] = 0;
		// The sheet is nulled after slicing, so in practice it is reloaded on every call.
		if(spriteSheet == null)
			spriteSheet = Codec.loadImage("MMchar");
		
		itemImages = new Image[menuItems.length];
		// Cuts one full-width strip per visible item; with itemHeight 27, item 3 is the strip at y
		// 81. Hidden entries leave a null slot.
		for (int item = 0; item < menuItems.length; item++) {
			if(menuItems[item] != null && !menuItems[item].equals(""))
			itemImages[item] = Image.createImage(spriteSheet, 0, itemHeight
					* item, spriteSheet.getWidth(), itemHeight, 0);
		}
		spriteSheet = null;
		
		selectBar = Codec.loadImage("zibeijing_c");
		selectBarBack = Codec.loadImage("zibeijing_b");
		scrolling = false;
	}

	/**
	 * Nulling itemImages makes drawScrollingList call loadResources again the next time state 0 is
	 * painted.
	 */
	public static void unloadResources() {
		spriteSheet = null;
		logoImage = null;
		selectBar = null;
		selectBarBack = null;
		scrolling = false;
		SaveStore.menuShown = false;
		for (int i = 0; i < menuItems.length; i++) {
			itemImages = null;
		}

	}

	public static void update() {
		switch (state) {
		//menu
		case 0:
			// Input waits until the logo is dismissed and every item has slid in.
			if(ready == false || GameMenu.animating == true)return;
			cursor = nextSelectable(menuItems, cursor);
			// Confirm does not act yet. It starts the wipe, and the action runs once paint() sets
			// pendingAction. The reset keeps the same press from being read again.
			if (KeyInput.isPressed(327680)) {
				KeyInput.reset();
				scrolling = true;
			}
			if (pendingAction)
			{
				switch (cursor) {
				case 0:
					// If the lock is on and active, the choice is dropped and the menu stays
					// loaded, because return skips unloadResources.
					if(!Game.lockEnabled || !Game.isLocked())
					{
						ScreenManager.mode = 0;
						returnIndex = 0;
						state = 1;
						Game.prepareStart();
						ScreenManager.init();
					}
					else
					{
						pendingAction = false;
						return;
					}
				
					break;
				case 1:
					if(!Game.lockEnabled || !Game.isLocked())
					{
					ScreenManager.mode = 1;
					returnIndex = 1;
					state = 3;
					Game.prepareStart();
					ScreenManager.init();
					}
					else
					{
						pendingAction = false;
						return;
					}
					break;
				// Sends request 1 and then waits 100 ms on the calling thread; any exception is
				// printed and the menu carries on.
				case 2:
					try{
					Dispatcher.send(1);
					Thread.sleep(100);
					Game.centerPending = false;
					
				
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 3:
					returnIndex = 3;
					state = 4;
					// Preselects the option that matches the current setting.
					cursor = Game.soundOn ? 0 : 1;
					break;
				case 4:
					returnIndex = 4;
					state = 5;
					loadTextPage(Game.helpTexts[0]);
					break;
				case 5:
					returnIndex = 5;
					state = 6;
					loadTextPage(Game.infoTexts[0]);
					break;
				case 6:
					returnIndex = 6;
					state = 7;
					break;
				case 7:
					returnIndex = 7;
					state = 8;
					wonderImages = new Image[2];
					frameIndex = 0;
					wonderImages[frameIndex] = Codec.loadImage("wonder"
					+ (1 + frameIndex));
					break;
				case -3:
					Game.centerRequested = true;
					try{
					Dispatcher.send(7);
					Thread.sleep(100);
					
				
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				
				}
				// Every choice that gets here clears the flag and frees the menu images; state 0
				// reloads them when it is shown again.
				pendingAction = false;
				unloadResources();
			}
			return;
		case 1:
		case 3:
			ScreenManager.update();
			return;
		//Setting
		case 4:
			// Two steps: confirm on an option opens the question, and a second confirm applies it.
			// Back at the question only closes the question.
			if (!soundConfirmOpen) {
				cursor = nextSelectable(soundOptions, cursor);
				if (KeyInput.isPressed(327680)) {
					soundConfirmOpen = true;
				} else if (KeyInput.isPressed(131072)) {
					closeDialog();
				}
			} else if (KeyInput.isPressed(327680)) {
				// Assignment inside the test: soundOn becomes true exactly when option 0 is
				// chosen, and audio 10 starts playing.
				if (Game.soundOn = cursor == 0) {
					AudioController.play(10, -1);
				} else {
					AudioController.stop();
				}
				closeDialog();
				soundConfirmOpen = false;
			} else if (KeyInput.isPressed(131072)) {
				soundConfirmOpen = false;
			}
			return;
			//help
		case 5:
		case 6:
			// Back clears textLines, but the page keys below are still checked in the same frame.
			if (KeyInput.isPressed(131072)) {
				state = 0;
				Game.textLines = null;
				cursor = returnIndex;
			}
			// Page moves are clamped here; key mask 8 goes forward and 4 goes back.
			if (KeyInput.isPressed(8)) {
				if (cursor < pageCount - 1) {
					++cursor;
				}
			} else if (KeyInput.isPressed(4) && cursor > 0) {
				--cursor;
			}
			return;
		case 7:
			if (KeyInput.isPressed(327680)) {
				Game.exitGame();
			}

			if (KeyInput.isPressed(131072)) {
				state = 0;
				cursor = returnIndex;
			}

			break;
		case 8:
			// Key mask 65536 sends request 7 for page 0 or 9 for page 1, then sleeps 100 ms.
			if (KeyInput.isPressed(65536))
			{
				try {
					Dispatcher.send(7 + (frameIndex << 1));
					Thread.sleep(100);
				
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (KeyInput.isPressed(131072)) {
				releaseWonderImages();
			} else if (KeyInput.isPressed(4)) {
				// Both direction keys toggle the page, since there are only two. ++frameIndex % 2
				// turns 1 into 0. The other page's image is not released.
				frameIndex = ++frameIndex % 2;
				wonderImages[frameIndex] = Codec.loadImage("wonder" + (1 + frameIndex));
			} else if (KeyInput.isPressed(8)) {
				frameIndex = ++frameIndex % 2;
				wonderImages[frameIndex] = Codec.loadImage("wonder" + (1 + frameIndex));
			}
		}
	}

	public static void paint(Graphics graphics) {
		switch (state) {
		case 0:
			drawBackground(graphics);
			if (subState == 0) {
				if (scrolling) {
					
					Codec.fillScreen(graphics, Integer.MIN_VALUE);
					// The wipe speeds up: frame 1 removes 2*1=2 px, frame 2 removes 4*2=8, frame 3
					// removes 6*3=18, so the clip shrinks faster each frame.
					slideSpeed += 2;
					slideStep += 1;
					slideOffset -= slideSpeed * slideStep;
					graphics.setClip(slideX, slideY, slideWidth, slideOffset);
					drawScrollingList(graphics);
					// A bar and the last visible item are drawn at the moving edge of the wipe.
					graphics.drawImage(selectBarBack, 120, slideY + slideOffset, 33);
					int last = itemImages.length - 1;
					while (menuItems[last] == null || menuItems[last].equals(""))
						last--;
					graphics.drawImage(itemImages[last], 120, slideY + slideOffset, 33);
					// Once the edge reaches slideY, update() gets the action and the geometry is
					// cleared so the next wipe is recomputed.
					if (slideOffset <= slideY) {
						pendingAction = true;
						scrolling = false;
						needInit = true;
						slideStep = 0;
						slideOffset = 0;
						slideSpeed = 0;
						slideHeight = 0;
						slideWidth = 0;
						slideX = 0;
						slideY = 0;
					}
				} else {
					drawScrollingList(graphics);
				}
			}
			return;
		case 1:
		case 3:
			Game.clear(graphics, 0);
			drawBackground(graphics);
			// Integer.MIN_VALUE is 0x80000000 as an ARGB value, drawn as an overlay over the menu
			// background.
			Codec.fillRect(graphics, 0, 0, 240, 320, Integer.MIN_VALUE);
			ScreenManager.paint(graphics);
			return;
		case 4:
			Game.clear(graphics, 0);
			if (!soundConfirmOpen) {
				TextRenderer.drawText(graphics, "T\u00f9y ch\u1ecdn", 120, 100, 17, 16777215);
				// Rows sit at y 160+(idx-1)*30, so option 0 is at 130 and option 1 at 160. The
				// selected option is red (0xFF0000) and the others white.
				for (int idx = 0; idx < soundOptions.length; idx++) {
					if (idx == cursor) {
						TextRenderer.drawText(graphics, soundOptions[idx], 120,
								160 + (idx - 1) * 30, 17, 16711680);
					} else {
						TextRenderer.drawText(graphics, soundOptions[idx], 120,
								160 + (idx - 1) * 30, 17, 16777215);
					}
				}
			} else {
				if (cursor == 0)
					dialogText = "X\u00e1c nh\u1eadn m\u1edf \u00e2m nh\u1ea1c?";
				else
					dialogText = "X\u00e1c nh\u1eadn t\u1eaft \u00e2m nh\u1ea1c?";
				TextRenderer.drawText(graphics, dialogText, 120, 100, 17, 16777215);
			}
			Game.drawSoftKeys(graphics, "X\u00e1c \u0111\u1ecbnh", "Tr\u1edf v\u1ec1", 240895,  0xFFFFFFFF);
			return;
		case 5:
		case 6:
			Game.clear(graphics, 0);

			// Wraps an out-of-range page back in: with 3 pages, -1 becomes 2 and 3 becomes 0.
			if (cursor >= pageCount || cursor < 0) {
				cursor = (cursor + pageCount) % pageCount;
			}

			int first = cursor * 6;
			int ix = 0;
			while (ix < 6 && (first + ix) < Game.textLines.length) {
				TextRenderer.drawText(graphics, Game.textLines[first + ix], 120, 90 + ix * 25, 33, 16777215, -1);
				ix++;
			}
			// An arrow shows only when there is a page in that direction.
			if (cursor != 0) {
				TextRenderer.drawText(graphics, "<<", 106, 266, 40, 8421504, 16777215);
			}
			if (cursor != pageCount - 1) {
				TextRenderer.drawText(graphics, ">>", 134, 266, 36, 8421504, 16777215);
			}
			TextRenderer.drawText(graphics, "Tr\u1edf v\u1ec1", 238, 315, 40, 16777215);
			return;
		case 7:
			Game.clear(graphics, 0);
			TextRenderer.drawText(graphics, "Quay l\u1ea1i tr\u00f2 ch\u01a1i?", 120, 160, 33, 240895, 0xFFFFFFFF);
			Game.drawSoftKeys(graphics, "X\u00e1c \u0111\u1ecbnh", "Tr\u1edf v\u1ec1", 240895, 0xFFFFFFFF);
			break;
		case 8:

			Game.clear(graphics, 0);
			// Anchor 17 is HCENTER|TOP in MIDP Graphics; 33 is HCENTER|BOTTOM, 36 BOTTOM|LEFT and
			// 40 BOTTOM|RIGHT.
			graphics.drawImage(wonderImages[frameIndex], 120, 1, 17);
			Game.drawSoftKeys(graphics, "Ti\u1ebfp", "Tr\u1edf v\u1ec1", 240895, 0xFFFFFFFF);
			frameCount++;

			// restart the text scroll once it has run past its end
			if (-(--scrollY) > scrollLimit)
			{
				// Restarts at the column's height. On the first frame scrollY becomes -1, and 1 >
				// 0 forces this restart. With a 100 px image it restarts at 136.
				scrollY = 266 - wonderImages[frameIndex].getHeight() - 30;
			}
			// Page n shows Dispatcher.texts[8 + 2n] in a column 200 wide that starts 16 px below
			// the image; the returned height feeds the restart test.
			scrollLimit = ClipText.drawWrappedTextColumn(graphics, Dispatcher.texts[8 + (frameIndex << 1)],
					scrollY, 20, wonderImages[frameIndex].getHeight() + 1+ 15, 200,
					266 - wonderImages[frameIndex].getHeight() - 30, 6, 17, 16777215);
			TextRenderer.drawText(graphics, "<<", 106, 266, 40, 8421504, 16777215);
			TextRenderer.drawText(graphics, String.valueOf(frameIndex + 1), 120, 266, 33, 8421504, 16777215);
			TextRenderer.drawText(graphics, ">>", 134, 266, 36, 8421504, 16777215);

			return;
		}
	}

	/**
	 * Drops both page images and the array itself; entering state 8 from the menu creates a new
	 * array.
	 */
	private static void releaseWonderImages() {
		for (int i = 0; i < 2; i++) {
			wonderImages[i] = null;
		}
		wonderImages = null;
		state = 0;
		scrollLimit = 0;
	}

	public static void returnToPrevious() {
		cursor = returnIndex;
		state = 0;
	}

	
	private static void drawScrollingList(Graphics graphics) {
		// Rebuilds the menu images if unloadResources or a first call left them missing.
		if (itemImages == null || itemImages[0] == null) {
			loadResources();
		}
		if (!ready) {
			// The "renyi" logo is drawn on 7 of every 8 frames, which makes it blink. Any key then
			// shows the menu from the next frame on.
			if (++blinkTick % 8 != 0) {
				logoImage = Codec.reloadImage("renyi", logoImage);
				graphics.drawImage(logoImage, 120, 315, 33);
			}

			if (KeyInput.isAnyPressed()) {
				ready = true;
				logoImage = null;
				return;
			}
		} else if (ready) {
			if (hiddenCount == 0) {
				for (int i = 0; i < menuItems.length; i++) {
					if (menuItems[i] == null || menuItems[i].equals(""))
						hiddenCount++;
				}
			}

			// The dark overlay appears only after the first 16 list frames.
			if (introCounter > 15)
				Codec.fillScreen(graphics, Integer.MIN_VALUE);
			else
				introCounter++;

			// Each hidden entry moves the list down 16 px; two hidden entries give 28+32=60.
			int startY = baseY + (hiddenCount << 4);

			if (needInit) {
				slideHeight = (menuItems.length - hiddenCount)
						* selectBar.getHeight();
				// With more than 8 visible rows the wipe starts from zero height; otherwise it
				// starts at the full list height.
				slideOffset = (menuItems.length - hiddenCount > 8) ? 0
						: slideHeight;
				slideWidth = selectBar.getWidth();
				slideX = 120 - selectBar.getWidth() / 2;
				slideY = startY - selectBar.getHeight() / 2;
				needInit = false;
			}

			if (needPosInit) {
				itemOffsets = new short[menuItems.length][3];

				for (int i = 0; i < itemOffsets.length; i++) {
					// Items start staggered to the left by half a bar width per visible position;
					// with a 200 px bar, item 2 starts at x -200, so it arrives later.
					int adjustedIndex = (i - hiddenCount > 0) ? i - hiddenCount
							: i;
					itemOffsets[i][0] = (short) -(adjustedIndex * selectBar
							.getWidth() / 2);
					itemOffsets[i][1] = 0;
					itemOffsets[i][2] = 0;
				}
				needPosInit = false;
			}

			// Once cursor reaches 8 or more, the list moves up one rowSpacing per step past 8;
			// cursor 9 moves it 35 px.
			boolean shiftList = (cursor - 8 + 1 > 0);
			int scrollOffset = shiftList ? (cursor - 8) * rowSpacing
					: 0;

			// While the wipe runs, paint() has already set its own clip, so this 8-row window is
			// set only otherwise.
			if (!scrolling) {
				graphics.setClip(0, startY - 18, 240, 
						8 * rowSpacing);
			}

			for (int i = 0; i < menuItems.length - hiddenCount; i++) {
				graphics.drawImage(selectBarBack, 120, startY + i
						* selectBar.getHeight() - scrollOffset, 3);
			}

			// The highlight follows rowCursor, the visible row, not cursor.
			graphics.drawImage(selectBar, 120,
					(startY + rowCursor * selectBar.getHeight())
							- scrollOffset, 3);

			int hiddenIndex = 0;

			for (int i = 0; i < menuItems.length; i++) {
				// Each moving item speeds up by 4 per frame, so its x advances 4, 12, 24, 40...
				// px; past 142 it is marked settled and drawn at 120.
				if (itemOffsets[i][2] == 0) {
					itemOffsets[i][1] += 4;
					itemOffsets[i][0] += itemOffsets[i][1];
				}

				// Only the last entry of itemOffsets decides when input is allowed.
				if (itemOffsets[itemOffsets.length - 1][2] == 1) {
					animating = false;
				}

				// hiddenIndex counts hidden entries so far, so visible rows have no gaps.
				if (menuItems[i] == null || menuItems[i].equals(""))
					hiddenIndex++;

				if (itemOffsets[i][0] > 142) {
					itemOffsets[i][2] = 1;
				}

				// An item with text but no image is drawn as red text instead.
				if (menuItems[i] != null && !menuItems[i].equals("")
						&& itemImages[i] == null) {
					TextRenderer.drawText(graphics, menuItems[i],
							(itemOffsets[i][0] > 139) ? 120
									: itemOffsets[i][0],
							(startY + ((i - hiddenIndex - 1) * selectBarBack
									.getHeight()))
									+ selectBar.getHeight() - 5 - scrollOffset,
							 17, 0x00FF0000);
				}

				if (itemImages[i] != null) {
					// While moving, a second copy 8 px to the left trails the item.
					if (itemOffsets[i][2] == 0) {
						graphics.drawImage(
								itemImages[i],
								itemOffsets[i][0] - 8,
								startY
										+ ((i - hiddenIndex) * selectBar
												.getHeight())
										- scrollOffset, 3);
					}
					graphics.drawImage(
							itemImages[i],
							(itemOffsets[i][0] > 142) ? 120
									: itemOffsets[i][0],
							startY
									+ ((i - hiddenIndex) * selectBar
									.getHeight())
									- scrollOffset, 3);
				}
			}
		}
	}

	private static void closeDialog() {
		cursor = returnIndex;
		state = 0;
	}

	private static void loadTextPage(String text) {
		Game.textLines = null;
		Game.textLines = Codec
				.splitText(text, GameData.smallFont, 220);
		// Rounds up to whole pages of six lines: 13 lines give 12/6+1=3 pages, and 0 lines give
		// -1/6+1=1, since Java division truncates toward zero.
		pageCount = (Game.textLines.length - 1) / 6 + 1;
		cursor = 0;
	}

	/**
	 * Key mask 10 steps forward with wrap-around and 5 steps back, skipping hidden entries. With
	 * no key, index comes back unchanged. rowCursor is moved only when items is menuItems itself,
	 * compared by reference. items needs at least one non-empty entry, or the forward skip loop
	 * would not end.
	 */
	private static int nextSelectable(String[] items, int index) {
		int next = index;

		if (KeyInput.isPressed(10)) {
			if(items == menuItems)
			{
				if (++rowCursor > (menuItems.length - hiddenCount) - 1)
				{
					rowCursor = 0;
				}
			}
			next = index + 1;
			next %= items.length;
			while (items[next] == null || items[next].equals("")) 
			{
				next++;
				next %= items.length;
			}
		} else if (KeyInput.isPressed(5)) {
			if(items == menuItems)
			{
				if(--rowCursor < 0)
				{
					rowCursor = (short) ((menuItems.length - hiddenCount) - 1);
				}
			}
			next = index - 1;
			if (next < 0) {
				next = items.length - 1;
			}
			while (items[next] == null || items[next].equals("")) {
				next--;
				if (next > items.length - 1)
					next = 0;
			}
		}

		return next;

	}

	public static void startLoading() {
		// loadingIds is set before the thread starts, so it is in place when the thread begins.
		loadingIds = new int[1];
		loadingIds[0] = 34;
		(new LoadingThread()).start();
	}
		
	/**
	 * Frees the image cache and background before leaving the menu for another screen, then asks
	 * for garbage collection.
	 */
	private static void releaseAssets() {
		progress = 0;
		Codec.imageCache = null;
		backgroundImage = null;
		System.gc();
	}

	private static void drawBackground(Graphics graphics) {
		if (loadFailed)
			return;
		Game.clear(graphics, 0);
		// Sprite 34 is drawn with animation subState centred at 120,160 and then advanced; the
		// background image is drawn over it with anchor 20 (TOP|LEFT).
		Sprite.setData(Game.spriteData);
		Game.sprites[34].paint(graphics, subState,
				textOffsets, 120, 160, false, null);
		Game.sprites[34].animate((short) subState,
				textOffsets);
		graphics.drawImage(backgroundImage, 0, 0, 20);
	}


	public static void initBattle() {
		firstDraw = true;
		for (int idx = 0; idx < battleBars.length; idx++) {
			// Loads "battle/b0" and "battle/b1". Copy 0 of each bar starts at x 32 and copy 1 one
			// image width to its right, so the two tile.
			battleBars[idx] = Codec.loadImage("battle/b"
					+ String.valueOf(idx));
			barOffsets[idx][0] = 32;
		}
		barOffsets[0][1] = (short) (32 + battleBars[0].getWidth());
		barOffsets[1][1] = (short) (32 + battleBars[1].getWidth());
		animTick = 0;
		subState = 2;
		previewSprite = Game.sprites[34];

		// If the role record fails to load, every activation flag is cleared.
		if (!SaveStore.load("RMS_SJL_ROL", SaveStore.currentSlot)) {
			for (int idx = 0; idx < SaveStore.activeFlags.length; idx++) {
				SaveStore.activeFlags[idx] = false;
				SaveStore.flagsLoaded[idx] = false;
			}
		}

		SaveStore.load(SaveStore.slotEachName, 6);
		Game.unlocked[0] = true;
		infoText = buildInfoText();

	}

	public static void resetBattle() {
		for (int idx = 0; idx < battleBars.length; idx++) {
			battleBars[idx] = null;
		}

		animTick = 0;
		selectedIndex = 0;
		subState = 0;
		introCounter = 0;
		previewSprite = null;
	}

	public static void handleInput() {
		// The activation question takes all input: back cancels, and confirm sends order 9 with
		// its stored arguments and rebuilds the info text.
		if (confirmPending) {
			if (KeyInput.isPressed(131072)) {
				confirmPending = false;
			}

			if (KeyInput.isPressed(327680)) {
				Dispatcher.sendOrder((byte) 9, Dispatcher.orderArgs[9]);
				infoText = buildInfoText();
				confirmPending = false;
			}
		} else {
			// With a message showing, any key only closes it and ends this frame's input.
			if (Game.messagePending && MessageBox.enabled && KeyInput.isAnyPressed()) {
				Game.messagePending = false;
				MessageBox.close();
				return;
			}
			if (KeyInput.isPressed(131072)) {
				KeyInput.reset();

				// Back goes to scene 17 and opens dialog 30 or 31, chosen by the current channel
				// id.
				if (Game.channelIds[Game.channelIndex]
						.startsWith("0")
						|| Game.channelIds[Game.channelIndex]
								.equals("QQ")) {
					Game
							.setScene(17);
					ScreenManager.openDialog(30);
				} else {
					Game
							.setScene(17);
					ScreenManager.openDialog(31);
				}

			}

			if (KeyInput.isPressed(327680)) {
				Game.heroId = (short) (selectedIndex + 1);
				// Single | evaluates both flags. currentSlot is used as 1-based for fullVersion.
				boolean active = Dispatcher.purchased[selectedIndex]
						| SaveStore.flagsLoaded[selectedIndex];
				// With fullVersion for this slot, an inactive character opens the activation
				// question. Without it, only index 0 passes the next test, and the rest get the
				// trial message.
				if (!active
						&& Game.fullVersion[SaveStore.currentSlot - 1])
				{
					confirmPending = true;
					return;
				} else if ((active || Game.fullVersion[SaveStore.currentSlot - 1])
						&& (Game.fullVersion[SaveStore.currentSlot - 1] || selectedIndex == 0)) {
					if (active) {
						// The first confirm only changes to screen 4 and sets confirmStage, so the
						// save-loading branch runs on later confirms.
						if (GameMenu.confirmStage == 0) {
							Game.slotValues[Game.slotIndex] = 0;
							Game
									.changeScreen(4);
							GameMenu.confirmStage = 1;
							releaseAssets();
						} else {
							// Restores the three slot arrays from the save, or zeroes all three
							// slots if none loads.
							if (SaveStore.load("RMS_SJL_SEN",
									ScreenManager.saveSlot)) {
								Game.slotValues = Game.savedSlotValues;
								Game.slotFlags = Game.savedSlotFlags;
								Game.slotLevels = Game.savedSlotLevels;
								Game.slotValues[Game.slotIndex] = 0;
							} else {
								for (int idx = 0; idx < 3; idx++) {
									Game.slotValues[idx] = 0;
									Game.slotFlags[idx] = false;
									Game.slotLevels[idx] = 0;
								}
							}

							if (SaveStore.load(
									"RMS_SJL_ROL", SaveStore.currentSlot)) {
								SaveStore.activeFlags = SaveStore.flagsLoaded;
							} else {
								SaveStore.activeFlags = new boolean[GameData.itemDescriptions.length];
							}

							SaveStore
									.load(
											"RMS_SJL_ROL_SG",
											SaveStore.currentSlot);

							// If the hero's own record loads, the game starts at screen 4;
							// otherwise it only changes to screen 4. Both paths free the menu
							// assets.
							if (SaveStore
									.load(
											SaveStore.slotEachName,
											Game.heroId)) 
							{
								Game
										.enterGame(4);
								releaseAssets();
								
							} else {
								Game
										.changeScreen(4);
								releaseAssets();
							}
						}
					} else {
						Game.message = "Nh\u00e2n v\u1eadt ch\u01b0a k\u00edch ho\u1ea1t!";
						Game.messagePending = true;
					}
				} else {
					Game.message = "C\u1eeda \u1ea3i ch\u01a1i th\u1eed ch\u01b0a ho\u00e0n th\u00e0nh!";
					Game.messagePending = true;
					return;
				}
			}

			if (KeyInput.isPressed(4)
					|| KeyInput
							.isPressed(1)) {
				// Moving left wraps to the last character, starts animation 4 from its first frame
				// and rebuilds the info text; the move right below mirrors this with animation 5.
				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = (short) (GameData.itemDescriptions.length - 1);
				}
				subState = 4;
				needsRedraw = true;
				textOffsets[0] = (textOffsets[1] = 0);
				iconOffsets[0] = (iconOffsets[1] = 0);
				infoText = buildInfoText();
			}

			if (KeyInput.isPressed(8)
					|| KeyInput
							.isPressed(2)) {
				++selectedIndex;
				if (selectedIndex > GameData.itemDescriptions.length - 1) {
					selectedIndex = 0;
				}
				subState = 5;
				needsRedraw = true;
				textOffsets[0] = (textOffsets[1] = 0);
				iconOffsets[0] = (iconOffsets[1] = 0);
				infoText = buildInfoText();
			}
		}
	}

	public static void paintBattle(Graphics graphics) {

		short[] bounds = null;
		Game.clear(graphics, 0);
		// animTick cycles 0..199. Bar 0 moves 1 px every 4 ticks and bar 1 every 2 ticks, so the
		// two bars scroll at different speeds.
		animTick = (short) (++animTick % 200);
		int index = 0;

		while (index < 2) {
			if (animTick % 4 == 0) {
				barOffsets[0][index]--;
			}

			if (animTick % 2 == 0) {
				barOffsets[1][index]--;
			}

			// A copy that has moved a full width left of 32 jumps to 32 + width, behind the other
			// copy, which keeps the tiling unbroken.
			if (barOffsets[0][index] <= 32 - battleBars[0].getWidth()) {
				barOffsets[0][index] = (short) (32 + battleBars[0].getWidth());
			}

			if (barOffsets[1][index] <= 32 - battleBars[1].getWidth()) {
				barOffsets[1][index] = (short) (32 + battleBars[1].getWidth());
			}
			++index;
		}

		graphics.drawImage(battleBars[0], barOffsets[0][0], 55, 20);
		graphics.drawImage(battleBars[0], barOffsets[0][1], 55, 20);
		graphics.drawImage(battleBars[1], barOffsets[1][0], 75, 20);
		graphics.drawImage(battleBars[1], barOffsets[1][1], 75, 20);
		bounds = LabelRenderer.getBounds(26, 1);
		// Shift binds looser than minus, so the left strip is (W - b) >> 1 wide. With W 240 and a
		// label width b of 160, the left strip is 40 px, and the right strip is cut from x 200 and
		// drawn at 200.
		graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth()
				- bounds[2] >> 1, backgroundImage.getHeight(), 0, 0, 0, 20);
		graphics.drawRegion(backgroundImage,
				backgroundImage.getWidth() + bounds[2] >> 1, 0, backgroundImage
						.getWidth()
						- bounds[2] >> 1, backgroundImage.getHeight(), 0, 120
						+ (bounds[2] >> 1), 0, 20);
		Codec.fillScreen(graphics, Integer.MIN_VALUE);
		Game.sprites[34].paint(graphics, subState,
				textOffsets, 120, 160, false, null);
		Game.sprites[34].animate((short) subState,
				textOffsets);
		previewSprite.paint(graphics, selectedIndex + 6,
				iconOffsets, 120, 185, false, null);
		previewSprite.animate(
				(short) (selectedIndex + 6), iconOffsets);

		// Once both offsets read zero after the first draw or a selection change, subState becomes
		// 3 and the labels start to show.
		if (textOffsets[0] == 0 && textOffsets[1] == 0) {
			if (firstDraw || needsRedraw) {
				firstDraw = false;
				subState = 3;
				needsRedraw = false;
			}
		}

		if (!firstDraw) {
			LabelRenderer.draw(graphics, GameData.itemDescriptions[selectedIndex][0], 26, 7, 20, 62203, -1, 0);
			// The status label is one text when activated, empty with fullVersion for this slot,
			// and another text in red otherwise.
			LabelRenderer.draw(graphics, activated ? "\u0110\u00e3 k\u00edch ho\u1ea1t"
					: (Game.fullVersion[SaveStore.currentSlot - 1] ? "" : "Ch\u01b0a k\u00edch ho\u1ea1t"), 26, 8, 20,
					activated ? 62203 : 16711680, -1, 0);
			LabelRenderer.draw(graphics, infoText, 26, 6, 20, 62203, -1, 0);
		}

		// The activation question is drawn over the picker, and a pending message goes on top of
		// everything.
		if (confirmPending) {
			ScreenManager.drawDialog(graphics, 29);
			LabelRenderer.draw(graphics, "V\u00f5 t\u01b0\u1edbng ch\u01b0a k\u00edch ho\u1ea1t, k\u00edch ho\u1ea1t ngay?", 29, 4,
					17, 62203, -1, 0);

		}

		if (Game.messagePending) {
			MessageBox.paint(graphics, Game.message);
		}

	}

	/**
	 * Fills activated as a side effect. If the hero record for selectedIndex+1 loads, activation
	 * also needs Dispatcher.features[6], and the three stat lines use saved values. Otherwise an
	 * activated hero gets fixed values 1, 0 and 0. Both paths mark flagsLoaded[0] true. Lines are
	 * joined with '&' separators.
	 */
	private static String buildInfoText() {
		activated = false;
		StringBuffer buffer = new StringBuffer();
		if (SaveStore.load(SaveStore.slotEachName, selectedIndex + 1)) {
			SaveStore.flagsLoaded[0] = true;
			if ((SaveStore.flagsLoaded[selectedIndex] || Dispatcher.purchased[selectedIndex])
					&& Dispatcher.features[6]) {
				activated = true;
			}

			buffer.append(GameData.itemDescriptions[selectedIndex][1]);

			int idx;
			buffer
					.append(new StringBuffer().append("&C\u1ea5p b\u1eadc:").append(
							SaveStore.slots[SaveStore.currentSlot - 1].stats[0])
							.toString());
			buffer
					.append(new StringBuffer().append("&\u0110\u1ecbch nh\u00e2n gi\u1ebft \u0111\u01b0\u1ee3c:").append(
							Game.killCount).toString());
			int count = 0;
			// The title count is the number of true entries in Game.unlocked.
			for (idx = 0; idx < Game.unlocked.length; idx++) {
				if (Game.unlocked[idx])
					count++;
			}

			buffer.append(new StringBuffer().append("&Danh hi\u1ec7u \u0111\u1ea1t \u0111\u01b0\u1ee3c:").append(
					count).toString());
		} else {
			SaveStore.flagsLoaded[0] = true;
			buffer.append(GameData.itemDescriptions[selectedIndex][1]);
			if ((SaveStore.flagsLoaded[selectedIndex] || Dispatcher.purchased[selectedIndex])) {
				activated = true;
			}

			if (activated) {
				buffer.append(new StringBuffer().append("&C\u1ea5p b\u1eadc: 1").toString());
				buffer.append(new StringBuffer().append("&\u0110\u1ecbch nh\u00e2n gi\u1ebft \u0111\u01b0\u1ee3c: 0").toString());
				buffer.append(new StringBuffer().append("&Danh hi\u1ec7u \u0111\u1ea1t \u0111\u01b0\u1ee3c: 0").toString());
			}

		}

		return buffer.toString();
	}
	public static final void drawBubble(Graphics graphics, int id)
	{
		drawPopupBox(graphics, getLayout(id)[0]);
	}


	/**
	 * Row 1 of the layout places the slider: the image is drawn at x + sliderIndex * half the
	 * width, bottom-left anchored at y + height, and the label is centred half a width further
	 * right.
	 */
	public static void drawSlider(Graphics graphics, int id) {
		byte sliderAction = 0;

		int[] slider = getLayout(id)[1];
		switch (id) {
		case 327680:
			if (sliderIndex == sliderMax) 
			{
				sliderAction = -2;
				sliderIndex = sliderAction;
			} 
			else 
			{
				++sliderIndex;
				sliderIndex = (sliderIndex < 0) ? sliderIndex : 0;
			}
			break;
		case 327681:
			if (sliderIndex == sliderMax) {
				sliderAction = 2;
				sliderIndex = sliderAction;
			} else {
				--sliderIndex;
				sliderIndex = (sliderIndex > 0) ? sliderIndex
						: 0;

			}
		
			break;
		}
		int halfWidth = slider[3] >> 1;
		graphics.drawImage(Game.sliderImage, slider[1]
				+ sliderIndex * halfWidth,
				slider[2] + slider[4], 36);
		TextRenderer.drawText(graphics,
				Game.sliderLabel, slider[1] + halfWidth
						+ sliderIndex * halfWidth,
				slider[2], 17, Game.sliderColor);
	}
	/**
	 * Ids 327680 to 327683 map to layouts 0 to 3; any other id gives null, which callers index
	 * straight into.
	 */
	public static final int[][] getLayout(int id)
	{
		switch (id) {
			case 327680:
				return layouts[0];
			case 327681:
				return layouts[1];
			case 327682:
				return layouts[2];
			case 327683:
				return layouts[3];
			}
		return null;
	}
	public static final void drawPopupBox(Graphics graphics, int[] box)
	{
		// The box is centred on y + height/2 with half-height popupHeight and is 4 px wider than
		// the layout on each side; the white and shadow outlines are drawn one pixel apart.
		Codec.fillRect(graphics, box[1] - 4, ((box[2] + box[4] / 2) - popupHeight) - 2, (box[3] + 8), popupHeight << 1, panelColor);
		graphics.setColor(highlightColor);
		graphics.drawRect(box[1] - 4 - 1, ((box[2] + box[4] / 2) - popupHeight - 2) - 1, (box[3] + 8) + 1, (popupHeight << 1) + 1);
		graphics.setColor(shadowColor);
		graphics.drawRect(box[1] - 4, (box[2] + box[4] / 2) - popupHeight - 2, (box[3] + 8) - 1, (popupHeight << 1) - 1);
		// grow the box by 16 each frame until it reaches half the layout height
		if (popupHeight < box[4] >> 1) {
			// With height 60 the target is 30: 8 goes to 24, then 40 is cut to 30, and the next
			// call sets drawDone. Nothing in this class lowers popupHeight again.
			popupHeight = ((popupHeight += 16) < box[4] >> 1) ? popupHeight : (box[4] >> 1);
		}
		else {
			drawDone = true;
		}
	}
	
	public static void resetIntro()
	{
		introPhase = 0;
	}
	
	/**
	 * paintIntro draws Game.dialogCover, so this must run before the intro is painted.
	 */
	public static void loadDialogCover()
	{
		Game.dialogCover = Codec.loadImage("dialogCover");
	}
	
	public static void updateIntro()
	{
		// Key mask 16 skips the intro by moving past phase 0; any phase above 0, including the one
		// set at the end of the crawl, changes to Game.nextScreen.
		if(KeyInput.isPressed(16))
		{
			fadeAlpha = 255;
			
			fadeDirection = 1;
			
			introOffset = 0;
			
			introPhase++;
		}
		
		if(introPhase > 0)
		{
			Game.changeScreen(Game.nextScreen);
		}
	}
	
	public static void paintIntro(Graphics graphics)
	{
		
		
		Game.clear(graphics, 0);
		
		switch(introPhase)
		{
			case 0:
				// The text starts at y 200 and rises 1 px per frame; the call returns the wrapped
				// text height used by the end test.
				introTextHeight = ClipText.drawWrappedTextColumn(graphics, 
				"Lo\u1ea1n Tam qu\u1ed1c, qu\u1ea7n h\u00f9ng tranh b\u00e1, c\u00e1c phe ch\u01b0 h\u1ea7u \u0111u\u1ed5i h\u01b0\u01a1u \u1edf Trung Nguy\u00ean. " +
				"\u0110\u1ec3 tranh gi\u00e0nh m\u1ee5c ti\u00eau qu\u00e2n s\u1ef1 tr\u1ecdng y\u1ebfu l\u00e0 \u0111\u1ea5t H\u1ee3p Ph\u00ec, " +
				"\u0110\u00f4ng Ng\u00f4 T\u00f4n Quy\u1ec1n t\u1ef1 m\u00ecnh d\u1eabn m\u1ea5y ch\u1ee5c m\u00e3nh t\u01b0\u1edbng, " +
				"kh\u1edfi m\u01b0\u1eddi v\u1ea1n tinh binh, quy\u1ebft chi\u1ebfm \u0111\u1ea5t H\u1ee3p Ph\u00ec. " +
				"Danh t\u01b0\u1edbng n\u01b0\u1edbc Ng\u1ee5y Tr\u01b0\u01a1ng Li\u00eau, ch\u1ec9 c\u00f3 ch\u01b0a \u0111\u1ea7y t\u00e1m ng\u00e0n binh s\u0129, " +
				"c\u00f9ng \u0111\u1ea1i qu\u00e2n T\u00f4n Quy\u1ec1n tri\u1ec3n khai m\u1ed9t cu\u1ed9c ch\u00e9m gi\u1ebft sinh t\u1eed. " +
				"Nh\u1ea5t t\u01b0\u1edbng c\u00f4ng th\u00e0nh v\u1ea1n c\u1ed1t kh\u00f4, " +
				"ngh\u00ecn n\u0103m sau, s\u00f4ng kia cu\u1ed3n cu\u1ed9n n\u01b0\u1edbc " +
				"v\u1eabn lo\u00e1ng tho\u00e1ng l\u1eddi k\u1ec3 v\u1ec1 cu\u1ed9c chi\u1ebfn H\u1ee3p Ph\u00ec " +
				"v\u1edbi m\u1ed9t tr\u00e0ng kinh t\u00e2m \u0111\u1ed9ng ph\u00e1ch......", 
					200 - ++introOffset, 20, 20, 200, 290,
					17, 
					16764536, -1);
				graphics.drawImage(Game.dialogCover, 120, 20, 17);
				// Transform 3 is TRANS_ROT180 in MIDP, so the cover is repeated upside down at the
				// bottom.
				graphics.drawRegion(Game.dialogCover, 0, 0, Game.dialogCover.getWidth(), 
					Game.dialogCover.getHeight(), 3, 120, 310, 33);
				
				// The crawl ends once the text has risen 40 px more than its own height.
				if(introOffset - 40 >= introTextHeight)
				{
					introOffset = 0;
					
					introPhase = 1;
					
					fadeDirection = 1;
				}
				break;
			case 1:
				Game.changeScreen(0);
				break;
		}
		
		switch(fadeDirection)
		{
			case 1:
				// The overlay is black with alpha fadeAlpha, starting at 255 (0xFF000000); it
				// drops 5 per frame, so after 52 frames it is below zero and the fade stops.
				fadeAlpha -= 5;
				if(fadeAlpha >= 0)
					Codec.fillRect(graphics, 0, 0, 240, 320, fadeAlpha << 24);
				else
				{
					fadeDirection = -1;
					return;
				}
				break;
			case -1:
				break;
		}
	}
	public static boolean addToInventory(Equipment newItem, int quantity)
	{
		// A pending item with the same name gets quantity added to stats[2]; otherwise the new
		// item is stored with stats[2] set to quantity. Both paths return true.
		Enumeration enumer = pendingItems.keys();
		while (enumer.hasMoreElements()) {
			String key = (String) enumer.nextElement();
			Equipment item = (Equipment) pendingItems.get(key);
			if(Equipment.isSameName(item, newItem))
			{
				item.stats[2] += quantity;
				return true;
			}
		}
		
		newItem.stats[2] = (short) quantity;
		
		pendingItems.put(String.valueOf(newItem.getCode()), newItem);
		
		return true;
	}
	public static boolean registerItem(Equipment item)
	{
		// Stored under its code string, so a later item with the same code replaces this entry.
		savedItems.put(String.valueOf(item.getCode()), item);
		return true;
	}
	public static void drawSplash(Graphics graphics)
	{
		// Draws the menu background with the same 0x80000000 overlay.
		graphics.drawImage(backgroundImage, 0, 0, 20);
		Codec.fillScreen(graphics, Integer.MIN_VALUE);
	}
}
