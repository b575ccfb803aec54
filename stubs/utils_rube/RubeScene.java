/*
 * Replacement for the RUBE scene loader (R.U.B.E., a Box2D editor), outside code that no registry
 * serves; written from the game's callers. load() reads a scene exported by RUBE as JSON and builds
 * its Box2D World for real: gravity; bodies with name, type (0 static, 1 kinematic, 2 dynamic),
 * position, angle, velocities and fixtures (density, friction, restitution, sensor, circle and
 * polygon); revolute and weld joints; and the images to draw on the bodies.
 */
package utils_rube;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class RubeScene {

    /** An image of the scene: its file beside the scene, drawn centred on center of its body. */
    public static class Image {
        public FileHandle file;
        public Body body;
        public final Vector2 center = new Vector2();
        public float angle, height, aspectScale;
    }

    private final World world;
    private final Array<Body> bodies = new Array<Body>();
    private final ObjectMap<String, Array<Body>> named = new ObjectMap<String, Array<Body>>();
    private final Array<Image> images = new Array<Image>();

    private RubeScene(World world) {
        this.world = world;
    }

    public static RubeScene load(FileHandle file) {
        JsonValue json = new JsonReader().parse(file);
        RubeScene scene = new RubeScene(new World(vector(json.get("gravity")), json.getBoolean("allowSleep", true)));
        for (JsonValue b = first(json, "body"); b != null; b = b.next) {
            scene.addBody(b);
        }
        for (JsonValue j = first(json, "joint"); j != null; j = j.next) {
            scene.addJoint(j);
        }
        for (JsonValue i = first(json, "image"); i != null; i = i.next) {
            Image image = new Image();
            image.file = file.parent().child(i.getString("file"));
            int body = i.getInt("body", -1);
            image.body = body < 0 ? null : scene.bodies.get(body);
            image.center.set(vector(i.get("center")));
            image.angle = i.getFloat("angle", 0);
            image.height = i.getFloat("scale", 1);
            image.aspectScale = i.getFloat("aspectScale", 1);
            scene.images.add(image);
        }
        return scene;
    }

    private void addBody(JsonValue json) {
        // Only type, position, angle and the two velocities are read here, so damping,
        // fixedRotation, bullet, gravityScale and mass data that RUBE exports stay at Box2D
        // defaults, while the RUBE loader applies them.
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.values()[json.getInt("type", 0)];
        def.position.set(vector(json.get("position")));
        def.angle = json.getFloat("angle", 0);
        def.linearVelocity.set(vector(json.get("linearVelocity")));
        def.angularVelocity = json.getFloat("angularVelocity", 0);
        Body body = world.createBody(def);
        for (JsonValue f = first(json, "fixture"); f != null; f = f.next) {
            FixtureDef fixture = new FixtureDef();
            fixture.density = f.getFloat("density", 0);
            fixture.friction = f.getFloat("friction", 0);
            fixture.restitution = f.getFloat("restitution", 0);
            fixture.isSensor = f.getBoolean("sensor", false);
            Shape shape = shape(f);
            fixture.shape = shape;
            body.createFixture(fixture);
            shape.dispose();
        }
        bodies.add(body);
        String name = json.getString("name", null);
        if (name != null) {
            if (!named.containsKey(name)) {
                named.put(name, new Array<Body>());
            }
            named.get(name).add(body);
        }
    }

    private static Shape shape(JsonValue fixture) {
        JsonValue circle = fixture.get("circle");
        if (circle != null) {
            CircleShape shape = new CircleShape();
            shape.setPosition(vector(circle.get("center")));
            shape.setRadius(circle.getFloat("radius"));
            return shape;
        }
        JsonValue vertices = fixture.get("polygon").get("vertices");
        float[] x = vertices.get("x").asFloatArray(), y = vertices.get("y").asFloatArray();
        float[] points = new float[x.length * 2];
        for (int i = 0; i < x.length; i++) {
            points[i * 2] = x[i];
            points[i * 2 + 1] = y[i];
        }
        PolygonShape shape = new PolygonShape();
        shape.set(points);
        return shape;
    }

    private void addJoint(JsonValue json) {
        JointDef def;
        String type = json.getString("type");
        if (type.equals("revolute")) {
            RevoluteJointDef revolute = new RevoluteJointDef();
            revolute.localAnchorA.set(vector(json.get("anchorA")));
            revolute.localAnchorB.set(vector(json.get("anchorB")));
            revolute.referenceAngle = json.getFloat("refAngle", 0);
            revolute.enableLimit = json.getBoolean("enableLimit", false);
            revolute.lowerAngle = json.getFloat("lowerLimit", 0);
            revolute.upperAngle = json.getFloat("upperLimit", 0);
            revolute.enableMotor = json.getBoolean("enableMotor", false);
            revolute.motorSpeed = json.getFloat("motorSpeed", 0);
            revolute.maxMotorTorque = json.getFloat("maxMotorTorque", 0);
            def = revolute;
        } else if (type.equals("weld")) {
            WeldJointDef weld = new WeldJointDef();
            weld.localAnchorA.set(vector(json.get("anchorA")));
            weld.localAnchorB.set(vector(json.get("anchorB")));
            weld.referenceAngle = json.getFloat("refAngle", 0);
            def = weld;
        } else {
            // Only revolute and weld joints are built here; other RUBE joint types such as
            // prismatic, distance, wheel, rope, motor and friction throw, whereas the RUBE loader
            // builds them.
            throw new IllegalArgumentException("Unsupported joint type: " + type);
        }
        def.bodyA = bodies.get(json.getInt("bodyA"));
        def.bodyB = bodies.get(json.getInt("bodyB"));
        def.collideConnected = json.getBoolean("collideConnected", false);
        world.createJoint(def);
    }

    /** RUBE writes a zero vector as the number 0. */
    private static Vector2 vector(JsonValue value) {
        if (value == null || value.isNumber()) {
            return new Vector2();
        }
        return new Vector2(value.getFloat("x"), value.getFloat("y"));
    }

    private static JsonValue first(JsonValue json, String name) {
        JsonValue array = json.get(name);
        return array == null ? null : array.child;
    }

    public World getWorld() {
        return world;
    }

    public Array<Body> getBodies() {
        return bodies;
    }

    /** The bodies with that name, or null where none has it. */
    @SuppressWarnings("unchecked")
    public <T> Array<T> getNamed(Class<T> type, String name) {
        // Names are kept only for bodies, so any other type gives null here, while the RUBE
        // loader's scene also looks up named fixtures, joints and images.
        return type == Body.class ? (Array<T>) named.get(name) : null;
    }

    public Array<Image> getImages() {
        return images;
    }
}
