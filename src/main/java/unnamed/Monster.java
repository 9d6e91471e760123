/*
 * A single sprite that rises from the bottom of the tile map and falls back. respawn picks a
 * random x inside the map, finds a floor row in its centre column and starts it at the bottom
 * moving up. update moves it one pixel every delay calls, turning it down at floorY and respawning
 * it once it is back at the bottom. paint draws it relative to the viewport and, while it falls,
 * lets GameScene draw or collect an item at the floor, counting hitCounter down after a
 * collection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster
{
	public GameScene game = null;
	public int targetX = 0;
	public int posY = 0;
	public int floorY = 0;
	public int maxY = 0;
	public int width = 28;
	public int height = 16;
	public int speedY = 0;
	public int frame = 0;
	public int hitCounter = 5;
	public int delay = 3;
	public int delayCounter = delay;

	public Monster(GameScene game)
	{
		this.game = game;
	}
	public final void respawn()
	{
		if(game.tileMap.tiles != null)
		{
			targetX = Fixed.abs(game.random.nextInt());
			// Keeps the monster inside the map width in pixels, so its centre column exists. For
			// example, 20 columns of 16 pixels give 0..291.
			targetX %= game.tileMap.tiles[0].length*game.tileMap.tileSize - width;
			floorY = 0;
			// Scans from the bottom row up to row 1 and takes the first tile in the centre column
			// that is 0 or has bit 0x80 set. If none matches, floorY stays 0, the top of the map.
			for(int y=game.tileMap.tiles.length-1;y>0;y--)
				if(game.tileMap.tiles[y][(targetX + width/2)/game.tileMap.tileSize] == 0
					|| (game.tileMap.tiles[y][(targetX + width/2)/game.tileMap.tileSize] & 0x80) > 0)
				{
					floorY = y*game.tileMap.tileSize;
					break;
				}
			// Starts at the bottom edge of the map, which is also where it respawns on the way
			// back down.
			posY = game.tileMap.tiles.length*game.tileMap.tileSize;
			maxY = posY;
			speedY = -1;
			// frame becomes a random 0, 1 or 2, which is passed to collectOrDrawItem.
			frame = Fixed.abs(game.random.nextInt());
			frame %= 3;
			hitCounter = 20;
		}
		// A higher speed means fewer updates per pixel: speed 1 gives 3 and speed 3 gives 1. From
		// speed 4 the delay is zero or less, so the monster moves on every update.
		delay = 3 - (game.speed-1);
	}
	public final void update()
	{
		delayCounter--;
		if(delayCounter <= 0)
		{
			delayCounter = delay;
			posY+=speedY;
			// Reaching the floor reverses it, and reaching maxY on the way down starts a new cycle
			// at a new place.
			if(posY <= floorY) speedY = 1;
			if(posY >= maxY) respawn();
		}
	}
	public final void paint(Graphics g, int x, int y, int w, int h)
	{
		if(g==null) return;
		int xx = targetX - x;
		int yy = posY - y;
		int fy = floorY - y;
		// It is drawn only if its box overlaps the w by h viewport at x, y.
		if(xx<w && xx+width>0 && yy<h && yy+height>0)
		{
			if(speedY<0) // up
			{
				game.crabImages.drawFrame(g, xx, yy, 0, 1);
				// While rising, the item is drawn 16 pixels above it with collection turned off.
				game.collectOrDrawItem(g, xx, yy-16, frame, hitCounter, false);
			}else game.crabImages.drawFrame(g, xx, yy, 0, 0); // down
		}
		if(speedY>0 && xx <w && xx+width>0 && fy<h && fy+height>0) // going down
		{
			// A positive result sets frame to its negative; from then on, each paint while falling
			// lowers hitCounter until it reaches 0, so the count depends on paint calls, not
			// updates.
			int collected = game.collectOrDrawItem(g, xx + 16, fy, frame, hitCounter, true);
			if(collected > 0) frame = -collected;
			if(frame < 0 && hitCounter > 0)
			{
				hitCounter--;
			}
		}
	}
}
