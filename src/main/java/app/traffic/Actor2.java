/*
 * Base for moving game objects that either move themselves or follow a Box2D body. Each update
 * advances the animation clock; with no body it applies friction, then acceleration, clamps each
 * axis to maxVelocity and moves position by velocity times delta. With a body it copies the body's
 * position and angle, in degrees, instead. Subclasses may override the per-axis velocity steps.
 */
package app.traffic;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public abstract class Actor2 {
	
	public Vector2 position;
	public Vector2 size;
	public Vector2 origin;
	public Vector2 scale;
	public float rotation;			//degree
	
	public Vector2 velocity;
	public Vector2 maxVelocity;
	public Vector2 friction;
	public Vector2 acceleration;
	
	public Rectangle bounds;
	public Circle boundingCircle;
	
	/**
	 * While set, update ignores velocity, friction and acceleration and mirrors this body.
	 */
	public Body body;
	
	public Animation animation;		
	public float stateTime;
	
	public Actor2()
	{
		position = new Vector2();
		size = new Vector2(1, 1);
		origin = new Vector2();
		scale = new Vector2(1, 1);
		rotation = 0;
		velocity = new Vector2();
		maxVelocity = new Vector2(1, 1);
		friction = new Vector2();
		acceleration = new Vector2();
		bounds = new Rectangle();
		boundingCircle = new Circle();
	}
	
	public void setAnimation(Animation a) {
		animation = a;
		// Restarts the animation clock at zero for the new animation.
		stateTime = 0.0f;
	}
	
	public void update(float deltaTime) {
		stateTime += deltaTime;
		
		// Velocity is updated before position, so this frame's step already uses the new velocity.
		if(body == null)
		{
			// 水平方向の速さ
			updateVelocityX(deltaTime);
			
			// 垂直方向の速さ
			updateVelocityY(deltaTime);
			
			// X方向の現在位置
			position.x += velocity.x * deltaTime;
			
			// Y方向の現在位置
			position.y += velocity.y * deltaTime;
		}
		else
		{
			position.set(body.getPosition());
			rotation = body.getAngle()*MathUtils.radiansToDegrees;
		}
	}
	
	/**
	 * 水平方向の抵抗と加速度を速さに反映し、最大速度で制限する
	 */
	protected void updateVelocityX(float deltaTime)
	{
		// 水平方向の抵抗
		if(velocity.x != 0) {
			// Friction only pulls toward zero and never flips the sign: velocity.x 0.5, friction.x
			// 2, delta 0.5 gives max(0.5 - 1, 0) = 0.
			if(velocity.x > 0) {
				velocity.x = Math.max(velocity.x - friction.x * deltaTime, 0);
			} else {
				velocity.x = Math.min(velocity.x + friction.x * deltaTime, 0);
			}
		}
		
		// 水平方向の速さ
		velocity.x += acceleration.x * deltaTime;
		// Clamping after acceleration bounds both directions: maxVelocity.x 1 turns 1.3 into 1.
		velocity.x = MathUtils.clamp(velocity.x, -maxVelocity.x, maxVelocity.x);
	}
	
	/**
	 * 垂直方向の抵抗と加速度を速さに反映し、最大速度で制限する
	 */
	protected void updateVelocityY(float deltaTime)
	{
		// 垂直方向の抵抗
		if(velocity.y != 0) {
			if(velocity.y > 0) {
				velocity.y = Math.max(velocity.y - friction.y * deltaTime, 0);
			} else {
				velocity.y = Math.min(velocity.y + friction.y * deltaTime, 0);
			}
		}
		// 垂直方向の速さ
		velocity.y += acceleration.y * deltaTime;
		// Same rule as the horizontal axis, applied to y.
		velocity.y = MathUtils.clamp(velocity.y, -maxVelocity.y, maxVelocity.y);
	}

}
