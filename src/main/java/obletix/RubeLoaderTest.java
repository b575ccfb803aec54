package obletix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.ObjectMap;

import legacy.Prefs;

import utils_rube.RubeScene;

/**
 * Loads the RUBE scene of the level being played, or of the tutorial step, into a fresh world
 * and hands its bodies to Control. Scenes are assets/levels/camp<C>/level<L>.json and
 * assets/levels/tutorial/step<N>.json.
 */
public class RubeLoaderTest extends AbstractPlay {

  World mWorld;
  private RubeScene scene;
  private final ObjectMap<String, TextureRegion> textures = new ObjectMap<String, TextureRegion>();
  private final Vector2 imagePos = new Vector2();

  public RubeLoaderTest(Control control) {
    super(control);
  }

  @Override
  void init() {
    // Control.restart never destroys the old bodies, so each level gets a new world.
    if (mWorld != null) {
      mWorld.dispose();
    }
    String path = control.tutorial
            ? "assets/levels/tutorial/step" + control.game.tutorial.tutorNo + ".json"
            : "assets/levels/camp" + Prefs.getCamp() + "/level" + Prefs.getLevel() + ".json";
    scene = RubeScene.load(Gdx.files.internal(path));
    mWorld = scene.getWorld();
    control.defBodies(scene);
  }

  @Override
  void update() {
    mWorld.step(1 / 60f, 8, 3);
  }

  /**
   * Draws each image of the scene on its body, in world units with the batch's rubeCam.
   */
  @Override
  void render(SpriteBatch batch) {
    for (RubeScene.Image image : scene.getImages()) {
      TextureRegion region = textures.get(image.file.path());
      if (region == null) {
        region = new TextureRegion(new Texture(image.file));
        textures.put(image.file.path(), region);
      }
      float height = image.height;
      float width = height * image.aspectScale * region.getRegionWidth() / region.getRegionHeight();
      float angle = image.angle;
      imagePos.set(image.center);
      if (image.body != null) {
        imagePos.set(image.body.getWorldPoint(image.center));
        angle += image.body.getAngle();
      }
      batch.draw(region, imagePos.x - width / 2, imagePos.y - height / 2, width / 2, height / 2,
              width, height, 1, 1, angle * MathUtils.radiansToDegrees);
    }
  }

  @Override
  void bounds() {
  }

  @Override
  void dispose() {
    if (mWorld != null) {
      mWorld.dispose();
      mWorld = null;
    }
    for (TextureRegion region : textures.values()) {
      region.getTexture().dispose();
    }
    textures.clear();
  }
}
