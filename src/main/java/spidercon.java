/*
 * A small arcade game built on Processing's PApplet, where the mouse aims an on-screen joystick
 * that steers a bee-shaped rocket. Each frame, draw() moves and draws the rocket, spiders and
 * bullets, resolves hits, removes dead objects, scores kills and spawns the next wave. Every
 * object reads the shared fields r, spiders, bullets, gamemode, wave and score. A mouse click
 * leaves PREGAME or POSTGAME for GAME, and a spider touching the rocket switches to POSTGAME.
 */
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class spidercon extends PApplet {

	int PREGAME = 0;
	int GAME = 1;
	int POSTGAME = 2;
	int gamemode = PREGAME;
	
	Rocket r;
	HashSet<Spider> spiders = new HashSet();
	HashSet<Bullet> bullets = new HashSet();
	/**
	 * The number of spiders the next wave spawns; the screen shows wave-1 as the current wave.
	 */
	int wave = 0;
	int score = 0;
	
	public void setup() {
		r = new Rocket();
		 size(500, 500);
		 textFont(createFont("", 24), 24);
		 gamemode = PREGAME;
	}
	
	float controlX = 250;
	float controlY = 450;
	float controlSize = 80;
	
	public void draw() {
		background(50, 50, 200);

		// The start text is drawn first, so the ground and joystick drawn after it appear on top.
		if (gamemode ==PREGAME || gamemode ==POSTGAME) {
			drawPregame();
		}

		rectMode(CORNER);
		fill(0, 128, 0);
		noStroke();
		rect(0, 400,500,100);
		
		stroke(0);
		fill(200);
		strokeWeight(2);
		ellipse(controlX, controlY, controlSize, controlSize);
		
		fill(255,255,0);
		// The distance is clamped to 30, so the knob stays inside the 80 px control circle and
		// thrust power stays between 0 and 30.
		float angle = atan2(mouseY-controlY, mouseX-controlX);
		float distance = dist(mouseX,mouseY,controlX,controlY);
		if (distance >=30) {
			distance=30;
		}
		pushMatrix();
		translate(controlX, controlY);
		ellipse(cos(angle)*distance,sin(angle)*distance,20,20);
		popMatrix();
		
		r.setAnglePower(angle,distance);
		
		r.move();
		r.draw();

		for (Spider spider : spiders) {
			spider.move();
			spider.draw();
			for (Bullet  bullet : bullets) {
				 // Hits only set flags; removal waits for the iterator loops below, because
				 // removing from a HashSet during a for-each throws
				 // ConcurrentModificationException.
				 if (bullet.hitSpider(spider)) {
					 bullet.dead = true;
					 spider.dead = true;
				 }
				 bullet.draw();
			}
		}
		
		// move all bullets/remove dead
		for (Bullet  bullet : bullets) {
			if (bullet.move()) {
				bullet.dead=true;
			}
		}
		// An explicit Iterator is used so that i.remove() can delete while traversing.
		for (Iterator i = bullets.iterator(); i.hasNext();) {
	      Bullet bullet = (Bullet) i.next();
	      if(bullet.dead) {
	        i.remove();
	      }
	    }
		// remove dead spiders, check rocket collision
		for (Iterator i = spiders.iterator(); i.hasNext();) {
	      Spider spider = (Spider) i.next();
	      if(spider.dead) {
	    	  // Each dead spider adds one point as it is removed.
	    	  score++;
	        i.remove();
	        continue;
	      }
	      // Contact is a centre distance under 20 px; the game ends, but the rocket keeps moving
	      // as it falls.
	      if (dist(r.x,r.y, spider.x,spider.y) < 20) {
	    	  r.dead = true;
	    	  gamemode = POSTGAME;
	      }
	    }
	    
	    //make next wave
		if (spiders.size()==0 && gamemode == GAME) {
			for (int x=0;x<wave;x++) {
				spiders.add(new Spider());
			}
			wave++;
		}
		
		// bullets
		if (frameCount % 10 == 0 && !r.dead && gamemode == GAME) {
			bullets.add(new Bullet());
		}
		
		if (gamemode == GAME) {
			textAlign(LEFT);
			fill(255);
			text("wave:"+(wave-1), 320,420);
			text("<-your control", 300,450);
			text("score:"+score, 320,480);	
		}
		
	}	
	
	class Bullet {
		
		boolean dead = false;
		float x,y;
		float xs,ys;

		Bullet() {
			x = r.x;
			y = r.y;
			xs = cos(r.angle)*5;
			ys = sin(r.angle)*5;
		}

		public boolean move() {
			x += xs;
			y += ys;
			// Returns true once the bullet leaves the 500 by 400 sky above the ground.
			if (x<0||x>500||y<0||y>400) {
				return true;
			}
			return false;
		}

		public boolean hitSpider(Spider spider) {
			if (dist(x,y,spider.x,spider.y)<=20) {
				return true;
			}
			return false;
		}

		public void draw() {
			fill(0);
			stroke(0);
			strokeWeight(3);
			ellipse(x,y,2,2);
		}
	}

	public void mousePressed() {
		if (gamemode != GAME) {
			wave = 1;
			score = 0;
			spiders = new HashSet();
			r = new Rocket();
			gamemode = GAME;
		}
	}
	
	class Spider {
		boolean dead = false;
		float x=250, y=250;
		float xs,ys;
		float angle;
		
		/**
		 * Each spider waits a random 40 to 80 frames between dashes.
		 */
		int MOVEWAIT = Math.round(random(40,80));
		int counter = MOVEWAIT;
		
		Spider() {
			y = random(400);
			x = 500;
			if (random(10)<5) x=0;
		}

		/**
		 * The spider re-aims at the rocket every frame but only gets a speed-10 push when the
		 * counter runs out; the 0.9 damping then decays it (10, 9, 8.1...), so it moves in bursts.
		 */
		public void move() {
			angle = atan2((r.y-y),(r.x-x));
		
			counter--;
			if (counter <=0) {
				counter = MOVEWAIT;
				xs = cos(angle)*10;
				ys = sin(angle)*10;
			}

			x += xs;
			y += ys;

			xs *= 0.9f;
			ys *= 0.9f;
			
			// The spider is put back inside by the size of its speed, and it bounces back at 70%
			// speed.
			if (x<0) {
				x = abs(xs);
				xs *= -0.7f;
			}
			if (y<0) {
				y = abs(ys);
				ys *= -0.7f;
			}
			if (x>500) {
				x = 500 - abs(xs);
				xs *= -0.7f;
			}
			if (y>400) {
				y = 400 - abs(ys);
				ys *= -0.7f;
			}
		}
	
		public void draw() {
			fill(128);
			pushMatrix();
			translate(x,y);
			rotate(angle -HALF_PI);
			float legLength = 15;
			//draw legs
			line(-legLength,-legLength/2,legLength,legLength/2);
			line(legLength,-legLength/2,-legLength,legLength/2);
			line(legLength,0,-legLength,0);
			ellipse(0,0,20,20);
			popMatrix();
		}	
	}
	
	class Rocket {
		float x=250, y=250;
		float xs,ys;
		float angle;
		float power;
		boolean dead = false;
		
		public void move() {
			// A dead rocket coasts with 0.1 gravity per frame and is no longer kept inside the
			// edges.
			if (dead) {
				ys+= 0.1f;
				x+=xs;
				y+=ys;
				return;
			}
			// Thrust is power/400, so at most 30/400 = 0.075 px per frame is added to speed.
			xs += cos(angle)*power/400;
			ys += sin(angle)*power/400;

			x += xs;
			y += ys;
			
			float heading = atan2(ys,xs);
			float speed = dist(0,0,xs,ys);
			float maxSpeed = 8;
			// Speed is capped at 8 while keeping its heading; the cap applies after this frame's
			// move.
			if (speed > maxSpeed) {
				xs=maxSpeed* cos(heading);
				ys=maxSpeed* sin(heading);
			}
			
			if (x<0) {
				x = abs(xs);
				xs *= -0.7f;
			}
			if (y<0) {
				y = abs(ys);
				ys *= -0.7f;
			}
			if (x>500) {
				x = 500 - abs(xs);
				xs *= -0.7f;
			}
			if (y>400) {
				y = 400 - abs(ys);
				ys *= -0.7f;
			}
		}
		
		float BEESIZE = 20;
		float counter;		
		
		public void setAnglePower(float angle,float power) {
			this.angle = angle;
			this.power = power;
		}
		
		public void draw() {
			// draw wings
			float wobble = sin(counter+=0.3f)*5;
			pushMatrix();
			translate(x,y);
			// Rotating by angle + HALF_PI points the sprite's top toward the joystick direction.
			rotate(angle + HALF_PI);
			noFill();
			ellipse(-3, -3+wobble, 15,15);
			ellipse(3, -3+wobble, 15,15);

			if (dead) {
				fill(128);
			}else {
				fill(255,255,0);
				counter += power/40;
			}
			strokeWeight(3);
			// antennas
			line(0,0, -BEESIZE/2,-BEESIZE/2);
			line(0,0, BEESIZE/2, -BEESIZE/2);
			// the body
			ellipse(0,0,BEESIZE,BEESIZE);
			// stripes
			line(-BEESIZE/2,0,BEESIZE/2,0);
			line(-BEESIZE/2,BEESIZE/4,BEESIZE/2,BEESIZE/4);
			// eyes
			fill(0);
			stroke(0);
			ellipse(-4, -5, 1, 1);
			ellipse(4, -5, 1, 1);

			popMatrix();
		}
	}
		
	public void resetGame() {
	
	}
	
	public void drawPregame() {
		fill(255);
		textAlign(CENTER);
		String s = "";
		if (gamemode == POSTGAME) {
			s = "last score:"+score+" wave:"+(wave-1);
		}
		text("SPIDERCON\n\nspiders are invading!\n"+s+"\ncontrol your beefighter with the control below and defend your sky\nCLICK TO PLAY",50,100,400,350);
	}
	public void drawPostgame() {
		
	}
	
	
	/**
	 * Holds the key codes that are currently pressed; keyPressed adds them, keyReleased removes
	 * them, and isKeyDown checks them.
	 */
	HashSet keysDown = new HashSet();
	
	public void keyPressed() {
		keysDown.add(keyEvent.getKeyCode());
	}
	public void keyReleased() {
		keysDown.remove(keyEvent.getKeyCode());
	}
	
	public boolean isKeyDown(int keyCode) {
		if (keysDown.contains(keyCode)) {	
			return true;
		}
		return false;
	}
	
	public static void main( String args[] ) {
		// Launches the sketch by its class name.
		PApplet.main(new String[] { "--bgcolor=#F0F0F0", "spidercon" });

	}
}
