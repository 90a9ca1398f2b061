/*
 * Draws a traffic-light assembly as a grid of up to thirteen tiles around one map position, all
 * rotated and scaled about a common point. The constructor converts the map coordinates to world
 * units. initFrames then asks one setup method per slot for its draw corner, origin offset, flip
 * and tile, where the tile is chosen by that slot's code in the type array. update runs a 0.4 s
 * phase toggle, and draw paints the non-null slots in index order, switching slot 4 between two
 * tiles with that phase when animated. The tiles come from Assets, so loading must be complete
 * before construction.
 */
package app.traffic;

import app.assets.Assets;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;

/**
 * Reads the inherited position, size, origin, scale and rotation fields.
 */
public class TrafficLight extends Actor2{
	
	private String tag = TrafficLight.class.getSimpleName();
	private String name;
	/**
	 * Stored by reference, one code per slot, and read only while the constructor runs.
	 */
	private int[] tileTypes;
	/**
	 * When set, a slot 4 that resolved to a tile alternates between tile2 and tile0 with the phase
	 * instead of keeping its own tile.
	 */
	private boolean animated;
	
	// draw positions of the slots; slot 7 uses the actor's own position
	private Vector2 slot0Start;
	private Vector2 slot1Start;
	private Vector2 slot2Start;
	private Vector2 slot3Start;
	private Vector2 slot4Start;
	private Vector2 slot5Start;
	private Vector2 slot6Start;
	private Vector2 slot8Start;
	private Vector2 slot9Start;
	private Vector2 slot10Start;
	private Vector2 slot11Start;
	private Vector2 slot12Start;

	// draw origins of the slots; slot 7 uses the actor's own origin
	private Vector2 slot0End;
	private Vector2 slot1End;
	private Vector2 slot2End;
	private Vector2 slot3End;
	private Vector2 slot4End;
	private Vector2 slot5End;
	private Vector2 slot6End;
	private Vector2 slot8End;
	private Vector2 slot9End;
	private Vector2 slot10End;
	private Vector2 slot11End;
	private Vector2 slot12End;

	/**
	 * Slot 1 and slot 4 flips are never assigned, so they stay false; slot 7 becomes true only for
	 * code 33.
	 */
	private boolean slot0Flipped;
	private boolean slot1Flipped;
	private boolean slot2Flipped;
	private boolean slot3Flipped;
	private boolean slot4Flipped;
	private boolean slot5Flipped;
	private boolean slot6Flipped;
	private boolean slot7Flipped;
	private boolean slot8Flipped;

	/**
	 * Counts down from 0.4 and starts at 0.
	 */
	private float frameTimer;
	/**
	 * Toggled by update; an animated slot 4 shows tile2 while this is true and tile0 while it is
	 * false.
	 */
	private boolean flipPhase;

	private final float frameDuration = 0.4f;

	/**
	 * A null frame means the slot is skipped when drawing.
	 */
	private TextureRegion slot0Frame;
	private TextureRegion slot1Frame;
	private TextureRegion slot2Frame;
	private TextureRegion slot3Frame;
	private TextureRegion slot4Frame;
	private TextureRegion slot5Frame;
	private TextureRegion slot6Frame;
	private TextureRegion slot7Frame;
	private TextureRegion slot8Frame;
	private TextureRegion slot9Frame;
	private TextureRegion slot10Frame;
	private TextureRegion slot11Frame;
	private TextureRegion slot12Frame;

	/**
	 * Builds the 13-slot tile grid from a map object. The object must carry float "x" and "y"
	 * properties, and typeNums needs at least 13 entries because slots 0 to 12 are read by index.
	 * A missing coordinate fails on unboxing, and a shorter array throws on the first slot past
	 * its end.
	 */
	public TrafficLight (MapObject lightObject, int[] typeNums, boolean animated,
																									float rotation) {
		super();
		// set the name
		name = lightObject.getName();

		// get starting position
		Vector2 pos = new Vector2(
				lightObject.getProperties().get("x", Float.class),
				lightObject.getProperties().get("y", Float.class));
		// Map coordinates are divided by 36 into world units, so x = 72 becomes 2.0.
		position.set(pos.x / 36.0f,
				          pos.y / 36.0f);

		// set size
		size.set(0.51f, 0.51f);

		// set animate tiles
		this.tileTypes = typeNums;
		this.animated = animated;

		// Rotation matters only at draw time, since no setup reads it, so a later change turns all
		// slots together.
		setRotation(rotation);
		// Must run after position and size are set, because each slot's offsets are computed from
		// them here and never recomputed. If position changes later, only slot 7 follows it.
		initFrames();
	}

	/**
	 * Layout for size s: slots 0, 1 and 2 sit at y + 2s; 3, 4 and 5 at y + s; 6, 7 and 8 at y; 12
	 * at y + 3.1s; and 9, 10 and 11 at y + 4.1s. The columns are x − s, x and x + s. Each setup
	 * stores its own fields and reads no other slot's, so the call order does not matter.
	 */
	private void initFrames () {
		slot0Frame = setupSlot0();
		slot1Frame = setupSlot1();
		slot2Frame = setupSlot2();
		slot3Frame = setupSlot3();
		slot4Frame = setupSlot4();
		slot5Frame = setupSlot5();
		slot6Frame = setupSlot6();
		slot7Frame = setupSlot7();
		slot8Frame = setupSlot8();
		slot9Frame = setupSlot9();
		slot10Frame = setupSlot10();
		slot11Frame = setupSlot11();
		slot12Frame = setupSlot12();

	}

	/**
	 * Each setup stores a draw corner and an origin whose offsets cancel: start = position + d and
	 * origin = actor origin - d. SpriteBatch treats the origin as relative to the corner, so every
	 * slot rotates and scales about the same point (position + origin). With size 0.51, slot 0 is
	 * drawn at (x - 0.51, y + 1.02).
	 */
	private TextureRegion setupSlot0 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		slot0Start = new Vector2(pos.x - size.x, pos.y + (size.y * 2));

		slot0End = new Vector2(origin.x + size.x, origin.y - (size.y * 2));

		// Left-column slots 0, 3 and 6 are flipped, and right-column slots 2, 5 and 8 are not, so
		// the two sides mirror the same tiles.
		slot0Flipped = true;

		// A code with no matching case, like -1, yields null, and draw skips a null slot.
		switch (tileTypes[0]) {
		case -1:
			// blank slot
			return null;
		case 0:
			return Assets.INSTANCE.tiles.tile0;
		case 11:
			return Assets.INSTANCE.tiles.tile11;
		case 13:
			return Assets.INSTANCE.tiles.tile13;
		case 15:
			return Assets.INSTANCE.tiles.tile15;
		case 17:
			return Assets.INSTANCE.tiles.tile17;

		}
		return null;
	}

	private TextureRegion setupSlot1 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// At size 0.51 this corner is (x, y + 1.02), straight above the centre slot.
		slot1Start = new Vector2(pos.x, pos.y + (size.y * 2));

		slot1End = new Vector2(origin.x, origin.y - (size.y * 2));

		switch (tileTypes[1]) {
		case 0:
			return Assets.INSTANCE.tiles.tile0;
		case 1:
			return Assets.INSTANCE.tiles.tile1;
		case  11:
			return Assets.INSTANCE.tiles.tile11;
		case 13:
			return Assets.INSTANCE.tiles.tile13;
		case 15:
			return Assets.INSTANCE.tiles.tile15;
		case 17:
			return Assets.INSTANCE.tiles.tile17;
		// Unlike the other slots, -1 here still draws tile0.
		case -1:
			// this slot is never left blank
			return Assets.INSTANCE.tiles.tile0;

		}

		return null;
	}
 
	private TextureRegion setupSlot2 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// At size 0.51 this corner is (x + 0.51, y + 1.02); unlike slot 0, code 0 has no case here
		// and yields null.
		slot2Start = new Vector2(pos.x + size.x, pos.y + (size.y * 2));

		slot2End = new Vector2(origin.x - size.x, origin.y - (size.y * 2));

		slot2Flipped = false;

		switch (tileTypes[2]) {
		case -1:
			// blank slot
			return null;
		case 11:
			return Assets.INSTANCE.tiles.tile11;
		case 13:
			return Assets.INSTANCE.tiles.tile13;
		case 15:
			return Assets.INSTANCE.tiles.tile15;
		case 17:
			return Assets.INSTANCE.tiles.tile17;
		}

		return null;
	}

	private TextureRegion setupSlot3 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// The middle row starts one height up, at (x − 0.51, y + 0.51) for size 0.51, and takes
		// codes in the 20s.
		slot3Start = new Vector2(pos.x - size.x, pos.y + size.y);

		slot3End = new Vector2(origin.x + size.x, origin.y - size.y);

		slot3Flipped = true;

		switch (tileTypes[3]) {
		case -1:
			// blank slot
			return null;
		case 21:
			return Assets.INSTANCE.tiles.tile21;
		case 23:
			return Assets.INSTANCE.tiles.tile23;
		case 25:
			return Assets.INSTANCE.tiles.tile25;
		case 27:
			return Assets.INSTANCE.tiles.tile27;

		}
		return null;
	}

	private TextureRegion setupSlot4 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// Directly above the centre slot; codes 0 and 2 select the same two tiles that the
		// animation alternates.
		slot4Start = new Vector2(pos.x, pos.y + (size.y));

		slot4End = new Vector2(origin.x, origin.y - (size.y));

		switch (tileTypes[4]) {
		case -1:
			// blank slot
			return null;
		case 0:
			return Assets.INSTANCE.tiles.tile0;
		case 2:
			return Assets.INSTANCE.tiles.tile2;
		case 21:
			return Assets.INSTANCE.tiles.tile21;
		case 23:
			return Assets.INSTANCE.tiles.tile23;
		case 25:
			return Assets.INSTANCE.tiles.tile25;
		case 27:
			return Assets.INSTANCE.tiles.tile27;

		}
		return null;
	}

	private TextureRegion setupSlot5 () {

		final Vector2 size = this.size;
		final Vector2 pos = position;
		// At size 0.51 this corner is (x + 0.51, y + 0.51).
		slot5Start = new Vector2(pos.x + (size.x), pos.y + (size.y));

		slot5End = new Vector2(origin.x - (size.x), origin.y - (size.y));

		slot5Flipped = false;

		switch (tileTypes[5]) {
		case -1:
			// blank slot
			return null;
		// Even codes select the odd tile one below (22 gives tile21) and draw it unflipped, while
		// slot 3 draws the same tiles flipped.
		case 22:
			return Assets.INSTANCE.tiles.tile21;
		case 24:
			return Assets.INSTANCE.tiles.tile23;
		case 26:
			return Assets.INSTANCE.tiles.tile25;
		case 28:
			return Assets.INSTANCE.tiles.tile27;

		}
		return null;
	}

	private TextureRegion setupSlot6 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// The bottom row is level with the actor, so slot 6 starts one width to the left at (x −
		// 0.51, y). It takes the 30s, the 10s and 0.
		slot6Start = new Vector2(pos.x - (size.x), pos.y);

		slot6End = new Vector2(origin.x + (size.x), origin.y);

		slot6Flipped = true;

		switch (tileTypes[6]) {
		case -1:
			// blank slot
			return null;
		case 31:
			return Assets.INSTANCE.tiles.tile31;
		case 33:
			return Assets.INSTANCE.tiles.tile33;
		case 35:
			return Assets.INSTANCE.tiles.tile35;
		case 37:
			return Assets.INSTANCE.tiles.tile37;
		case 11:
			return Assets.INSTANCE.tiles.tile11;
		case 13:
			return Assets.INSTANCE.tiles.tile13;
		case 15:
			return Assets.INSTANCE.tiles.tile15;
		case 17:
			return Assets.INSTANCE.tiles.tile17;
		case 0:
			return Assets.INSTANCE.tiles.tile0;

		}
		return null;
	}

	/**
	 * The centre slot sets no offsets, because draw uses the actor's own position and origin for
	 * it. It is flipped only for code 33, and code 34 draws the same tile unflipped.
	 */
	private TextureRegion setupSlot7 () {
		switch (tileTypes[7]) {
		case -1:
			// blank slot
			return null;
		case 0:
			return Assets.INSTANCE.tiles.tile0;
		case 3:
			return Assets.INSTANCE.tiles.tile3;
		// Code 32 gives tile31 unflipped, and code 31 has no case here, so it yields null.
		case 32:
			return Assets.INSTANCE.tiles.tile31;
		case 34:
			return Assets.INSTANCE.tiles.tile33;
		case 33:
			// flipped horizontal
			slot7Flipped = true;
			return Assets.INSTANCE.tiles.tile33;
		case 35:
			return Assets.INSTANCE.tiles.tile35;
		case 37:
			return Assets.INSTANCE.tiles.tile37;

		}
		return null;
	}

	private TextureRegion setupSlot8 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// At size 0.51 this corner is (x + 0.51, y), mirroring slot 6.
		slot8Start = new Vector2(pos.x + size.x, pos.y);
		slot8End = new Vector2(origin.x - size.x, origin.y);

		slot8Flipped = false;

		switch (tileTypes[8]) {
		case -1:
			// blank slot
			return null;
		// As in slot 5, even codes map to the odd tile one below and draw unflipped, mirroring
		// slot 6, which is flipped.
		case 32:
			return Assets.INSTANCE.tiles.tile31;
		case 34:
			return Assets.INSTANCE.tiles.tile33;
		case 36:
			return Assets.INSTANCE.tiles.tile35;
		case 38:
			return Assets.INSTANCE.tiles.tile37;
		case 12:
			return Assets.INSTANCE.tiles.tile11;
		case 14:
			return Assets.INSTANCE.tiles.tile13;
		case 16:
			return Assets.INSTANCE.tiles.tile15;
		case 18:
			return Assets.INSTANCE.tiles.tile17;

		}
		return null;
	}

	private TextureRegion setupSlot9 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// The top row sits 4.1 heights up, 2.091 units at size 0.51. Slots 9 to 12 have no flip
		// field, and draw always passes false for them.
		slot9Start = new Vector2(pos.x - (size.x), pos.y + (size.y * 4.1f));

		// The origin offset is the negated start offset, which keeps the pivot at position +
		// origin as in the lower rows.
		slot9End = new Vector2(origin.x + (size.x), origin.y - (size.y * 4.1f));

		switch (tileTypes[9]) {
		case -1:
			// blank slot
			return null;
		// Slots 9 to 12 accept only code 40 or code 0.
		case 40:
			return Assets.INSTANCE.tiles.tile40;
		case 0:
			return Assets.INSTANCE.tiles.tile0;

		}
		return null;
	}

	private TextureRegion setupSlot10 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// At size 0.51 this corner is (x, y + 2.091).
		slot10Start = new Vector2(pos.x, pos.y + (size.y * 4.1f));

		slot10End = new Vector2(origin.x, origin.y - (size.y * 4.1f));

		switch (tileTypes[10]) {
		case -1:
			// blank slot
			return null;
		case 40:
			return Assets.INSTANCE.tiles.tile40;
		case 0:
			return Assets.INSTANCE.tiles.tile0;

		}
		return null;
	}

	private TextureRegion setupSlot11 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;

		// At size 0.51 this corner is (x + 0.51, y + 2.091).
		slot11Start = new Vector2(pos.x + (size.x), pos.y + (size.y * 4.1f));

		slot11End = new Vector2(origin.x - (size.x), origin.y - (size.y * 4.1f));

		switch (tileTypes[11]) {
		case -1:
			// blank slot
			return null;
		case 40:
			return Assets.INSTANCE.tiles.tile40;
		case 0:
			return Assets.INSTANCE.tiles.tile0;

		}
		return null;
	}

	private TextureRegion setupSlot12 () {
		final Vector2 size = this.size;
		final Vector2 pos = position;
		// Slot 12 sits at 3.1 heights, 1.581 units at size 0.51, between the top row and slot 1.
		slot12Start = new Vector2(pos.x, pos.y + (size.y * 3.1f));

		slot12End = new Vector2(origin.x, origin.y - (size.y * 3.1f));

		switch (tileTypes[12]) {
		case -1:
			// blank slot
			return null;
		case 40:
			return Assets.INSTANCE.tiles.tile40;
		case 0:
			return Assets.INSTANCE.tiles.tile0;

		}
		return null;
	}

	@Override
	public void update (float delta) {
		// Each light keeps its own timer, so lights blink in step only if they are created and
		// updated together.
		super.update(delta);

		// frameTimer starts at 0, so the first update with a positive delta flips the phase at
		// once. After that the phase flips about every 0.4 s, which is 24 frames at delta 1/60.
		// The overshoot below zero is dropped, not carried into the next phase.
		frameTimer -= delta;
		if (frameTimer < 0) {
			frameTimer = frameDuration;
			flipPhase = !flipPhase;
		}
	}

	/**
	 * Slots are drawn in index order, so a later slot covers an earlier one where they overlap.
	 */
	public void draw (SpriteBatch batch) {
		if (slot0Frame != null) {
			// batch.draw takes the rotation in degrees and the region's texel rectangle. flipX
			// mirrors the tile inside its own cell, not around the shared pivot.
			batch.draw(slot0Frame.getTexture(), slot0Start.x, slot0Start.y,
					slot0End.x, slot0End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot0Frame.getRegionX(), slot0Frame.getRegionY(),
					slot0Frame.getRegionWidth(), slot0Frame.getRegionHeight(),
					slot0Flipped, false);
		}
		if (slot1Frame != null) {
			batch.draw(slot1Frame.getTexture(), slot1Start.x, slot1Start.y,
					slot1End.x, slot1End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot1Frame.getRegionX(), slot1Frame.getRegionY(),
					slot1Frame.getRegionWidth(), slot1Frame.getRegionHeight(),
					slot1Flipped, false);
		}
		if (slot2Frame != null) {
			batch.draw(slot2Frame.getTexture(), slot2Start.x, slot2Start.y,
					slot2End.x, slot2End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot2Frame.getRegionX(), slot2Frame.getRegionY(),
					slot2Frame.getRegionWidth(), slot2Frame.getRegionHeight(),
					slot2Flipped, false);
		}
		if (slot3Frame != null) {
			batch.draw(slot3Frame.getTexture(), slot3Start.x, slot3Start.y,
					slot3End.x, slot3End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot3Frame.getRegionX(), slot3Frame.getRegionY(),
					slot3Frame.getRegionWidth(), slot3Frame.getRegionHeight(),
					slot3Flipped, false);
		}
		if (slot4Frame != null) {
			// Only a slot 4 that resolved to a non-null tile animates. The swap overwrites
			// slot4Frame, so its original tile is gone after the first animated draw.
			if (animated) {
				// alternate between the two frames every phase
				slot4Frame = flipPhase ? Assets.INSTANCE.tiles.tile2 : Assets.INSTANCE.tiles.tile0;
				// Both animation tiles come straight from Assets, so the code in slot 4 only
				// decides whether the slot is drawn at all.
				batch.draw(slot4Frame.getTexture(), slot4Start.x, slot4Start.y,
						slot4End.x, slot4End.y, size.x, size.y, scale.x,
						scale.y, rotation, slot4Frame.getRegionX(),
						slot4Frame.getRegionY(), slot4Frame.getRegionWidth(),
						slot4Frame.getRegionHeight(), slot4Flipped, false);
			} else {
				batch.draw(slot4Frame.getTexture(), slot4Start.x, slot4Start.y,
						slot4End.x, slot4End.y, size.x, size.y, scale.x,
						scale.y, rotation, slot4Frame.getRegionX(),
						slot4Frame.getRegionY(), slot4Frame.getRegionWidth(),
						slot4Frame.getRegionHeight(), slot4Flipped, false);
			}
		}
		if (slot5Frame != null) {
			batch.draw(slot5Frame.getTexture(), slot5Start.x, slot5Start.y,
					slot5End.x, slot5End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot5Frame.getRegionX(), slot5Frame.getRegionY(),
					slot5Frame.getRegionWidth(), slot5Frame.getRegionHeight(),
					slot5Flipped, false);
		}
		if (slot6Frame != null) {
			batch.draw(slot6Frame.getTexture(), slot6Start.x, slot6Start.y,
					slot6End.x, slot6End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot6Frame.getRegionX(), slot6Frame.getRegionY(),
					slot6Frame.getRegionWidth(), slot6Frame.getRegionHeight(),
					slot6Flipped, false);
		}
		if (slot7Frame != null) {
			// The centre slot follows the live position and origin, while the other slots use the
			// offsets captured at construction.
			batch.draw(slot7Frame.getTexture(), position.x, position.y,
					origin.x, origin.y, size.x, size.y, scale.x, scale.y,
					rotation, slot7Frame.getRegionX(), slot7Frame.getRegionY(),
					slot7Frame.getRegionWidth(), slot7Frame.getRegionHeight(),
					slot7Flipped, false);
		}
		if (slot8Frame != null) {
			batch.draw(slot8Frame.getTexture(), slot8Start.x, slot8Start.y,
					slot8End.x, slot8End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot8Frame.getRegionX(), slot8Frame.getRegionY(),
					slot8Frame.getRegionWidth(), slot8Frame.getRegionHeight(),
					slot8Flipped, false);
		}
		if (slot9Frame != null) {
			batch.draw(slot9Frame.getTexture(), slot9Start.x, slot9Start.y,
					slot9End.x, slot9End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot9Frame.getRegionX(), slot9Frame.getRegionY(),
					slot9Frame.getRegionWidth(), slot9Frame.getRegionHeight(),
					false, false);
		}
		if (slot10Frame != null) {
			batch.draw(slot10Frame.getTexture(), slot10Start.x, slot10Start.y,
					slot10End.x, slot10End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot10Frame.getRegionX(), slot10Frame.getRegionY(),
					slot10Frame.getRegionWidth(), slot10Frame.getRegionHeight(),
					false, false);
		}
		if (slot11Frame != null) {
			batch.draw(slot11Frame.getTexture(), slot11Start.x, slot11Start.y,
					slot11End.x, slot11End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot11Frame.getRegionX(), slot11Frame.getRegionY(),
					slot11Frame.getRegionWidth(), slot11Frame.getRegionHeight(),
					false, false);
		}
		if (slot12Frame != null) {
			batch.draw(slot12Frame.getTexture(), slot12Start.x, slot12Start.y,
					slot12End.x, slot12End.y, size.x, size.y, scale.x, scale.y,
					rotation, slot12Frame.getRegionX(), slot12Frame.getRegionY(),
					slot12Frame.getRegionWidth(), slot12Frame.getRegionHeight(),
					false, false);
		}

	}

	// sets the rotation used when drawing
	public void setRotation (float rotation) {
		// Only stores the angle; draw reads it every frame, so a change reaches every slot at
		// once.
		this.rotation = rotation;
	}

}
