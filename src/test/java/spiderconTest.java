/*
 * Runs the spidercon sketch under JUnit without its animation thread. setUp builds a Sketch that
 * records each string passed to text(), gives it a 500x500 Java2D renderer and calls setup().
 * Tests then set public fields, post mouse and key events, and call frame() to run one draw() at a
 * chosen frameCount. Only the first test opens a real window with runSketch, polling its
 * frameCount from the test thread. Since frame() empties shown first, text assertions see only the
 * last frame drawn.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * One test for each thing a player does, from start to game over, then the rules they rest on. The sketch draws into a
 * PGraphicsJava2D set up before setup(); events go through PApplet.postEvent(). Needs a display (Xvfb).
 */
public class spiderconTest {

	/** The real sketch, recording the text it draws. */
	static class Sketch extends spidercon {
		/**
		 * Each drawn string is added with a trailing newline, so assertions such as "score:0\n"
		 * match whole lines.
		 */
		String shown = "";

		/**
		 * Both text overloads record and then call super, so the sketch still draws normally.
		 */
		public void text(String s, float x, float y) {
			shown += s + "\n";
			super.text(s, x, y);
		}

		public void text(String s, float x1, float y1, float x2, float y2) {
			shown += s + "\n";
			super.text(s, x1, y1, x2, y2);
		}
	}

	Sketch s;

	@Before
	public void setUp() {
		s = new Sketch();
		// setup() is called directly, not through runSketch, so the renderer must be created,
		// parented and sized here first.
		s.g = new PGraphicsJava2D();
		s.g.setParent(s);
		s.g.setSize(500, 500);
		s.setup();
		s.noLoop(); // posted events are handled at once
	}

	void frame(int n) {
		// frameCount is set before draw() because firing depends on it: frame 20 fires and frame
		// 11 does not.
		s.frameCount = n;
		s.shown = "";
		s.g.beginDraw();
		s.draw();
		s.g.endDraw();
	}

	void click() {
		// The press takes its position from the sketch's current mouseX and mouseY, so tests set
		// those before clicking.
		s.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, s.mouseX, s.mouseY, PApplet.LEFT, 1));
	}

	@Test(timeout = 30000)
	public void startOpensTitleScreen() throws Exception {
		Sketch t = new Sketch();
		PApplet.runSketch(new String[] { "--bgcolor=#F0F0F0", "spidercon" }, t);
		// Waits for five drawn frames; the 30 second timeout ends the test if that never happens.
		while (t.frameCount < 5) {
			Thread.sleep(50);
		}
		t.noLoop();
		// The pause after noLoop() lets the last frame finish before pixels are read with get().
		Thread.sleep(300);
		try {
			assertTrue(t.frame.isVisible());
			assertEquals(500, t.width);
			assertEquals(500, t.height);
			assertEquals(t.PREGAME, t.gamemode);
			assertTrue(t.shown.contains("SPIDERCON\n\nspiders are invading!"));
			assertTrue(t.shown.contains("CLICK TO PLAY"));
			assertEquals(t.color(50, 50, 200), t.get(480, 20));
			assertEquals(t.color(0, 128, 0), t.get(10, 490));
			assertEquals(t.color(200), t.get(250, 450));
		} finally {
			// Disposing in finally closes the window even when an assertion fails.
			t.dispose();
			t.frame.dispose();
		}
	}

	@Test
	public void clickStartsNewGameAtWaveOneAndScoreZero() {
		// Starts from a finished game with stale score, wave and spiders, to show that a click
		// resets all of them.
		s.gamemode = s.POSTGAME;
		s.score = 3;
		s.wave = 4;
		s.spiders.add(s.new Spider());
		spidercon.Rocket old = s.r;
		click();
		assertEquals(s.GAME, s.gamemode);
		assertNotSame(old, s.r);
		assertEquals(0, s.score);
		assertTrue(s.spiders.isEmpty());
		// The spider set is empty after the click, so this frame spawns wave 1 with one spider.
		frame(1);
		assertEquals(1, s.spiders.size());
		assertTrue(s.shown.contains("wave:1\n"));
		assertTrue(s.shown.contains("score:0\n"));

		// a click during play does nothing
		old = s.r;
		s.score = 2;
		click();
		assertSame(old, s.r);
		assertEquals(1, s.spiders.size());
		assertEquals(2, s.score);
	}

	@Test
	public void knobSteersBeeOnTitleScreen() {
		// 100 px right of the knob clamps power to 30 at angle 0, giving xs = 30/400 = 0.075.
		s.mouseX = 250 + 100; // right of the knob, far past the clamp
		s.mouseY = 450;
		frame(1);
		assertEquals(30, s.r.power, 0);
		assertEquals(0, s.r.angle, 0);
		assertEquals(30f / 400, s.r.xs, 1e-6);

		s.mouseX = 250;
		// 10 px up is inside the clamp, so power equals the distance, 10, and the angle is
		// -HALF_PI.
		s.mouseY = 450 - 10; // inside the clamp: up, power 10
		frame(2);
		assertEquals(10, s.r.power, 1e-4);
		assertEquals(-PApplet.HALF_PI, s.r.angle, 1e-6);
	}

	@Test
	public void rocketCapsSpeedAndBouncesOffWalls() {
		spidercon.Rocket r = s.new Rocket();
		// A speed of 20 is expected to be capped to magnitude 8.
		r.xs = 20;
		r.move();
		assertEquals(8, PApplet.dist(0, 0, r.xs, r.ys), 1e-4);

		r = s.new Rocket();
		r.x = 1;
		// Moving from x 1 at -2 crosses the wall; the expected x 2 and xs 1.4 mean the speed is
		// reversed and keeps 70%.
		r.xs = -2;
		r.move();
		assertEquals(2, r.x, 1e-6);
		assertEquals(1.4, r.xs, 1e-6);
	}

	@Test
	public void beeFiresEveryTenthFrameWhilePlaying() {
		frame(10);
		assertTrue("no fire before play", s.bullets.isEmpty());
		click();
		s.mouseX = 250;
		s.mouseY = 450 + 50; // knob down
		s.spiders.add(s.new Spider()); // keep wave 1 away
		frame(11);
		assertTrue(s.bullets.isEmpty());
		frame(20);
		assertEquals(1, s.bullets.size());
		spidercon.Bullet b = s.bullets.iterator().next();
		assertEquals(0, b.xs, 1e-6);
		assertEquals(5, b.ys, 1e-6);

		// a bullet that leaves the sky is removed
		b.y = 398;
		// At y 398 moving 5 px a frame, the bullet passes y 400 and is dropped.
		frame(21);
		assertTrue(s.bullets.isEmpty());
	}

	@Test
	public void bulletKillsSpiderAndScores() {
		click();
		frame(1);
		spidercon.Spider sp = s.spiders.iterator().next();
		sp.x = 100;
		sp.y = 100;
		// A large counter stops the spider from lunging during this frame.
		sp.counter = 1000;
		spidercon.Bullet b = s.new Bullet();
		b.x = 100;
		b.y = 120;
		b.xs = 0;
		b.ys = 0;
		s.bullets.add(b);
		frame(2);
		assertEquals(1, s.score);
		assertFalse(s.spiders.contains(sp));
		assertTrue(s.bullets.isEmpty());
		assertTrue(s.shown.contains("score:1\n"));

		// the hit radius is 20 px
		assertTrue(b.hitSpider(sp));
		// The bullet starts exactly 20 px from the spider, which still hits; 20.5 px misses.
		b.y = 120.5f;
		assertFalse(b.hitSpider(sp));
	}

	@Test
	public void wavesGrowAndSpidersLungeAtBee() {
		click();
		frame(1);
		s.spiders.clear();
		frame(2);
		assertEquals(2, s.spiders.size());
		assertEquals(3, s.wave);
		for (spidercon.Spider sp : s.spiders) {
			assertTrue(sp.x == 0 || sp.x == 500);
			assertTrue(sp.y >= 0 && sp.y < 400);
			assertTrue(sp.MOVEWAIT >= 40 && sp.MOVEWAIT <= 80);
		}

		spidercon.Spider sp = s.new Spider();
		s.r.x = 200;
		s.r.y = 300;
		sp.x = 100;
		sp.y = 300;
		// With counter 2, the first move only counts down. The second lunges toward the bee at
		// angle 0, moving x from 100 to 110, leaving xs 9 and resetting counter to MOVEWAIT.
		sp.counter = 2;
		sp.move();
		assertEquals(0, sp.angle, 1e-6);
		assertEquals(100, sp.x, 0); // no lunge yet
		sp.move();
		assertEquals(110, sp.x, 1e-4);
		assertEquals(9, sp.xs, 1e-4);
		assertEquals(sp.MOVEWAIT, sp.counter);

		// spiders bounce off the walls too
		sp.x = 1;
		sp.xs = -20;
		sp.counter = 1000;
		sp.move();
		assertEquals(18, sp.x, 1e-4);
		assertEquals(12.6, sp.xs, 1e-4);
	}

	@Test
	public void spiderCatchesBeeAndGameEnds() {
		click();
		frame(1);
		spidercon.Spider sp = s.spiders.iterator().next();
		sp.counter = 1000;
		// At 25 px the bee survives; at 15 px it is caught.
		sp.x = s.r.x + 25;
		sp.y = s.r.y;
		frame(2);
		assertEquals("25 px is out of reach", s.GAME, s.gamemode);
		sp.x = s.r.x + 15;
		sp.y = s.r.y;
		s.score = 4;
		frame(3);
		assertEquals(s.POSTGAME, s.gamemode);
		assertTrue(s.r.dead);

		s.bullets.clear();
		// The dead bee at y 399 with ys 2 gains 0.1, moving to 401.1 below y 400 with no bounce.
		s.r.y = 399;
		s.r.ys = 2;
		frame(10);
		assertTrue("firing stops", s.bullets.isEmpty());
		assertEquals(2.1, s.r.ys, 1e-4);
		assertEquals("falls, no bounce", 401.1, s.r.y, 1e-4);
		assertTrue(s.shown.contains("last score:4 wave:1\n"));
		assertTrue(s.shown.contains("CLICK TO PLAY"));
	}

	@Test
	public void keysHeldDownAreTracked() {
		s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, 'a', 65));
		// The arrow key arrives as CODED with keyCode 38. Keys are tracked by keyCode, so
		// releasing 65 leaves 38 down.
		s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char) PApplet.CODED, 38));
		assertTrue(s.isKeyDown(65));
		assertTrue(s.isKeyDown(38));
		s.postEvent(new KeyEvent(null, 0, KeyEvent.RELEASE, 0, 'a', 65));
		assertFalse(s.isKeyDown(65));
		assertTrue(s.isKeyDown(38));
	}
}
