/*
 * Simulates one road kart. Each update call turns drive and steering forces into forward and
 * sideways speed, moves and turns the kart's M3G group, and handles road-edge crashes, a tumbling
 * spin-out and automatic lane changes. Speed climbs in stages: forwardForce ramps up to the
 * current stage's force, and once totalSpeed nears that stage's balance speed from
 * computeStageSpeeds the kart moves up a stage. Karts that leave the z range -50 to 8 are placed
 * again by respawn with a random direction, lane, stage and texture. The static tables and
 * laneUsed are shared by all karts, and the lane check reads the other karts through Actors.karts.
 */
package boot;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public final class Kart {
    /**
     * Row-major 4x4 matrix shared by every kart. Only entries 0, 2, 8 and 10 are rewritten,
     * forming a rotation about y, while 5 and 15 stay 1.
     */
    public static float[] rotationMatrix = new float[]{0,0,0,0,0,1.0f,0,0,0,0,0,0,0,0,0,1.0f};
    /**
     * One low and high pair of lateral offsets per GameCanvas.difficulty: difficulty d uses
     * entries 2d and 2d+1, for example 1.2 and 2.4 for difficulty 2.
     */
    public static float[] laneBounds = {0.6f, 2f, 0.6f, 2f, 1.2f, 2.4f};
    
    /**
     * One row of six stage forces per kart kind, indexed by kind - 1, so kind must be 1 to 4.
     */
    private static int[][] forceTable = {{0, 160, 300, 400, 480, 540},{0, 160, 300, 400, 480, 540},{0, 160, 300, 400, 480, 540},{0, 160, 300, 400, 480, 540}};
    private static int[] massTable = {100, 140, 150, 200};
    public static boolean[] laneUsed = new boolean[8];

    private float spawnZ = -3f;
    /**
     * Set to 1 or -1 by respawn; it signs the heading, the z motion from the kart's own speed and
     * the spawn side.
     */
    public int direction = -1;
    
    private Group group;
    
    public float totalSpeed = 0f;
    public float speed = 0f;
    public float turnSpeed = 0f;
    public float angle = 0;
    
    private static float resistance = 0.4257f;
    private float friction;
    private static float edgeFriction = 112.8f;
    
    public float totalForce = 0;
    private float forwardForce = 0f;
    public float sideForce = 0f;

    /**
     * The constructor replaces this with the kind's six-entry forceTable row, matching the length
     * of stageSpeeds.
     */
    private int[] stageForces = new int[]{0,150,350,500,800};
    private float[] stageSpeeds = new float[6];
    private int stage = 1;
    
    public float mass;
    public float length;
    public float width;
    public float x;
    public float z;
    public float y;
    public boolean spunOut = false;
    private int turnDir = -1;
    private boolean crashing = false;
    private int spinAngle = 0;
    public int ownerIndex = -2;

    private Transform transform = new Transform();

    public byte index;
    private byte kind;
    private int frameCounter = 0;
    

    public Kart(byte kind, byte index) {
        // Kind 1 gives mass 100 and friction 12.8, while kind 4 gives 200 and 25.6, which lowers
        // every stage's balance speed under the same forces.
        mass = massTable[kind - 1];
        friction = 12.8f * mass / 100f;
        stageForces = forceTable[kind - 1];
        this.computeStageSpeeds();
        group = SceneRenderer.createKartGroup(kind, -1);
        // kartDimensions holds width then length for each kind, at 2*kind-2 and 2*kind-1.
        width = GameState.kartDimensions[(kind << 1) - 2];
        length = GameState.kartDimensions[(kind << 1) - 1];
        SceneRenderer.world.addChild(group);
        group.getTransform(transform);
        // z 100 lies past the respawn limit of 8, so the first respawn check places the kart on
        // the road.
        x = 10.0f;
        z = 100.0f;
        group.setTranslation(x, 0, z);
        this.kind = kind;
        
        this.index = index;
    }

    /**
     * Each stage end solves resistance * v^2 + friction * v = L for v; with friction 12.8,
     * resistance 0.4257 and L 160 this gives about 9.5.
     */
    private void computeStageSpeeds() {
        stageSpeeds[0] = 0;
        for (int i = 1; i < stageForces.length; i++) {
            stageSpeeds[i] = (float) ((-friction + Math.sqrt(friction * friction - 4f * resistance * (-stageForces[i]))) / 2 / resistance);
        }
    }
    
    boolean[] checked = new boolean[Actors.count];
    public final void update(float lapse) {
        // Cycles 0 to 9; the respawn and lane-change block below runs once every ten calls.
        frameCounter += 1;
        frameCounter %= 10;
        // A spun-out kart only drifts by the scroll amount lapse and is checked for respawn on
        // every call.
        if (spunOut) {
            z += lapse;
            group.translate(0, 0, lapse);
            respawn();
            return;
        }

        float impulse = 5;
        // Local copy, so the edge clamp can raise friction for this call only.
        float friction = this.friction;
        
        if (turnDir != -1){
            // Steering pushes with the previous stage's force: turnDir 2 pushes toward +x and any
            // other value toward -x, until x passes the difficulty's high or low bound.
            sideForce = turnDir == 2 ? stageForces[stage - 1] : -stageForces[stage - 1];
            if (turnDir == 2) {
                if (x > laneBounds[(GameCanvas.difficulty << 1) + 1]) {
                    turnDir = -1;
                    sideForce = turnSpeed = 0f;
                }
            } else if (x < laneBounds[GameCanvas.difficulty << 1]) {
                turnDir = -1;
                sideForce = turnSpeed = 0f;
            }
        }
        
        // While drifting sideways without steering, a tenth of the stage force (integer division,
        // 160 gives 16) is added against turnSpeed, which also decays by 1% per call until it
        // counts as zero.
        if (!MathUtil.isZero(turnSpeed) && turnDir == -1 && !crashing) {
            sideForce += turnSpeed > 0 ? -stageForces[stage] / 10 : stageForces[stage] / 10;
            turnSpeed -= turnSpeed / 100.0f;
            
            if (MathUtil.isZero(turnSpeed))
            {
                turnSpeed = 0;
                sideForce = 0;
            }
        }
        
        if (crashing) sideForce = 0f;
        // Drive grows by 5 per call and is capped at the stage force below.
        forwardForce += impulse;

        // Near a stage end, move to the next stage and snap totalSpeed to that end.
        if (MathUtil.abs(totalSpeed - stageSpeeds[stage]) < 0.1f) {
            if (stage < stageForces.length - 1) {
                // Post-increment: totalSpeed takes the old stage's end speed and then stage rises,
                // at most to 5.
                totalSpeed = stageSpeeds[stage++];
            }
        }
        
        // Combined drive and side force, taken before forwardForce is capped.
        totalForce = (float) Math.sqrt(this.forwardForce * this.forwardForce + this.sideForce * this.sideForce);

        if (this.forwardForce > stageForces[stage]) {
            this.forwardForce = stageForces[stage];
        }

        // Just under the stage's end speed the drive is zeroed, except on the last stage, and the
        // kart coasts on.
        if (totalSpeed > stageSpeeds[stage] - 0.05) {
            if (stage < stageSpeeds.length - 1) {
                this.forwardForce = 0f;
            }
        }

        // Past the road edge a fast kart (beyond stage 2) crashes and bounces back; a slower one
        // is clamped to the edge and braked by edgeFriction.
        if (Math.abs(x) > 3.0f - width) {
            if (totalSpeed > stageSpeeds[2]) { //crash
                // The crashing flag keeps the bounce and scoring from repeating while the kart
                // stays past the edge.
                if (!crashing) {
                    crash();
                    SceneRenderer.startEffect(index, 0);
                    turnSpeed = -turnSpeed;
                    sideForce = -sideForce;
                    
                    // ownerIndex -1 scores 20; the index of another kart whose own ownerIndex is
                    // -1 scores 40; -2, set by respawn, scores nothing.
                    if (ownerIndex == -1){
                    	GameState.score += 20;
                        GameState.playSound((short) 50);
                    } else if (ownerIndex >= 0 && Actors.karts[ownerIndex].ownerIndex == -1){
                        GameState.score += 40;
                        GameState.playSound((short) 52);
                    } 

                }
                friction = this.friction;
            } else if (x > 3.0f - width) {
                x = 3.0f - width;
                group.setTranslation(x, 0, z);
                friction = edgeFriction;
            } else if (x < -(3.0f - width)) {
                x = -(3.0f - width);
                group.setTranslation(x, 0, z);
                friction = edgeFriction;
            }
        }

        // Each force is drive minus a speed-squared drag (totalSpeed is the speed magnitude) minus
        // linear friction.
        float xForce = forwardForce - resistance * speed * totalSpeed - friction * speed;
        float zForce = sideForce - resistance * turnSpeed * totalSpeed - friction * turnSpeed;
        float xAccel = xForce / mass;
        float zAccel = zForce / mass;

        if (!MathUtil.isZero(angle) && !MathUtil.isZero(totalSpeed)) {
            group.postRotate(angle, 0, 1, 0);
        }

        float tLapse = GameState.timeStep;
        // Euler step, with timeStep scaled by 1/1000.
        speed += tLapse * xAccel / 1000f;
        turnSpeed += tLapse * zAccel / 1000f;
        totalSpeed = (float) Math.sqrt(speed * speed + turnSpeed * turnSpeed);

        float dx = tLapse * speed / 1000f;
        float dz = tLapse * turnSpeed / 1000f;
        x += dz;
        // lapse carries every kart toward +z, while its own speed moves it toward -z for direction
        // 1 and toward +z for direction -1.
        z += lapse - direction * dx;
        group.translate(dz, 0, lapse - direction * dx);

        float sine;
        float cosine;
        if (!MathUtil.isZero(totalSpeed)) {
            sine = turnSpeed / totalSpeed;
            // The heading follows the velocity, and the flipped cosine turns direction -1 karts
            // the other way.
            cosine = direction * (speed / totalSpeed);
            rotationMatrix[0] = cosine;
            rotationMatrix[2] = -sine;
            rotationMatrix[8] = sine;
            rotationMatrix[10] = cosine;
            
            transform.setIdentity();
            transform.set(rotationMatrix);
            group.setTransform(transform);
        }
        
        if (GameCanvas.raceMode < 2) {
	        // Record lane use past the far or near ends of the track; lanes beyond the far end use
	        // slots 4 to 7 of laneUsed.
	        if (z < -22.0f) {
	            int lane = 4 + MathUtil.laneOf(x);
	            laneUsed[lane] = true;
	        } else if (z > 1.0f) {
	            int lane = MathUtil.laneOf(x);
	            laneUsed[lane] = true;
	        }
        }
        
        if (frameCounter % 10 == 0) {
            // Respawns any kart out of range before the lane check reads its position.
            respawn();
            boolean slowDown = false;
            boolean canSwitch = true;
            float maxDifferential = 0f;
            
            // look for slower karts ahead in this lane and check whether the neighbouring lane is clear
            if (!spunOut) {
                int targetLane = MathUtil.laneOf(x);
                // Only a kart that is not already steering looks for traffic, and both karts must
                // have direction 1.
                if (MathUtil.isZero(turnSpeed)) {
                    for (int i = 0; i < Actors.count; i++) {
                        if (i != index && direction == 1 && Actors.karts[i].direction == 1) {
                            
                            float aheadSpeed = Actors.karts[i].speed;
                            float aheadZ = Actors.karts[i].z;
                            
                            int obstLane = MathUtil.laneOf(Actors.karts[i].x);
                            if (obstLane == targetLane) {
                                // A slower kart ahead (lower z) counts when twice the closing
                                // speed exceeds the gap. Speeds 10 and 6 with a gap of 5 give 8 >
                                // 5, so slow down; 4 < 5 still allows a switch, while a gap of 3
                                // would block it.
                                if (Actors.karts[i].z < z && aheadSpeed < speed
                                        && ((speed - aheadSpeed) * 2) > (z - aheadZ)) {
                                    slowDown = true;
                                    if ((speed - aheadSpeed) > (z - aheadZ)) {
                                        canSwitch = false;
                                    }
                                    maxDifferential = Math.max(maxDifferential, speed - aheadSpeed);
                                }
                            } else {
                                // Only karts in a higher-numbered lane block a switch: those
                                // within 3 in z, and those not projected (two units at their
                                // speed) to stay more than 2 ahead or behind.
                                if (MathUtil.sign(obstLane - targetLane) == 1) {
                                    if (MathUtil.abs(aheadZ - z) < 3f) {
                                        canSwitch = false;
                                    } else if (!((aheadZ > z && aheadZ - aheadSpeed * 2f > z + 2f)
                                            || (aheadZ < z && aheadZ - aheadSpeed * 2f < z - 2f))) {
                                        canSwitch = false;
                                    }
                                }
                            }
                        }
                    }
                }
                // When blocked, the kart sheds half the largest closing speed and a thirtieth of
                // its drive. Otherwise turnDir takes the current lane number, which the steering
                // code reads as 2 or as another value.
                if (slowDown) {
                    if (!canSwitch) {
                        speed -= maxDifferential / 2f;
                        forwardForce -= forwardForce / 30f;
                    } else {
                        turnDir = targetLane;
                    }
                }
            }
        }
        
        if (crashing) {
            // Tumbles 10 degrees per call about a tilted axis, rising 0.1 per call while spinAngle
            // is under 180 and sinking after that.
            group.postRotate(-10, 1, 0, MathUtil.random(10) * (x > 0 ? 1 : -1));
            spinAngle += 10;
            y += spinAngle < 180 ? 0.1f : -0.1f;
            group.translate(0, spinAngle < 180 ? 0.1f : -0.1f, 0);
            // After 37 calls (370 degrees) the kart is spunOut: children 0 and 2 are hidden, child
            // 3 is shown, and the group returns to the ground with its heading.
            if (spinAngle > 360) {
                crashing = false;
                spunOut = true;
                SceneRenderer.setChildRendering(group, 0, false);
                SceneRenderer.setChildRendering(group, 2, false);
                SceneRenderer.setChildRendering(group, 3, true);
                group.setOrientation(0, 0, 0, 0);
                group.setTranslation(x, 0, z);
                if (!MathUtil.isZero(totalSpeed)) {
                    sine = turnSpeed / totalSpeed;
                    cosine = direction * (speed / totalSpeed);
                    rotationMatrix[0] = cosine;
                    rotationMatrix[2] = -sine;
                    rotationMatrix[8] = sine;
                    rotationMatrix[10] = cosine;
                    transform.setIdentity();
                    transform.set(rotationMatrix);
                    group.setTransform(transform);
                }
            }
        } else if (spinAngle > 0) {
            spinAngle = 0;
        }
    }
    
    public final void reset()
    {
        // Puts the group at z 100, past the respawn limit, and restores normal visibility,
        // including children 2 and 4 only when hasExtras is set.
        group.setOrientation(0f, 0, 0, 0);
        z = 100f;
        group.setTranslation(0f, 0, z);
        SceneRenderer.setChildRendering(group, 0, true);
        SceneRenderer.setChildRendering(group, 3, false);
        SceneRenderer.setChildRendering(group, 1, true);
        if (GameCanvas.hasExtras) {
            SceneRenderer.setChildRendering(group, 2, true);
            SceneRenderer.setChildRendering(group, 4, true);
        }
    }

    public final void crash() {
        // Switches the body mesh to texture 0 and hides child 4; update then runs the tumble until
        // spinAngle exceeds 360.
        crashing = true;
        SceneRenderer.setChildRendering(group, 4, false);
        ((Mesh)group.getChild(0)).getAppearance(0).setTexture(0, SceneRenderer.textures[0]);
    }

    private final void respawn() {
        if (z > 8.0f || z < -50) {
        	
		    SceneRenderer.stopEffect(index);
        	reset();
            
            direction = MathUtil.random(2) > 0 ? 1 : -1;
                        
            stage = MathUtil.random(2);
            
            // A direction 1 kart gets one more stage while below unlockedLevel, but never rises
            // from 5.
            if (direction == 1 && stage < GameState.unlockedLevel && stage != 5) stage += 1;
                
            // Starts at the stage's balance speed with its full force, so drive and drag cancel.
            speed = stageSpeeds[stage];
            turnSpeed = 0f;
            forwardForce = stageForces[stage];
            sideForce = 0f;
            angle = 0;
            turnDir = -1;
            
            // Direction -1 spawns at z -50 and direction 1 at -30.
            spawnZ = 50f * direction;
            
            if (direction == 1) {
                spawnZ = -30f;
            } 

            int lane = MathUtil.random(2);
            // For example, difficulty 2, lane 1 and direction -1 give x = -2.4.
            x = direction * laneBounds[lane + (GameCanvas.difficulty << 1)];
            z = spawnZ;
            
            int spawnLane = MathUtil.laneOf(x);
            boolean valid = true;
            // The spot is rejected if any kart in the same lane is within 2 in z.
            for (int i = 0; i < Actors.karts.length; i++) {
                if (i != index && MathUtil.laneOf(Actors.karts[i].x) == spawnLane) {
                    if (Math.abs(Actors.karts[i].z - z) < 2.0f) {
                        valid = false;
                    }
                }
            }

            if (!valid) {
                // Parks the kart at z 100 or -100, both outside the limits, so the next check
                // tries another spot.
                z = 100f * direction;
                return;
            }

            crashing = false;
            spinAngle = 0;
            y = 0;
            group.setTranslation(x, y, z);
            group.setOrientation(0, 0, 0, 0);
            spunOut = false;
            ownerIndex = -2;
            // random car
            int texLo = (kind - 1) << 1;
            int texHi = texLo + 1;
            // Picks a texture from the kind's range, bounded by textureRanges entries 2*kind-2 and
            // 2*kind-1, for example entries 2 and 3 for kind 2.
            int texture = MathUtil.random(SceneRenderer.textureRanges[texHi] - SceneRenderer.textureRanges[texLo]) + SceneRenderer.textureRanges[texLo];
            ((Mesh)group.getChild(0)).getAppearance(0).setTexture(0, SceneRenderer.textures[texture]);
        }
    }
}
