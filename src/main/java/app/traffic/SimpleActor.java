/*
 * An Actor2 placed at given world coordinates; its velocity overrides just call the base behavior.
 */
package app.traffic;

public class SimpleActor extends Actor2 {
	
	public SimpleActor(float x, float y)
	{
		super();
		position.set(x, y);
	}
	
	@Override
	protected void updateVelocityX(float deltaTime) {
		super.updateVelocityX(deltaTime);
	}
	
	@Override
	protected void updateVelocityY(float deltaTime) {
		super.updateVelocityY(deltaTime);
	}

}
