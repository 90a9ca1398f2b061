/*
 * Static map sign built from a map object. The constructor reads the object's pixel x/y, converts
 * them to world units, stores type and flip flags, then picks a texture region and size from the
 * type. draw renders that region rotated about its center, or nothing when the type matched no
 * region.
 */
package app.traffic;

import app.assets.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;

public class SignActor extends Actor2 {

	private String name;
	private int type;
	private TextureRegion region;
	private boolean flipX;
	private boolean flipY;
	
	public SignActor(MapObject mapobject, int type, float rotation, boolean flipX, boolean flipY)
	{
		// The "x" and "y" properties must exist as Float; a missing one makes floatValue throw
		// NullPointerException.
		Vector2 tmp = new Vector2(
		mapobject.getProperties().get("x", Float.class).floatValue(), 
		mapobject.getProperties().get("y", Float.class).floatValue());
		this.name = mapobject.getName();
		// マップのピクセル座標をワールド座標に変換
		this.position.set(tmp.x / 36.0f, tmp.y / 36.0f);

		this.type = type;
		this.flipX = flipX;
		this.flipY = flipY;
		setRotation(rotation);
		
		// Must run after type is assigned, since it switches on it.
		chooseRegion();
	}

	private void chooseRegion() {
		// サインテクスチャーリージョンの割り当て
		switch(type)
		{
		// Most types get a square 1.17 size; types 0, 3, 4, 41 and 9 differ.
		case 0:
			region = Assets.INSTANCE.signs.signType0;
			size.set(1.4f, 1.4f);
			break;

		case 1:
			region = Assets.INSTANCE.signs.signType1;
			size.set(1.17f, 1.17f);
			break;
			
		case 130:
			region = Assets.INSTANCE.signs.signType130;
			size.set(1.17f, 1.17f);
			break;
			
		case 11:
			region = Assets.INSTANCE.signs.signType11;
			size.set(1.17f, 1.17f);
			break;
			
		case 12:
			region = Assets.INSTANCE.signs.signType12;
			size.set(1.17f, 1.17f);
			break;
			
		case 13:
			region = Assets.INSTANCE.signs.signType13;
			size.set(1.17f, 1.17f);
			break;
			
		case 2:
			region = Assets.INSTANCE.signs.signType2;
			size.set(1.17f, 1.17f);
			break;
			
		case 3:
			region = Assets.INSTANCE.signs.signType3;
			size.set(1.17f, 1.73f);
			break;
			
		case 4:
			region = Assets.INSTANCE.signs.signType4;
			size.set(1.56f, 1.17f);
			break;
			
		case 41:
			region = Assets.INSTANCE.signs.signType41;
			size.set(1.56f, 1.17f);
			break;
		
		case 5:
			region = Assets.INSTANCE.signs.signType5;
			size.set(1.17f, 1.17f);
			break;

		case 6:
			region = Assets.INSTANCE.signs.signType6;
			size.set(1.17f, 1.17f);
			break;
			
		case 7:
			region = Assets.INSTANCE.signs.signType7;
			size.set(1.17f, 1.17f);
			break;
			
		case 8:
			region = Assets.INSTANCE.signs.signType8;
			size.set(1.17f, 1.17f);
			break;
			
		case 9:
			region = Assets.INSTANCE.signs.signType9;
			size.set(1.63f, 0.56f);
			break;
		
		case 10:
			region = Assets.INSTANCE.signs.signType10;
			size.set(1.17f, 1.17f);
			break;
			
		case 14:
			region = Assets.INSTANCE.signs.signType14;
			size.set(1.17f, 1.17f);
			break;
		
		case 15:
			region = Assets.INSTANCE.signs.signType15;
			size.set(1.17f, 1.17f);
			break;
			
		case 16:
			region = Assets.INSTANCE.signs.signType16;
			size.set(1.17f, 1.17f);
			break;
			
		case 17:
			region = Assets.INSTANCE.signs.signType17;
			size.set(1.17f, 1.17f);
			break;
			
		// An unknown type leaves region null and size at the Actor2 default of 1 by 1.
		default:
			Gdx.app.log(SignActor.class.getName(), "Wrong type of sign region!");
			break;
		}
		
		// Origin at the center makes rotation pivot on the sign's middle: size 1.56 by 1.17 gives
		// origin 0.78, 0.585.
		origin.set(size.x * 0.5f, size.y * 0.5f);
	}

	public void draw(SpriteBatch spriteBatch)
	{
		// A sign of a wrong type has no region and is not drawn.
		if (region == null) return;
		// Position is the lower-left corner of the drawn quad and origin is relative to it; flipX
		// and flipY mirror the region.
		spriteBatch.draw(region.getTexture(), position.x, position.y, origin.x, origin.y,
						size.x, size.y, scale.x, scale.y, rotation, 
						region.getRegionX(), region.getRegionY(), 
						region.getRegionWidth(), region.getRegionHeight(), 
						flipX, flipY);
	}

	public void setRotation(float rotation) {
		// Stores degrees only; nothing else is recomputed.
		this.rotation = rotation;
	}

}
