/*
 * Runs one physics puzzle level loaded from a RUBE scene, switching between an edit phase and a
 * simulation phase according to game.play.playIndex. The expected call order is assets(), then
 * init() (which clears the previous level and registers this object as contact and gesture
 * listener), then defBodies(scene), then update() and render() every frame. In the edit phase
 * every body is held static while the Fix, Elect, Move, Rotate and FixUndo helpers work on the
 * selected body (hitbody); entering play restores body types and records each start pose, and
 * leaving play puts every pose back. Blower, bomb, force-centre, gravity-switch and anchor
 * behaviour run only during play, and the contact callbacks decide which collisions are solved and
 * when the level is done. The fields index, subIndex and kinematicIndex are loop counters shared
 * by almost every method, so no method that uses them may be called from inside another's loop.
 */
package obletix;

import base.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.utils.Array;

import legacy.Prefs;

import utils_rube.RubeScene;

/**
 * Acts both as the Box2D contact listener of the level world and as the gesture listener that
 * handles panning, pinch-zoom and rotate-drags on the level camera.
 */
public class Control implements ContactListener, GestureDetector.GestureListener
{

    /**
     * Named "bomb" body of the scene, or null when the level has none.
     */
    Body bomb;
    /**
     * Makes sure defBodies puts the bomb into moveBody only once.
     */
    private boolean bombAdded;
    private Elect elect;
    private FixUndo fixUndo;
    RubeLoaderTest load;
    /**
     * Named "anchor" bodies, or null when the scene has none; revRodAngle and revRodHit are
     * indexed in parallel with this array.
     */
    Body anchor[];
    /**
     * Bodies that were kinematic in the scene. defBodies makes them static and entering play makes
     * them kinematic again.
     */
    Body kinematic[];
    private Fix fix;
    /**
     * Named "blower" body, or null. Its first joint partner is held in blowerBody.
     */
    Body blower;
    TextureAtlas.AtlasRegion screw[]=new TextureAtlas.AtlasRegion[2];
    TextureAtlas.AtlasRegion unscrew, pinHead, select, pinHint;
    public boolean done;
    private float initialScale;
    boolean isRotating;
    private Move move;
    Game game;
    public boolean isFixing;
    boolean isMoving;
    boolean allow;
    public boolean tutorial;
    private Tutor tutor;
    private Rotate rotate;
    private TextureAtlas.AtlasRegion forceCenter[]=new TextureAtlas.AtlasRegion[2];
    /**
     * Named "forceCenter" body, or null. It pulls or pushes free bodies in a 6x6 area around
     * itself.
     */
    Body pullPush;
    /**
     * Bodies the player may move in the edit phase, in this order: "moveBody" entries, wheels,
     * cushions, the bomb, then the force centre.
     */
    Body[] moveBody;
    /**
     * Body currently selected in the edit phase, or null when nothing is selected.
     */
    Body hitbody;
    /**
     * True while the play phase is set up. update() uses its changes to run the play-entry and
     * play-exit code once per switch.
     */
    private boolean once;
    /**
     * Scratch flag in the reset loop; when true, the body keeps its current pose instead of
     * getting its recorded start pose back.
     */
    private boolean dontResetAnchors;
    /**
     * Pose at the start of play for each entry of all: x and y position in x and y, angle in z.
     */
    private Vector3 posAll[];
    /**
     * Initial velocity of each entry of all, taken from the scene: linear x and y in x and y,
     * angular velocity in z. It is restored on entering and on leaving play.
     */
    private Vector3 velAll[];
    /**
     * isPushOn picks push (true) or pull (false) for the force centre; isPushOnce lets a push
     * impulse fire only after at least one body has been pulled.
     */
    private boolean isPushOnce, isPushOn;
    private float dst, invdst;
    private float impulseMag;
    private Array<ParticleEmitter> emitter;
    private ParticleEffect effect;
    /**
     * Clock value at which play began, used to time the blower start-up animation.
     */
    private float startTime;
    private final Animation<TextureRegion> blowerAnim;
    private final Animation<TextureRegion> explodeAnim, bombAnim;
    private boolean isRod;
    /**
     * Body at the other end of the blower's first joint; rendering draws the blower sprite and
     * aims the air particles from its pose.
     */
    private Body blowerBody;
    private float particleAngle;
    /**
     * Per anchor: false keeps the anchor and its first joint partner frozen during play; the bomb
     * or a contact sets it to true to free them.
     */
    boolean[] revRodHit;
    /**
     * True while the bomb is armed. bombAction clears it at the blast, and the explosion animation
     * plays only while it is false.
     */
    private boolean isBlast;
    /**
     * Clock value at the blast, which times the explosion animation.
     */
    private float blastTime;
    private float impulseMagBomb;
    /**
     * Clock value at which the bomb goes off, 3 seconds after play starts.
     */
    private float bombTimer;
    /**
     * True only for camp 4 level 8, where a ball touching the basket from above also wins.
     */
    private boolean isLevel48;
    Body ball[], basket;
    Body[] statics;

    private TextureAtlas.AtlasRegion gravitySwitch[]=new TextureAtlas.AtlasRegion[2];
    private TextureAtlas.AtlasRegion blowerOn[]=new TextureAtlas.AtlasRegion[8];
    private TextureAtlas.AtlasRegion blow[]=new TextureAtlas.AtlasRegion[9];
    /**
     * Edit-phase sub-state: 0 runs joint fixing and selection, 1 runs undo, rotate and move, and 2
     * turns back into 1 on the next frame.
     */
    int state;
    private float angle;
    private Fixture aFixture, bFixture;
    private float radius;
    /**
     * Loop counters shared by all methods. defBodies relies on index starting at zero.
     */
    private int index, subIndex;
    /**
     * Every body of the scene in scene order; posAll and velAll use the same indices.
     */
    Body[] all;
    Body[] dynamic;
    private int dynamicIndex, kinematicIndex;

    /**
     * True when the level shows the gravity tab; init() decides this from camp and level.
     */
    private boolean isGravitySwitch;

    /**
     * Which gravity image to draw: 0 for the normal gravity, 1 after an odd number of flips.
     */
    private int gravityUp;

    private TextureAtlas.AtlasRegion explode[]=new TextureAtlas.AtlasRegion[31];

    /**
     * Rotation that drag gestures build up for the selected body; init() sets it back to 0.
     */
    float angleRot;

    /**
     * Touch point in rubeCam world units. It holds -1000 on each axis when the current frame has
     * no new touch, so no rectangle test can hit.
     */
    final Vector3 rubeTouch;
    /**
     * World camera for the level, 32x20 units centred on (16,10); at zoom 1 it shows x 0..32 and y
     * 0..20.
     */
    OrthographicCamera rubeCam;

    private TextureAtlas.AtlasRegion timeBomb[]=new TextureAtlas.AtlasRegion[3];

    /**
     * Smallest drag delta, after division by 1.1, that counts toward rotation. init() sets it to
     * 1.5.
     */
    private float rotFact;

    private int staticIndex;

    /**
     * selected is the box drawn around hitbody; rotated is a ring 2*zoom wider on each side. A
     * drag that starts inside rotated but outside selected rotates the body.
     */
    final Rectangle rotated, selected;

    private final Animation<TextureRegion> blowerOnAnim;

    private float[] revRodAngle;

    /**
     * Result of the current blower ray query: the first matching dynamic body, or null.
     */
    private Body queryBody;

    /**
     * Creates the helper objects, each bound to this Control, and the reusable vectors and
     * rectangles. The rectangles and rubeTouch start far off-screen so that nothing counts as hit
     * before real positions are set.
     */
    public Control(Game game)
    {
        this.game=game;
        fix=new Fix(this);
        move=new Move(this);
        tutor=new Tutor(this);
        elect=new Elect(this);
        rotate=new Rotate(this);
        fixUndo= new FixUndo(this);
        load=new RubeLoaderTest(this);
        // The blower casts 5 rays of length 5 and applies impulses scaled by power 1.
        numRays=5;
        blowPower=1;
        blowRadius=5;
        rayDir=new Vector2();
        rayEnd=new Vector2();
        center=new Vector2();
        dir=new Vector2();
        impulseMagBlower=new Vector2();

        // 8 frames at 0.1 s give a 0.8 s start-up animation before the looping blower animation
        // takes over.
        blowerOnAnim =new Animation<TextureRegion>(0.1f,blowerOn);
        blowerOnAnim.setPlayMode(PlayMode.LOOP);
        // 31 frames at 0.035 s give an explosion of about 1.085 s; render shows it only inside
        // that window.
        explodeAnim =new Animation<TextureRegion>(0.035f,explode);
        explodeAnim.setPlayMode(PlayMode.LOOP);
        // 3 frames at 1 s each. Keyed by remaining fuse time, they count down over the 3 s fuse.
        bombAnim=new Animation<TextureRegion>(1f,timeBomb);
        bombAnim.setPlayMode(PlayMode.LOOP);
        selected=new Rectangle(-100,-100,3,3);
        rotated=new Rectangle(-100,-100,6,6);
        rubeTouch=new Vector3(-100,-100,-100);
        rubeCam=new OrthographicCamera(32,20);
        blowerAnim=new Animation<TextureRegion>(0.03f,blow);
        blowerAnim.setPlayMode(PlayMode.LOOP);
        rubeCam.position.set(16,10,0);
        pullPushArea=new Rectangle();
        pullPushTab=new Rectangle();
        gravityTab=new Rectangle();
        bombArea = new Rectangle();
        blastPos=new Vector2();
    }

    /**
     * Looks up every texture region by name in game.atlas. It must run before render, because the
     * region arrays stay null until it does. Frames are numbered from 1 in the atlas names, so
     * loop slot i loads frame i+1.
     */
    public void assets()
    {
        select=image("selectRotate");
        screw[0]=image("screw (1)");
        screw[1]=image("screw (2)");
        pinHead =image("pinHead");
        unscrew=image("unscrew");
        pinHint=image("pinHint");
        forceCenter[0]=image("pull");
        forceCenter[1]=image("push");
        gravitySwitch[0]=image("gravityDown");
        gravitySwitch[1]=image("gravityUp");
        for(index=0; index<blowerOn.length; index++)
        {
            blowerOn[index]=image("blowerOn ("+String.valueOf(index+1)+")");
        }
        for(index=0; index<blow.length; index++)
        {
            blow[index]=image("blower ("+String.valueOf(index+1)+")");
        }
        for(index=0; index<explode.length; index++)
        {
            explode[index]=image("explosion ("+String.valueOf(index+1)+")");
        }
        for(index=0; index<timeBomb.length; index++)
        {
            timeBomb[index]=image("bomb"+String.valueOf(index+1)+"");
        }
        // The tutorial overlay loads its own regions only when tutorial mode is on.
        if(tutorial)
        {
            tutor.assets();
        }
    }

    protected TextureAtlas.AtlasRegion image(String name)
    {
        return game.atlas.findRegion(name);
    }

    public void init()
    {
        // Frees the particle effect of the previous level's blower before the level data is
        // cleared.
        if(effect!=null)
        {
            effect.dispose();
        }
        // restart() clears body references and zeroes the shared counters before the helpers
        // reinitialise.
        restart();
        state=0;
        fix.init();
        load.init();
        move.init();
        once=false;
        rotate.init();
        fixUndo.init();
        rotFact=1.5f;
        if(tutorial)
        {
            tutor.init();
        }
        selected.setPosition(-100,-100);
        // Uses whatever world load.mWorld holds after load.init(), so this line must stay after
        // that call.
        load.mWorld.setContactListener(this);
        Gdx.input.setInputProcessor(new GestureDetector(this));
        rubeCam.position.set(16,10,0);
        rubeCam.zoom=1;
        angleRot=0;
        // Places the gravity tab 2.5 wide and 5 tall near the right edge of the screen camera,
        // centred vertically.
        gravityTab.set(game.camera.viewportWidth-3,game.camera.viewportHeight/2-2.5f,2.5f,5);
        gravityUp=0;
        // The gravity switch appears outside the tutorial for camp 4 levels 6 and up and for camp
        // 5 levels 3 to 5.
        if(!tutorial && ((Prefs.getCamp()==4 && Prefs.getLevel()>=6) || (Prefs.getCamp()==5 && Prefs.getLevel()>2 && Prefs.getLevel()<6)))
        {
            isGravitySwitch=true;
        }
        else
        {
            isGravitySwitch=false;
        }
        isLevel48= Prefs.getCamp()==4 && Prefs.getLevel()==8;
    }

    /**
     * Sorts the scene bodies by type into dynamic, statics and kinematic, stores each initial
     * velocity, and then makes every body static for the edit phase. It also finds the named
     * bodies (ball, basket, bomb, forceCenter, anchor, wheel, cusion, blower) and builds moveBody.
     * At least one "ball" and one "basket" body must exist, because both lookups are used without
     * a null check.
     */
    public void defBodies(RubeScene scene)
    {
        // First pass only counts bodies of each type so the arrays can be sized exactly.
        while(scene.getBodies().size!=index)
        {
            if(scene.getBodies().get(index).getType()== BodyType.DynamicBody)
            {
                dynamicIndex++;
            }
            else if(scene.getBodies().get(index).getType()==BodyType.StaticBody)
            {
                staticIndex++;
            }
            else if(scene.getBodies().get(index).getType()==BodyType.KinematicBody)
            {
                kinematicIndex++;
            }
            index++;
        }
        all=new Body[scene.getBodies().size];
        statics=new Body[staticIndex];
        dynamic=new Body[dynamicIndex];
        kinematic=new Body[kinematicIndex];
        posAll=new Vector3[all.length];
        velAll=new Vector3[all.length];
        index=0;
        while(posAll.length>index)
        {
            posAll[index]=new Vector3();
            velAll[index]=new Vector3();
            index++;
        }
        index=0;
        dynamicIndex=0;
        kinematicIndex=0;
        staticIndex=0;
        // Second pass fills the arrays. A body is made static only after its velocity is saved,
        // because a static body loses its velocity.
        while(scene.getBodies().size!=index)
        {
            if(scene.getBodies().get(index).getType()==BodyType.DynamicBody)
            {
                dynamic[dynamicIndex]=scene.getBodies().get(index);
                dynamicIndex++;
            }
            else if(scene.getBodies().get(index).getType()==BodyType.StaticBody)
            {
                statics[staticIndex]=scene.getBodies().get(index);
                staticIndex++;
            }
            else if(scene.getBodies().get(index).getType()==BodyType.KinematicBody)
            {
                kinematic[kinematicIndex]=scene.getBodies().get(index);
                kinematicIndex++;
            }
            all[index]=scene.getBodies().get(index);
            velAll[index].set(all[index].getLinearVelocity().x,all[index].getLinearVelocity().y,all[index].getAngularVelocity());
            all[index].setType(BodyType.StaticBody);
            index++;
        }
        // Example: 2 "moveBody" entries, 1 wheel, no cushion, a bomb and a force centre give
        // moveCount 5, filled below as indices 0-1 moveBody, 2 wheel, 3 bomb, 4 force centre.
        moveCount=scene.getNamed(Body.class,"moveBody")!=null?scene.getNamed(Body.class,"moveBody").size:0;
        ball=new Body[scene.getNamed(Body.class,"ball").size];
        index=0;
        while(ball.length>index)
        {
            ball[index]=scene.getNamed(Body.class,"ball").get(index);
            index++;
        }
        // All balls are assumed to share the first ball's first fixture radius; bodyOverBall uses
        // it.
        radius=ball[0].getFixtureList().get(0).getShape().getRadius();
        basket=scene.getNamed(Body.class,"basket").get(0);
        bomb=scene.getNamed(Body.class,"bomb")!=null?scene.getNamed(Body.class,"bomb").get(0):null;
        if(scene.getNamed(Body.class,"forceCenter")!=null)
        {
            pullPush=scene.getNamed(Body.class,"forceCenter").get(0);
        }
        else
        {
            pullPush=null;
        }
        moveCount=scene.getNamed(Body.class,"wheel")!=null?moveCount+scene.getNamed(Body.class,"wheel").size:moveCount;
        moveCount=scene.getNamed(Body.class,"cusion")!=null?moveCount+scene.getNamed(Body.class,"cusion").size:moveCount;
        moveCount=bomb!=null?moveCount+1:moveCount;
        moveCount=pullPush!=null?moveCount+1:moveCount;
        moveBody= new Body[moveCount];
        index=0;
        subIndex=0;
        kinematicIndex=0;
        bombAdded=false;
        while(moveBody.length!=index)
        {
            // The "moveBody" bodies come first, so index itself can be their position. Wheels and
            // cushions use subIndex and kinematicIndex as their own counters.
            if(scene.getNamed(Body.class,"moveBody")!=null && index<scene.getNamed(Body.class,"moveBody").size)
            {
                moveBody[index]=scene.getNamed(Body.class,"moveBody").get(index);
            }
            else if(scene.getNamed(Body.class,"wheel")!=null && subIndex<scene.getNamed(Body.class,"wheel").size)
            {
                moveBody[index]=scene.getNamed(Body.class,"wheel").get(subIndex);
                subIndex++;
            }
            else if(scene.getNamed(Body.class,"cusion")!=null && kinematicIndex<scene.getNamed(Body.class,"cusion").size)
            {
                moveBody[index]=scene.getNamed(Body.class,"cusion").get(kinematicIndex);
                kinematicIndex++;
            }
            else if(scene.getNamed(Body.class,"bomb")!=null && !bombAdded)
            {
                moveBody[index]=scene.getNamed(Body.class,"bomb").get(0);
                bombAdded =true;
            }
            else if(pullPush!=null)
            {
                moveBody[index]=pullPush;
            }
            index++;
        }
        if(scene.getNamed(Body.class,"anchor")!=null)
        {
            anchor=new Body[scene.getNamed(Body.class,"anchor").size];
            revRodAngle  =new float[anchor.length];
            revRodHit=new boolean[anchor.length];
            index=0;
            while(anchor.length!=index)
            {
                anchor[index]=scene.getNamed(Body.class,"anchor").get(index);
                // Stores each anchor's starting angle next to it.
                revRodAngle[index] =anchor[index].getAngle();
                revRodHit[index]=false;
                index++;
            }
        }
        else
        {
            revRodHit=null;
            anchor=null;
            revRodAngle=null;
        }
        if(scene.getNamed(Body.class,"wheel")!=null)
        {
            index=0;
            while(index<scene.getNamed(Body.class,"wheel").size)
            {
                // Restitution above 1 makes wheels (1.2) and cushions (1.1) send a body back
                // faster than it came.
                scene.getNamed(Body.class,"wheel").get(index).getFixtureList().get(0).setRestitution(1.2f);
                index++;
            }
        }
        if(scene.getNamed(Body.class,"cusion")!=null)
        {
            index=0;
            while(index<scene.getNamed(Body.class,"cusion").size)
            {
                scene.getNamed(Body.class,"cusion").get(index).getFixtureList().get(0).setRestitution(1.1f);
                index++;
            }
        }
        if(scene.getNamed(Body.class,"blower")!=null)
        {
            blower=scene.getNamed(Body.class,"blower").get(0);
            // The blower is dynamic even in the edit phase.
            blower.setType(BodyType.DynamicBody);
            blowerBody=blower.getJointList().get(0).other;
            initAirEffect();
        }
        else
        {
            blower=null;
        }
    }

    /**
     * Loads the blower particle effect and keeps only its first emitter. Each setHigh or setLow
     * call sets both ends of that range to 20% of the original maximum, so particles are smaller
     * in y and slower than in the effect file.
     */
    private void initAirEffect()
    {
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("assets/particle editor/blower.p"),Gdx.files.internal("assets/particle editor"));
        emitter=new Array<ParticleEmitter>(effect.getEmitters());
        effect.getEmitters().clear();
        effect.getEmitters().add(emitter.get(0));
        float value=effect.getEmitters().get(0).getYScale().getHighMax();
        effect.getEmitters().get(0).getYScale().setHigh(value*0.2f);
        value=effect.getEmitters().get(0).getYScale().getLowMax();
        effect.getEmitters().get(0).getYScale().setLow(value*0.2f);
        value=effect.getEmitters().get(0).getVelocity().getHighMax();
        effect.getEmitters().get(0).getVelocity().setHigh(value*0.2f);
        value=effect.getEmitters().get(0).getVelocity().getLowMax();
        effect.getEmitters().get(0).getVelocity().setLow(value*0.2f);
    }

    /**
     * Runs once per frame. With playIndex 0 it resets the level on return from play and then runs
     * the edit-phase state machine; otherwise it sets up play on its first frame and then applies
     * gravity flips, anchor freezing, blower, bomb and force-centre effects. In both phases it
     * then handles the force-centre toggle, the tutorial and load.update().
     */
    public void update()
    {

        if(game.play.playIndex==0)
        {
            // First edit frame after play: put the world back to its start state.
            if(once)
            {
                if(blower!=null)
                {
                    effect.reset();
                }
                if(isGravitySwitch)
                {
                    gravityUp=0;
                    // Gravity is set back to (0,-10) as well as the tab image.
                    load.mWorld.setGravity(new Vector2(0,-10));
                }
                once=false;
                for(index=0; index<all.length; index++)
                {
                    dontResetAnchors=false;
                    all[index].setType(BodyType.StaticBody);
                    // The force centre sets gravity scale 0 on pulled bodies, so it is restored
                    // here.
                    if(all[index].getGravityScale()==0)
                    {
                        all[index].setGravityScale(1);
                    }
                    if(anchor!=null)
                    {
                        subIndex=0;
                        // Anchors, and the blower below, keep their current pose; every other body
                        // goes back to the pose recorded when play began.
                        while(subIndex<anchor.length)
                        {
                            if(anchor[subIndex]==all[index])
                            {
                                dontResetAnchors=true;
                                break;
                            }
                            else
                            {
                                dontResetAnchors=false;
                            }
                            subIndex++;
                        }
                    }
                    if(!dontResetAnchors)
                    {
                        if(blower!=null)
                        {
                            dontResetAnchors = blower == all[index];
                        }
                    }
                    if(!dontResetAnchors)
                    {
                        all[index].setTransform(posAll[index].x,posAll[index].y,posAll[index].z);
                    }
                    // Velocities are restored even on static bodies, so they are in place when
                    // play starts again.
                    all[index].setLinearVelocity(velAll[index].x,velAll[index].y);
                    all[index].setAngularVelocity(velAll[index].z);
                }
                if(anchor!=null)
                {
                    index=0;
                    while(index<anchor.length)
                    {
                        revRodHit[index]=false;
                        index++;
                    }
                }



                isPushOnce=false;
                // Re-arms the bomb for the next run.
                isBlast=true;
            }
            // Grows the rotation ring around the selection box by 2*zoom on each side, so its
            // width on screen stays about the same at any zoom.
            rotated.set(selected.x-rubeCam.zoom*2,selected.y-rubeCam.zoom*2,selected.width+rubeCam.zoom*4,selected.height+rubeCam.zoom*4);
            touch();
            rubeTouch();
            switch(state)
            {
                case 0:
                    fix.update();
                    if(!isFixing)
                    {
                        elect.update();
                    }
                    // Tapping the unscrew tab with nothing selected only shows a toast.
                    if(hitbody==null && has(fixUndo.unscrewTab))
                    {
                        game.mech.toast("Select the body first to remove its joints");
                    }
                    else if(allow && hitbody!=null)
                    {
                        move.update();
                    }
                    break;
                case 1:
                    fixUndo.update();
                    if(allow)
                    {
                        rotate.update();
                        // rotate.update may switch state to 2; moving is skipped in that case.
                        if(state!=2)
                        {
                            move.update();
                        }
                        // With no selection yet, a selection made in this frame can be moved in
                        // the same frame.
                        if(hitbody==null)
                        {
                            elect.update();
                            if(allow)
                            {
                                if(hitbody!=null)
                                {
                                    move.update();
                                }
                            }
                        }
                        // Moving and rotating end as soon as no finger is down.
                        if(!Gdx.input.justTouched() && !Gdx.input.isTouched())
                        {
                            isMoving=false;
                            isRotating=false;
                        }
                        if(hitbody!=null)
                        {
                            bodyOverBall();
                        }
                        fix.update();
                    }
                    break;
                case 2:
                    state=1;
                    break;
            }
        }

        else
        {
            // First frame of play: restore the real body types and record start poses.
            if(!once)
            {
                rubeCam.zoom=1;
                rubeCam.position.set(16,10,0);
                once=true;
                // Moves the selection box far off-screen so it cannot be hit during play.
                selected.setPosition(-1000,-1000);
                for(index=0; index<dynamic.length; index++)
                {
                    dynamic[index].setType(BodyType.DynamicBody);
                }
                for(index=0; index<kinematic.length; index++)
                {
                    kinematic[index].setType(BodyType.KinematicBody);
                }
                for(index=0; index<all.length; index++)
                {
                    posAll[index].set(all[index].getPosition().x,all[index].getPosition().y,all[index].getAngle());
                    // Any body jointed directly to a static body becomes kinematic, so only its
                    // set velocity moves it.
                    for(subIndex=0; subIndex<all[index].getJointList().size; subIndex++)
                    {
                        if(all[index].getJointList().get(subIndex).other.getType()== BodyType.StaticBody)
                        {
                            all[index].setType(BodyType.KinematicBody);
                            break;
                        }
                    }
                    all[index].setAngularVelocity(velAll[index].z);
                    all[index].setLinearVelocity(velAll[index].x,velAll[index].y);
                    // A dynamic body that is jointed to a body with a static joint partner also
                    // becomes kinematic. Each break leaves only the innermost loop.
                    if(all[index].getType()==BodyType.DynamicBody)
                    {
                        for(subIndex=0; subIndex<all[index].getJointList().size; subIndex++)
                        {
                            for(kinematicIndex=0; kinematicIndex<all[index].getJointList().get(subIndex).other.getJointList().size; kinematicIndex++)
                            {
                                if(all[index].getJointList().get(subIndex).other.getJointList().get(kinematicIndex).other.getType()==BodyType.StaticBody)
                                {
                                    all[index].setType(BodyType.KinematicBody);
                                    break;
                                }
                            }
                        }
                    }
                }
                if(blower!=null)
                {
                    blower.setType(BodyType.DynamicBody);
                    startTime=game.deltaTime;
                }
                hitbody = null;
                state =0;
                if(bomb!=null)
                {
                    bombArea.set(bomb.getPosition().x-5,bomb.getPosition().y-5,10,10);
                    // The fuse runs 3 seconds on the game.deltaTime clock. bombArea is the 10x10
                    // square around the bomb's start position that the blast reaches.
                    bombTimer=game.deltaTime+3f;
                    isBlast=true;
                }
            }
            touch();

            if(isGravitySwitch)
            {
                if(has(gravityTab))
                {
                    // Each tap on the tab reverses vertical gravity and toggles gravityUp between
                    // 0 and 1.
                    load.mWorld.setGravity(new Vector2(0,-load.mWorld.getGravity().y));
                    gravityUp=(gravityUp+1)%2;
                }
            }

            if(anchor!=null)
            {
                for(index=0; index<anchor.length; index++)
                {
                    // Until something hits it, an anchor and its first joint partner have every
                    // velocity zeroed each frame, which holds them in place.
                    if(!revRodHit[index])
                    {
                        anchor[index].setAngularVelocity(0);
                        anchor[index].setLinearVelocity(0,0);
                        anchor[index].getJointList().get(0).other.setAngularVelocity(0);
                        anchor[index].getJointList().get(0).other.setLinearVelocity(0,0);
                    }
                }

            }
            if(blower!=null)
            {
                blowerAction();
            }
            if(bomb!=null && isBlast)
            {
                bombAction();
            }
            if(pullPush!=null)
            {
                forceCenterAction();
            }
        }
        // Runs in both phases. The tap test uses the tab position from the previous frame, because
        // the tab is moved to follow the force centre only after the test.
        if(pullPush!=null)
        {
            rubeTouch();
            if(pullPushTab.contains(rubeTouch.x,rubeTouch.y))
            {
                isPushOn=!isPushOn;
            }
            pullPushTab.set(pullPush.getPosition().x-1,pullPush.getPosition().y-1,2,2);
            pullPushArea.set(pullPush.getPosition().x-3,pullPush.getPosition().y-3,6,6);
        }
        if(tutorial)
        {
            tutor.update();
        }

        load.update();

    }

    /**
     * Force centre. In pull mode each jointless dynamic body in the 6x6 area loses gravity and
     * gets a velocity of 10 times its offset toward the centre until it is within its radius + 1;
     * e.g. a body 2 units right of the centre gets velocity (-20,0). In push mode, after something
     * has been pulled, every such body in the area gets one impulse in the same frame, and then
     * isPushOnce is cleared.
     */
    private void forceCenterAction()
    {
        if(isPushOnce && isPushOn)
        {
            for(index=0; index<dynamic.length; index++)
            {
                if(pullPushArea.contains(dynamic[index].getPosition()) && dynamic[index].getJointList().size==0)
                {
                    dst=dynamic[index].getPosition().dst(pullPush.getPosition());
                    if(dst!=0)
                    {
                        isPushOnce=false;
                        invdst=1/dst;
                        // impulseMag is 20/dst², and the offset has length dst, so the impulse
                        // magnitude is 20/dst; a body 2 units away gets an impulse of 10.
                        impulseMag=(invdst*10)*invdst*2;
                        if(dynamic[index].getGravityScale()==0)
                        {
                            dynamic[index].setGravityScale(1);
                        }
                        dynamic[index].applyLinearImpulse((dynamic[index].getPosition().x-pullPush.getPosition().x)*impulseMag,(dynamic[index].getPosition().y-pullPush.getPosition().y)*impulseMag,0,0,true);
                        // Spin is cleared so the push moves the body in a straight line.
                        dynamic[index].setAngularVelocity(0);
                    }
                }
            }
        }
        if(!isPushOn)
        {
            for(index=0; index<dynamic.length; index++)
            {
                if(pullPushArea.contains(dynamic[index].getPosition()) && dynamic[index].getJointList().size==0)
                {

                    isPushOnce=true;
                    dst=dynamic[index].getPosition().dst(pullPush.getPosition());
                    if(dynamic[index].getGravityScale()==1)
                    {
                        dynamic[index].setGravityScale(0);
                    }
                    // Inside radius + 1 the body is stopped rather than pushed past the centre.
                    if(dst>=dynamic[index].getFixtureList().get(0).getShape().getRadius()+1)
                    {
                        dynamic[index].setLinearVelocity((pullPush.getPosition().x-dynamic[index].getPosition().x)*10,(pullPush.getPosition().y-dynamic[index].getPosition().y)*10);
                        dynamic[index].setAngularVelocity(0);
                    }
                    else
                    {
                        dynamic[index].setLinearVelocity(0,0);
                        dynamic[index].setAngularVelocity(0);
                    }
                }
            }
        }

    }

    /**
     * Sets off the bomb once the fuse has run out. Each body in the blast square that is still
     * dynamic gets an impulse away from the bomb of k/dst (k is 20 when Prefs reports level 7,
     * otherwise 200); e.g. with k 200 a body 4 units away gets 50. The bomb is then moved to
     * (-100,0), out of view, and the blast is recorded for the explosion animation.
     */
    private void bombAction()
    {
        if(bombTimer-game.deltaTime<=0)
        {
            for(index=0; index<dynamic.length; index++)
            {
                if(dynamic[index].getType()== BodyType.DynamicBody)
                {
                    if(bombArea.contains(dynamic[index].getPosition()))
                    {
                        isRod=false;
                        if(anchor!=null)
                        {
                            subIndex=0;
                            while(subIndex<anchor.length)
                            {
                                // A body whose first joint goes to an anchor frees that anchor,
                                // and it keeps its spin so it can turn about the anchor.
                                if(dynamic[index].getJointList().size>0 && anchor[subIndex]==dynamic[index].getJointList().get(0).other)
                                {
                                    revRodHit[subIndex]=true;
                                    isRod=true;
                                    break;
                                }
                                subIndex++;
                            }
                        }
                        dir.set(dynamic[index].getPosition().x-bomb.getPosition().x,dynamic[index].getPosition().y-bomb.getPosition().y);
                        dst=dynamic[index].getPosition().dst(bomb.getPosition());
                        // A body exactly on the bomb centre has no direction, so it is skipped to
                        // avoid dividing by zero.
                        if(dst!=0)
                        {
                            invdst=1/dst;
                            impulseMagBomb=invdst*invdst*(Prefs.getLevel()==7?20:200);
                            dynamic[index].applyLinearImpulse(dir.x*impulseMagBomb,dir.y*impulseMagBomb,0,0,true);
                            if(!isRod)
                            {
                                dynamic[index].setAngularVelocity(0);
                            }
                        }
                    }
                }
            }
            blastPos.set(bomb.getPosition());
            bomb.setTransform(-100,0,0);
            blastTime=game.deltaTime;
            isBlast=false;
        }

    }

    /**
     * Casts 5 rays of length 5 from the blower, at the blower angle plus (2.5 + i/5)*60 degrees,
     * which fans from 150 to 198 degrees in 12-degree steps. Each ray queries the box bounded by
     * its two ends. When a dynamic body other than the blower parts is found, applyBlow pushes it,
     * so a body in several boxes is pushed several times per frame.
     */
    private void blowerAction()
    {
        center.set(blower.getPosition());
        for(index=0; index<numRays; index++)
        {
            angle=blower.getAngle()+(2.5f+(float)index/numRays)*60*MathUtils.degreesToRadians;
            rayDir.set(blowRadius*MathUtils.cos(angle),blowRadius*MathUtils.sin(angle));
            rayEnd.set(center.x+rayDir.x,center.y+rayDir.y);
            queryBody=null;
            load.mWorld.QueryAABB(callback,center.x>rayEnd.x?rayEnd.x:center.x,center.y>rayEnd.y?rayEnd.y:center.y,center.x<rayEnd.x?rayEnd.x:center.x,center.y<rayEnd.y?rayEnd.y:center.y);
            if(queryBody!=null)
            {
                applyBlow();
            }
        }
    }

    private final Rectangle pullPushArea;

    private final Rectangle pullPushTab;

    private final Rectangle gravityTab;

    /**
     * dir is not normalised, so the impulse blowPower*dir/dst² has magnitude blowPower/dst; with
     * power 1, a body 2 units from the blower gets 0.5, applied at its centre of mass so it does
     * not spin.
     */
    private void applyBlow()
    {
        dir.set(queryBody.getPosition().x-center.x,queryBody.getPosition().y-center.y);
        float dst=queryBody.getPosition().dst(center);
        if(dst==0)
        {
            return;
        }
        float invdst=1/dst;
        impulseMagBlower.set(blowPower*invdst*invdst*dir.x,blowPower*invdst*invdst*dir.y);
        queryBody.applyLinearImpulse(impulseMagBlower,queryBody.getWorldCenter(),true);
    }

    private final Vector2 dir;

    /**
     * Stores this frame's new touch in rubeCam world units, or the -1000 marker when there is
     * none.
     */
    private void rubeTouch()
    {
        rubeTouch.set(-1000,-1000,-1000);
        if(Gdx.input.justTouched())
        {
            rubeCam.unproject(rubeTouch.set(Gdx.input.getX(),Gdx.input.getY(),0));
        }
    }

    /**
     * Same as rubeTouch but for the screen camera, writing game.touch for the HUD tabs that has()
     * tests.
     */
    protected void touch()
    {
        game.touch.set(-1000,-1000,-1000);
        if(Gdx.input.justTouched())
        {
            game.camera.unproject(game.touch.set(Gdx.input.getX(),Gdx.input.getY(),0));
        }
    }

    /**
     * Pushes the selected body off any ball it covers. For each fixture and ball, it tests the
     * ball's bottom, top, right and left edge points in turn, and on the first hit shifts the body
     * one ball diameter (2*radius) that way. The break leaves only the ball loop, so each fixture
     * can shift the body once. The selection box is then centred on the body's new position.
     */
    private void bodyOverBall()
    {
        for(index=0; index<hitbody.getFixtureList().size; index++)
        {
            for(subIndex=0; subIndex<ball.length; subIndex++)
            {
                if(hitbody.getFixtureList().get(index).testPoint(ball[subIndex].getPosition().x,ball[subIndex].getPosition().y-radius))
                {
                    hitbody.setTransform(hitbody.getPosition().x,hitbody.getPosition().y-(radius*2),hitbody.getAngle());
                    break;
                }
                if(hitbody.getFixtureList().get(index).testPoint(ball[subIndex].getPosition().x,ball[subIndex].getPosition().y+radius))
                {
                    hitbody.setTransform(hitbody.getPosition().x,hitbody.getPosition().y+(radius*2),hitbody.getAngle());
                    break;
                }
                if(hitbody.getFixtureList().get(index).testPoint(ball[subIndex].getPosition().x+radius,ball[subIndex].getPosition().y))
                {
                    hitbody.setTransform(hitbody.getPosition().x+(radius*2),hitbody.getPosition().y,hitbody.getAngle());
                    break;
                }
                if(hitbody.getFixtureList().get(index).testPoint(ball[subIndex].getPosition().x-radius,ball[subIndex].getPosition().y))
                {
                    hitbody.setTransform(hitbody.getPosition().x-(radius*2),hitbody.getPosition().y,hitbody.getAngle());
                    break;
                }
            }
        }
        selected.setPosition(hitbody.getPosition().x-selected.width/2,hitbody.getPosition().y-selected.height/2);
    }

    /**
     * Draws the world through rubeCam first, then switches to the screen camera for the gravity
     * tab, the fix and undo HUD and the tutorial. The blower, bomb and force-centre sprites are
     * drawn in world units.
     */
    public void render(SpriteBatch batch)
    {
        rubeCam.update();
        batch.setProjectionMatrix(rubeCam.combined);
        load.render(batch);
        if(blower!=null && game.play.playIndex==1)
        {
            for(int i=0; i<effect.getEmitters().size; i++)
            {
                // Each frame the air particles get a random angle between 150 and 200 degrees past
                // the blower body angle, which matches the ray fan.
                particleAngle=MathUtils.random(150+(blowerBody.getAngle()*MathUtils.radiansToDegrees),200+(blowerBody.getAngle()*MathUtils.radiansToDegrees));
                effect.getEmitters().get(i).getAngle().setHigh( particleAngle);
                effect.getEmitters().get(i).getAngle().setLow(particleAngle);
            }
            effect.setPosition(blower.getPosition().x,blower.getPosition().y);
            effect.draw(batch, Gdx.graphics.getDeltaTime());
            // For the first 0.8 s of play the start-up frames are shown, keyed by time since
            // startTime; after that the looping blower animation plays. Both sprites are 7x7 units
            // rotated about their centre.
            if(blowerOnAnim.getAnimationDuration()+startTime<game.deltaTime)
            {
                batch.draw(blowerAnim.getKeyFrame(game.deltaTime), blowerBody.getPosition().x-3.5f, blowerBody.getPosition().y-3.5f,3.5f,3.5f,7,7,1,1, blowerBody.getAngle()*MathUtils.radiansToDegrees);
            }
            else
            {
                batch.draw(blowerOnAnim.getKeyFrame(game.deltaTime-startTime), blowerBody.getPosition().x-3.5f, blowerBody.getPosition().y-3.5f,3.5f,3.5f,7,7,1,1, blowerBody.getAngle()*MathUtils.radiansToDegrees);
            }
        }
        if(bomb!=null)
        {
            if(isBlast && game.play.playIndex==1)
            {
                // The fuse frame is keyed by remaining time: with 2.5 s left it shows frame 2,
                // with 0.5 s left frame 0.
                batch.draw(bombAnim.getKeyFrame(bombTimer-game.deltaTime), bomb.getPosition().x-1.2f, bomb.getPosition().y-0.55f,2.3f,1);
            }
            // The explosion shows only during its animation time after the blast.
            if(game.deltaTime-blastTime<explodeAnim.getAnimationDuration() && !isBlast)
            {
                batch.draw(explodeAnim.getKeyFrame(game.deltaTime-blastTime), blastPos.x-2.5f, blastPos.y-2.5f,5,5);
            }
        }
        if(pullPush!=null)
        {
            batch.draw(forceCenter[isPushOn?1:0],pullPushArea.x,pullPushArea.y,pullPushArea.width,pullPushArea.height);
        }
        elect.render(batch);
        batch.setProjectionMatrix(game.camera.combined);
        if(isGravitySwitch)
        {
            batch.draw(gravitySwitch[gravityUp],gravityTab.x,gravityTab.y,gravityTab.width,gravityTab.height);
        }
        fix.render(batch);
        fixUndo.render(batch);
        if(tutorial)
        {
            tutor.render(batch);
        }
    }

    private final Vector2 impulseMagBlower;
    private int numRays;
    private int blowPower;
    private int blowRadius;
    private int moveCount;


    /**
     * Forwards the bounds update to the loader and to the helpers that keep their own rectangles.
     */
    public void bounds()
    {
        load.bounds();
        fix.bounds();
        fixUndo.bounds();
        rotate.bounds();
    }

    public void dispose()
    {
        restart();
        load.dispose();
        if(effect!=null)
        {
            effect.dispose();
        }
    }

    private final Rectangle bombArea;

    /**
     * Drops references to the previous level's bodies and zeroes index, dynamicIndex and
     * kinematicIndex so that defBodies can count again.
     */
    public void restart()
    {
        index=0;
        dynamicIndex=0;
        kinematicIndex=0;
        kinematic =null;
        dynamic=null;
        all=null;
        ball=null;
        basket=null;
        hitbody=null;
        moveBody=null;
        blower=null;
        blowerBody=null;
        if(all!=null)
        {
            index=0;
            while(index<all.length)
            {
                while(all[index].getJointList().size>0)
                {
                    load.mWorld.destroyJoint(all[index].getJointList().get(0).joint);
                }
                load.mWorld.destroyBody(all[index]);
                index++;
            }
        }
    }
    private final Vector2 rayDir;
    private final Vector2 rayEnd;

    private final Vector2 center;

    private final Vector2 blastPos;

    /**
     * Box2D calls this for each fixture whose box overlaps the query. Returning false stops the
     * query, which leaves queryBody on the first dynamic body that is not part of the blower;
     * returning true goes on to the next fixture with queryBody set back to null.
     */
    private QueryCallback callback=new QueryCallback()
    {
        @Override
        public boolean reportFixture(Fixture fixture)
        {
            queryBody=fixture.getBody();
            if(queryBody.getType()==BodyType.DynamicBody && queryBody!=blower && queryBody!=blowerBody)
            {
                return false;
            }
            queryBody=null;
            return true;
        }
    };

    /**
     * During play, this checks ball-basket contacts for a win, frees anchors whose jointed body is
     * touched, and disables contacts between a dynamic body and its first joint partner or against
     * any kinematic partner. During edit it disables any contact involving a jointed dynamic body.
     * A contact between a dynamic body and the kinematic body at the other end of its first joint
     * is disabled in both phases.
     */
    @Override
    public void beginContact(Contact contact)
    {
        aFixture=contact.getFixtureA();
        bFixture=contact.getFixtureB();
        if(game.play.playIndex==1)
        {
            for(index=0; index<ball.length; index++)
            {
                if((aFixture.getBody()==basket && bFixture.getBody()==ball[index]) || (bFixture.getBody()==basket && aFixture.getBody()==ball[index]))
                {
                    // The ball must be below the basket centre and within 1 unit of it on x, e.g.
                    // basket at (10,5) and ball at (10.4,4.6) wins, but a ball at (11.2,4.6) does
                    // not.
                    if(ball[index].getPosition().y < basket.getPosition().y && ball[index].getPosition().x > (basket.getPosition().x-1) && ball[index].getPosition().x < (basket.getPosition().x+1))
                    {
                        done=true;
                    }
                    else if((isLevel48))
                    {
                        if(ball[index].getPosition().y>basket.getPosition().y && ball[index].getPosition().x > (basket.getPosition().x-1) && ball[index].getPosition().x < (basket.getPosition().x+1))
                        {
                            done=true;
                        }
                    }
                }
            }
            if(!done)
            {
                if(anchor!=null)
                {
                    for(index=0; index<anchor.length; index++)
                    {
                        // A touch on the body at the other end of an anchor's first joint, by
                        // anything other than the anchor itself, frees that anchor.
                        if((aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==anchor[index] && bFixture.getBody()!=anchor[index]))
                        {
                            revRodHit[index]=true;
                        }
                        else if(bFixture.getBody().getJointList().size>0 && bFixture.getBody().getJointList().get(0).other==anchor[index] && aFixture.getBody()!=anchor[index])
                        {
                            revRodHit[index]=true;
                        }
                    }
                }
            }
            if(aFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
            {
                contact.setEnabled(false);
            }
            if(aFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other.getType()==BodyType.KinematicBody)
            {
                contact.setEnabled(false);
            }
            if(bFixture.getBody().getJointList().size>0 && bFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getJointList().get(0).other.getType()==BodyType.KinematicBody)
            {
                contact.setEnabled(false);
            }
        }
        else
        {
            if((aFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0) || (bFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getJointList().size>0))
            {
                contact.setEnabled(false);
            }
        }
        if(aFixture.getBody().getType()==BodyType.DynamicBody)
        {
            if(bFixture.getBody().getType()==BodyType.KinematicBody)
            {
                if(aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
                {
                    contact.setEnabled(false);
                }
            }
        }
        else
        {
            if(bFixture.getBody().getType()==BodyType.DynamicBody)
            {
                if(aFixture.getBody().getType()==BodyType.KinematicBody)
                {
                    if(bFixture.getBody().getJointList().size>0 && bFixture.getBody().getJointList().get(0).other==aFixture.getBody())
                    {
                        contact.setEnabled(false);
                    }
                }
            }

        }
    }
    /**
     * Applies the same collision filter as preSolve and postSolve to contacts that end.
     */
    @Override
    public void endContact(Contact contact)
    {
        aFixture=contact.getFixtureA();
        bFixture=contact.getFixtureB();
        if(game.play.playIndex==0)
        {
            if((aFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0) || (bFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getJointList().size>0))
            {
                contact.setEnabled(false);
            }
        }
        else
        {
            if(aFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
            {
                contact.setEnabled(false);
            }
        }
        if(aFixture.getBody().getType()==BodyType.DynamicBody)
        {
            if(bFixture.getBody().getType()==BodyType.KinematicBody)
            {
                if(aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
                {
                    contact.setEnabled(false);
                }
            }
        }
        else
        {
            if(bFixture.getBody().getType()==BodyType.DynamicBody)
            {
                if(aFixture.getBody().getType()==BodyType.KinematicBody)
                {
                    if(bFixture.getBody().getJointList().size>0 && bFixture.getBody().getJointList().get(0).other==aFixture.getBody())
                    {
                        contact.setEnabled(false);
                    }
                }
            }

        }
    }
    /**
     * Repeats the filter after solving so the flag matches the current phase.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {
        aFixture=contact.getFixtureA();
        bFixture=contact.getFixtureB();
        if(game.play.playIndex==0)
        {
            if((aFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0) || (bFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getJointList().size>0))
            {
                contact.setEnabled(false);
            }
        }
        else
        {
            if(aFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
            {
                contact.setEnabled(false);
            }
        }
        if(aFixture.getBody().getType()==BodyType.DynamicBody)
        {
            if(bFixture.getBody().getType()==BodyType.KinematicBody)
            {
                if(aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
                {
                    contact.setEnabled(false);
                }
            }
        }
        else
        {
            if(bFixture.getBody().getType()==BodyType.DynamicBody)
            {
                if(aFixture.getBody().getType()==BodyType.KinematicBody)
                {
                    if(bFixture.getBody().getJointList().size>0 && bFixture.getBody().getJointList().get(0).other==aFixture.getBody())
                    {
                        contact.setEnabled(false);
                    }
                }
            }

        }
    }
    /**
     * Box2D turns each contact back on every step, so this per-step filter is what keeps jointed
     * bodies from colliding with their partners. In edit it disables any contact with a jointed
     * dynamic body; in play only dynamic pairs joined by a's first joint, plus dynamic-kinematic
     * pairs joined by a first joint.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {
        aFixture=contact.getFixtureA();
        bFixture=contact.getFixtureB();
        if(game.play.playIndex==0)
        {
            if((aFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0) || (bFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getJointList().size>0))
            {
                contact.setEnabled(false);
            }
        }
        else
        {
            if(aFixture.getBody().getType()==BodyType.DynamicBody && bFixture.getBody().getType()==BodyType.DynamicBody && aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
            {
                contact.setEnabled(false);
            }
        }
        if(aFixture.getBody().getType()==BodyType.DynamicBody)
        {
            if(bFixture.getBody().getType()==BodyType.KinematicBody)
            {
                if(aFixture.getBody().getJointList().size>0 && aFixture.getBody().getJointList().get(0).other==bFixture.getBody())
                {
                    contact.setEnabled(false);
                }
            }
        }
        else
        {
            if(bFixture.getBody().getType()==BodyType.DynamicBody)
            {
                if(aFixture.getBody().getType()==BodyType.KinematicBody)
                {
                    if(bFixture.getBody().getJointList().size>0 && bFixture.getBody().getJointList().get(0).other==aFixture.getBody())
                    {
                        contact.setEnabled(false);
                    }
                }
            }

        }
    }

    /**
     * True only on a frame with a new touch inside bound, because touch() parks game.touch at
     * -1000 otherwise.
     */
    protected boolean has(Rectangle bound)
    {
        if(bound.contains(game.touch.x, game.touch.y))
        {
            return true;
        }
        return false;
    }


    /**
     * Remembers the zoom at the start of a gesture, which zoom() scales from.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button)
    {
        initialScale=rubeCam.zoom;
        return false;
    }
    @Override
    public boolean tap(float x, float y, int count, int button)
    {
        return false;
    }
    @Override
    public boolean longPress(float x, float y)
    {
        return false;
    }
    @Override
    public boolean fling(float velocityX, float velocityY, int button)
    {
        return false;
    }
    /**
     * A drag that begins in the ring around the selection rotates the body, with the delta divided
     * by 1.1. Otherwise, while zoomed, it pans the camera by 1/40 unit per pixel, with x held in
     * -10..30 and y in -10..18. Nothing happens while a body is being moved.
     */
    @Override
    public boolean pan(float x0, float y0, float deltaX, float deltaY)
    {
        if(!isMoving)
        {
            rubeCam.unproject(rubeTouch.set(x0,y0,0));
            if(!isRotating && (rotated.contains(rubeTouch.x,rubeTouch.y))&& !selected.contains(rubeTouch.x,rubeTouch.y))
            {
                isRotating=true;
            }
            if(isRotating)
            {
                hitbodyRotation(deltaX/1.1f,deltaY/1.1f);
            }
            else
            {
                if(rubeCam.zoom!=1)
                {
                    rubeCam.translate(-deltaX/40,deltaY/40);
                    if(rubeCam.position.x>30)
                    {
                        rubeCam.position.set(30,rubeCam.position.y,0);
                    }
                    else if(rubeCam.position.x<-10)
                    {
                        rubeCam.position.set(-10,rubeCam.position.y,0);
                    }
                    if(rubeCam.position.y>18)
                    {
                        rubeCam.position.set(rubeCam.position.x,18,0);
                    }
                    else if(rubeCam.position.y<-10)
                    {
                        rubeCam.position.set(rubeCam.position.x,-10,0);
                    }
                }
            }
        }
        return false;
    }
    @Override
    public boolean panStop(float x, float y, int pointer, int button)
    {
        return false;
    }
    /**
     * Pinch-zoom works only in the edit phase. The zoom is initialScale*initialDistance/distance,
     * held between 0.2 and 1.3; e.g. at scale 1, fingers spreading from 100 to 200 pixels give
     * 0.5. The selection box is 3.5 times the zoom so its size on screen stays the same.
     */
    @Override
    public boolean zoom(float initialDistance, float distance)
    {
        if(game.play.playIndex==0)
        {
            rubeCam.zoom=initialScale*initialDistance/distance;
            rubeCam.zoom=rubeCam.zoom>1.3f?1.3f:rubeCam.zoom<0.2f?0.2f:rubeCam.zoom;
            selected.width=3.5f*rubeCam.zoom;
            selected.height=3.5f*rubeCam.zoom;
        }
        return false;
    }
    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
    {
        return false;
    }

    @Override
    public void pinchStop()
    {

    }

    /**
     * Adds drag deltas larger than rotFact to angleRot, with a sign that depends on where the
     * touch lies in the ring. On the right half a vertical delta is subtracted and on the left
     * half it is added; only when the vertical delta is within the threshold does the horizontal
     * one count, subtracted on the upper half and added on the lower half. E.g. a touch right of
     * centre with deltaY -3 raises angleRot by 3.
     */
    private void hitbodyRotation(float deltaX, float deltaY)
    {
        if(rubeTouch.x>rotated.x+rotated.width/2)
        {
            if(deltaY<-rotFact)
            {
                angleRot-=deltaY;
            }
            else
            {
                if(deltaY>rotFact)
                {
                    angleRot-=deltaY;
                }
                else
                {
                    if(rubeTouch.y>rotated.y+rotated.height/2)
                    {
                        if(deltaX>rotFact)
                        {
                            angleRot-=deltaX;
                        }
                        else if(deltaX<-rotFact)
                        {
                            angleRot-=deltaX;
                        }
                    }
                    else
                    {
                        if(deltaX<-rotFact)
                        {
                            angleRot+=deltaX;
                        }
                        else if(deltaX>rotFact)
                        {
                            angleRot+=deltaX;
                        }
                    }
                }
            }
        }
        else
        {
            if(deltaY>rotFact)
            {
                angleRot+=deltaY;
            }
            else if(deltaY<-rotFact)
            {
                angleRot+=deltaY;
            }
            else
            {
                if(rubeTouch.y>rotated.y+rotated.height/2)
                {
                    if(deltaX>rotFact)
                    {
                        angleRot-=deltaX;
                    }
                    else if(deltaX<-rotFact)
                    {
                        angleRot-=deltaX;
                    }
                }
                else
                {
                    if(deltaX<-rotFact)
                    {
                        angleRot+=deltaX;
                    }
                    else if(deltaX>rotFact)
                    {
                        angleRot+=deltaX;
                    }
                }
            }
        }
    }

}
