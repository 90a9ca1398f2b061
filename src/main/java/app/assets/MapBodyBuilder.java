/*
 * Turns the objects of one tiled-map layer into static Box2D bodies, dividing map coordinates by a
 * unit scale. The constructor can load named fixture materials from a JSON file. buildBodies then
 * makes a shape for each rectangle, polygon, polyline or circle object and skips textures and
 * other types. Only the check_points layer becomes bodies: sensor fixtures with category bits 606
 * that carry the object's check_point string as user data. Every shape is disposed after use, and
 * each created body is appended to bodies.
 */
package app.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.Map;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.ObjectMap;

public class MapBodyBuilder {

	/**
	 * Grows with each check_points body created; it is never cleared here.
	 */
	public Array<Body> bodies;

	private Logger logger;
	private ObjectMap<String, FixtureDef> materials;
	/**
	 * Map units per world unit; every coordinate and size below is divided by it.
	 */
	private float scale;
	private World world;

	public MapBodyBuilder(World world, float unitScale, FileHandle materialsFile, int logLevel) {

		bodies = new Array<> ();
		materials = new ObjectMap<> ();
		logger = new Logger ("MapBodyManager", logLevel);
		logger.info ("initialising");
		this.world = world;
		scale = unitScale;

		// Without a file, materials stays empty, so buildBodies falls back to a new FixtureDef.
		if (materialsFile != null) loadMaterials (materialsFile);
	}

	/**
	 * The circle's centre becomes the shape offset, since the body itself sits at the origin.
	 */
	private Shape createCircleShape(final CircleMapObject object) {

		Circle circle = object.getCircle ();
		CircleShape shape = new CircleShape ();
		
		shape.setRadius (circle.radius / scale);
		Vector2 position = new Vector2 (circle.x / scale,
										circle.y / scale);
		
		shape.setPosition (position);
		
		return shape;
	}

	/**
	 * Transformed vertices already include the object's position, rotation and scale, so the body
	 * can stay at the origin.
	 */
	private Shape createPolygonShape(final PolygonMapObject object) {

		PolygonShape shape = new PolygonShape ();
		float[]      vertices = object.getPolygon ().getTransformedVertices ();
		
		float[] worldVertices = new float[vertices.length];
		
		for (int i = 0; i < vertices.length; i++) worldVertices[i] = vertices[i] / scale;
		shape.set (worldVertices);
		
		return shape;
	}

	/**
	 * The polyline's flat x,y array is paired into points: n floats give n/2 chain vertices.
	 */
	private Shape createChainShape(final PolylineMapObject object) {

		float[] vertices = object.getPolyline ().getTransformedVertices ();
		
		Vector2[] worldVertices = new Vector2[vertices.length / 2];
		
		for (int i = 0; i < vertices.length / 2; i++) {
		
			Vector2 current = new Vector2 ();
			worldVertices[i] = current;
			
			current.x = vertices[i * 2] / scale;
			current.y = vertices[i * 2 + 1] / scale;
		}
		
		ChainShape shape = new ChainShape ();
		shape.createChain (worldVertices);
		
		return shape;
	}

	/**
	 * With scale 32, a 64 by 32 rectangle at (0, 0) gives half sizes 1 and 0.5, centred at (1,
	 * 0.5) in world units.
	 */
	private Shape createBoxShape(final RectangleMapObject object) {

		Rectangle rectangle = object.getRectangle ();
		PolygonShape shape = new PolygonShape ();
		Vector2 size = new Vector2 ((rectangle.x + rectangle.width * 0.5f) / scale,
									(rectangle.y + rectangle.height * 0.5f) / scale);
		
		shape.setAsBox (rectangle.width * 0.5f / scale,
						rectangle.height * 0.5f / scale,
						size,
			0.0f);
		
		return shape;
	}

	/**
	 * Loads physics fixture definitions from a json file.
	 * Each entry needs a "name" and may set "density", "friction" and "restitution".
	 */
	private void loadMaterials(final FileHandle file) {

		// The default goes in first, so a file entry named "default" replaces it.
		logger.info ("adding default material");
	
		FixtureDef defaultMaterial = new FixtureDef ();
		defaultMaterial.density = 1.0f;
		defaultMaterial.friction = 1.0f;
		defaultMaterial.restitution = 0.0f;
		
		materials.put ("default", defaultMaterial);
		
		logger.info ("loading materials file");
		
		try {
			// The file is read as a JSON array; each child is one material object.
			JsonValue materialArray = new JsonReader ().parse (file);
		
			for (JsonValue material : materialArray.iterator ()) {
		
				if (!material.has ("name")) {
		
					logger.error ("material without name");
		
					continue;
				}
		
				String name = material.getString ("name");
		
				FixtureDef fixture = new FixtureDef ();
		
				// Missing fields take the same values as the built-in default.
				fixture.density = material.getFloat ("density", 1.0f);
				fixture.friction = material.getFloat ("friction", 1.0f);
				fixture.restitution = material.getFloat ("restitution", 0.0f);
		
				logger.info ("adding material " + name);
				materials.put (name, fixture);
			}
		}
		catch (Exception e) {
		
			// A parse failure is only logged; materials read before it stay registered.
			logger.error ("error loading " + file.name () + " " + e.getMessage ());
		}
	}

	/**
	 * Create the bodies from the map.
	 */
	public void buildBodies(final Map map, final String layerName) {

		// A missing layer is logged and no bodies are built.
		MapLayer layer = map.getLayers ().get(layerName);
		
		if (layer == null) {
		
			logger.error ("layer " + layerName + " does not exist");
			
			return;
		}

		layer.getObjects();

		for (MapObject object : layer.getObjects ()) {
			
			// Texture objects are skipped before a shape is made, so nothing is left to dispose.
			if (object instanceof TextureMapObject) {
			
				continue;
			}
			
			Shape shape;
			
			BodyDef def = new BodyDef ();
			// Static and asleep: check points never move, and Box2D skips simulating them.
			def.type = BodyDef.BodyType.StaticBody;
			def.awake = false;

			if (object instanceof RectangleMapObject) {
			
				shape = createBoxShape ((RectangleMapObject) object);
				
			} else if (object instanceof PolygonMapObject) {
			
				shape = createPolygonShape ((PolygonMapObject) object);
			
			} else if (object instanceof PolylineMapObject) {
			
				shape = createChainShape ((PolylineMapObject) object);
			
			} else if (object instanceof CircleMapObject) {
			
				shape = createCircleShape ((CircleMapObject) object);
			} else {
			
				logger.error ("non suported shape " + object);
			
				continue;
			}

			// Shapes for other layers are built and then disposed without creating a body.
			if (layerName.equals("check_points")) {

				MapProperties properties = object.getProperties ();

				// Objects without a material property, or naming one not in materials, use
				// "default"; without a materials file that is a plain FixtureDef.
				String materialName = properties.get ("material", "default", String.class);

				FixtureDef fixtureDef = materials.get (materialName, materials.get ("default", new FixtureDef ()));

				Filter filterOne = new Filter ();

				// category bits of check point sensors
				filterOne.categoryBits = 606;

				// filterOne serves only to carry the bits. The def comes from the materials map,
				// so the category and sensor flag stay on that entry for later objects that use
				// it.
				fixtureDef.filter.categoryBits = filterOne.categoryBits;
				fixtureDef.shape = shape;
				// A sensor reports contacts to the listener but does not push cars.
				fixtureDef.isSensor = true;

				Body body = world.createBody (def);
				body.createFixture (fixtureDef);

				// Bodies without a check_point property keep no user data.
				if (properties.containsKey ("check_point")) {

					String checkPoint = properties.get ("check_point", String.class);

					logger.info (checkPoint);

					body.setUserData (checkPoint);
				}

				body.setAwake(false);
				bodies.add(body);

				// createFixture copies the shape, so it can be disposed below. Clearing the shared
				// def keeps it from pointing at a disposed shape.
				fixtureDef.shape = null;
			}

			// Every object's shape is disposed, built into a body or not.
			shape.dispose ();
		}

		// The count covers every body in the world, not only the ones built here.
		logger.info ("world body count = " + world.getBodyCount ());
	}
}
