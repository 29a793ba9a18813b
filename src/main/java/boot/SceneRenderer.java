package boot;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class SceneRenderer {
	// Light colours used when night mode is on; one is picked at random.
	private static int[] nightColors = { 24704, 4194474, 8403712 };
	// Light colours used otherwise; one is picked at random.
	private static int[] dayColors = { 12294512, 16776925, 14740991 };
	private static int lightColor = 0;
	/** Main camera for the 3D scene. */
	public static Camera camera;
	/** Root M3G world node of the scene. */
	public static World world = new World();
	private static Graphics3D graphics3D;
	/** Scene light; its color depends on night mode. */
	private static Light light;

	// Stage geometry: meshes and their mirrored duplicates.
	public static Mesh[] stageMeshes = new Mesh[7];
	public static Mesh[] mirroredMeshes = new Mesh[7];
	public static Mesh[] cornerMeshes = new Mesh[4];
	/** Stage meshes 5 and 6 of the stage file. */
	public static Mesh[] pairMeshes = new Mesh[2];
	/** Extra stage mesh, loaded only when GameCanvas.difficulty == 2. */
	public static Mesh extraMesh;
	/** Three road sections placed at successive depths along the track. */
	public static Group[] roadSections = new Group[3];
	public static Mesh[] railMeshes = new Mesh[8];

	/** Appearances taken from the meshes of /om1.m3g. */
	private static Appearance[] appearances = new Appearance[10];
	/** One appearance per created kart group, each with its own texture. */
	public static Appearance[] variantAppearances = new Appearance[Actors.count + 2];
	public static Appearance wreckAppearance;
	public static Texture2D[] textures = new Texture2D[14];

	/** Texture ranges: [start, end) pairs for each mesh index. */
	public static int[] textureRanges = { 1, 5, 10, 13, 8, 9, 6, 7 };
	private static Image2D spriteImage;
	private static Sprite3D[][] sprites = new Sprite3D[3][10];  // Effect sprites per slot


	private static float[][] spriteVelX = new float[3][10];
	private static float[][] spriteVelZ = new float[3][10];
	private static float[][] spriteVelY = new float[3][10];
	private static int[][] spriteFrames = new int[3][];

	// Actor followed by each effect slot: -2 = none, -1 = the player.
	public static int[] effectTarget = new int[3];
	/** Start time for each slot's current effect. Used for animation progress. */
	private static long[] effectStartTime = new long[3];
	private static int[] emittedCount = new int[3];
	private static float[] effectProgress = new float[3];



	// Particle effects and their spin velocities: 10 particles.
	private static Mesh[] particles = new Mesh[10];
	private static long effectEndTime = -1L;
	public static boolean effectActive = false;
	private static float[] particleSpinX = new float[10];
	private static float[] particleSpinY = new float[10];
	private static float[] particleSpinZ = new float[10];
	private static float[] particleAngle = new float[10];
	/** Index into variantAppearances. Increments for each kart group created. */
	private static int appearanceIndex = 0;
	/** The player's car, built by createKartGroup for the level. */
	public static Group playerGroup;
	public static Transform playerTransform = new Transform();

	public static final void loadStage(int index) {
		stageMeshes = new Mesh[7];
		mirroredMeshes = new Mesh[7];
		cornerMeshes = new Mesh[4];
		pairMeshes = new Mesh[2];
		System.gc();
		roadSections = new Group[3];
		roadSections[0] = new Group();
		roadSections[1] = new Group();
		roadSections[2] = new Group();
		System.gc();
		try {
			World w = MathUtil.loadWorld(new StringBuffer().append("/rm").append(index + 1).append(".m3g")
					.toString());

			// Mesh 1 fills slots 1 to 3; slots 2 and 3 are duplicates.
			Mesh node = (Mesh) w.find(2);
			w.removeChild(node);
			node.setAppearance(0, appearances[3]);
			cornerMeshes[0] = node;
			node = (Mesh) w.find(1);
			w.removeChild(node);
			node.setAppearance(0, appearances[3]);
			cornerMeshes[1] = node;
			cornerMeshes[2] = (Mesh) node.duplicate();
			cornerMeshes[3] = (Mesh) node.duplicate();

			System.gc();
			for (int i = 11; i < 16; i++) {
				node = (Mesh) w.find(i);
				node.translate(3f, 0f, 0f);
				w.removeChild(node);
				node.setAppearance(0, appearances[3]);
				try {
					node.setAppearance(1, appearances[4]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Meshes 11 to 15 fill stage slots 2 to 6. The loop below fills slots 0 and 1 from
				// meshes 21 and 22.
				stageMeshes[i - 9] = node;
				Mesh mirror = (Mesh) node.duplicate();
				// The mirror flips X. The original was moved +3, so -6 moves the flipped copy to
				// the opposite side.
				mirror.setScale(-1f, 1f, 1f);
				mirror.translate(-6f, 0f, 0f);
				mirroredMeshes[i - 9] = mirror;
			}
			System.gc();
			
			// Meshes 21 and 22 may be missing from a stage file. A failure here is logged, and the
			// remaining stage meshes still load.
			try {
				for (int i = 21; i < 23; i++) {
					node = (Mesh) w.find(i);
					node.translate(3f, 0f, 0f);
					w.removeChild(node);
					node.setAppearance(0, appearances[3]);
					try {
						node.setAppearance(1, appearances[4]);
					} catch (Exception e) {
						e.printStackTrace();
					}

					stageMeshes[i - 21] = node;
					Mesh mirror = (Mesh) node.duplicate();
					mirror.setScale(-1f, 1f, 1f);
					mirror.translate(-6f, 0f, 0f);
					mirroredMeshes[i - 21] = mirror;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
			node = (Mesh) w.find(5);
			w.removeChild(node);
			node.setAppearance(0, appearances[3]);
			pairMeshes[0] = node;
			
			if (GameCanvas.difficulty == 2) {
				node = (Mesh) w.find(7);
				w.removeChild(node);
				node.setAppearance(0, appearances[3]);
				extraMesh = node;
			}
			
			
			node = (Mesh) w.find(6);
			w.removeChild(node);
			// Stage index 2 sets only submesh 1 of mesh 6. Other stages set submesh 0.
			if (index == 2)
				node.setAppearance(1, appearances[4]);
			else
				node.setAppearance(0, appearances[3]);
			pairMeshes[1] = node;

			if (GameCanvas.detailLevel < 2) {
				w = MathUtil.loadWorld("/vm1.m3g");
				node = (Mesh) w.find(51);
				// Rails 0 to 3 sit at z = 1 and rails 4 to 7 at z = -10. The first two take the
				// lane bound negated and in swapped order, so the rails flank the lanes on both
				// sides.
				for (int i = 0; i < SceneRenderer.railMeshes.length / 2; i++) {
					node = (Mesh) node.duplicate();
					node.setTranslation(Kart.laneBounds[(GameCanvas.difficulty << 1)
							+ ((i < 2) ? (i + 1) % 2 : i % 2)] * ((i < 2) ? -1 : 1), 0.3f, 1);
					SceneRenderer.railMeshes[i] = node;
				}
				Mesh rail = (Mesh) w.find(52);
				for (int i = 0; i < SceneRenderer.railMeshes.length / 2; i++) {
					rail = (Mesh) rail.duplicate();
					rail.setTranslation(Kart.laneBounds[(GameCanvas.difficulty << 1)
							+ ((i < 2) ? (i + 1) % 2 : i % 2)] * ((i < 2) ? -1 : 1), 0.3f, -10);
					SceneRenderer.railMeshes[i + 4] = rail;
				}
				for (int i = 0; i < SceneRenderer.railMeshes.length; i++) {
					// Rails are added hidden, and removal before adding avoids a duplicate parent
					// link when a stage is reloaded.
					railMeshes[i].setRenderingEnable(false);
					world.removeChild(SceneRenderer.railMeshes[i]);
					world.addChild(SceneRenderer.railMeshes[i]);
				}
			}
			System.gc();
			// The road sections are re-added so the fresh groups created above replace the previous
			// ones in the world.
			world.removeChild(roadSections[0]);
			world.removeChild(roadSections[1]);
			world.removeChild(roadSections[2]);
			world.addChild(roadSections[0]);
			world.addChild(roadSections[1]);
			world.addChild(roadSections[2]);
			StageLoader.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Delegates to Actors.initialize(). */
	public static final void initActors() {
		Actors.initialize();
	}

	/**
	 * Builds the 3D scene graph: creates camera, lighting, background, and road
	 * section placement.
	 */
	public static final void setupScene() {
		try {
			World w = MathUtil.loadWorld("/om1.m3g");
			camera = (Camera) w.find(10);
			w.removeChild(camera);
			world.addChild(camera);
			// Tilt the camera slightly and move it down and forward.
			camera.postRotate(4f, 1f, 0f, 0f);
			camera.translate(0f, -0.5f, -0.5f);
			camera.setPerspective(50f, 0.75f, 0.1f, 40f);
			world.setActiveCamera(camera);
			light = new Light();
			light.setMode(128);
			light.setIntensity(8f);
			light.setColor(-1);
			// Any of the three colours of the day or night is picked.
			lightColor = dayColors[MathUtil.random(3)];
			if (GameCanvas.nightMode) {
				lightColor = nightColors[MathUtil.random(3)];
				light.setIntensity(8f);
			}
			light.setColor(lightColor);
			Background b = new Background();
			b.setColor(0);
			b.setColorClearEnable(true);
			world.setBackground(b);
			world.addChild(light);
			roadSections[0].setTranslation(0.0f, 0.0f, 3.0f);
			roadSections[1].setTranslation(0.0f, 0.0f, -15.0f);
			roadSections[2].setTranslation(0.0f, 0.0f, -33.0f);
			// playerGroup must already exist from createKartGroup, and particles must be created,
			// before this runs.
			world.addChild(playerGroup);
			for (int i = 0; i < particles.length; i++) {
				playerGroup.removeChild(particles[i]);
				playerGroup.addChild(particles[i]);
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the renderer: removes all children from world and fetches the
	 * Graphics3D instance.
	 */
	public static final void initRenderer() {
		// Slot 0 of variantAppearances is left unused when kart groups are created after this reset,
		// because createKartGroup increments the index before using it.
		appearanceIndex = 1;
		while (world.getChildCount() > 0)
			world.removeChild(world.getChild(0));
		graphics3D = Graphics3D.getInstance();
		System.gc();
	}

	public static final void render(Graphics g) {
		boolean bound = false;
		boolean rendered = false;
		try {
			graphics3D.bindTarget(g);
			bound = true;
			graphics3D.render(world);
			rendered = true;
		} finally {
			// A failed render releases the target here; a successful one releases it below, so
			// each bind is released exactly once. If bindTarget itself throws, nothing is
			// released.
			if (bound && !rendered) {
				graphics3D.releaseTarget();
			}
		}
		graphics3D.releaseTarget();
	}

	public static final void loadTextures(int idx) {
		// The appearances are read from /om1.m3g once. Later calls only swap textures.
		if (appearances[1] == null) {
			World w = MathUtil.loadWorld("/om1.m3g");
			for (int i = 1; i < appearances.length; i++) {
				appearances[i] = ((Mesh) w.find(i)).getAppearance(0);
			}
			// Layers set the draw order of transparent surfaces among these appearances.
			appearances[1].setLayer(2);
			appearances[2].setLayer(1);
			appearances[5].setLayer(3);
			appearances[6].setLayer(3);
			appearances[7].setLayer(1);
		}
		System.gc();
		try {
			Image img = Image.createImage(new StringBuffer().append("/et").append(idx + 1).append(".png").toString());
			Image2D image = new Image2D(99, img);
			Texture2D texture = new Texture2D(image);
			appearances[3].setTexture(0, texture);
			img = Image.createImage("/et0.png");
			image = new Image2D(100, img);
			texture = new Texture2D(image);
			appearances[4].setTexture(0, texture);
			img = Image.createImage("/et4.png");
			image = new Image2D(99, img);
			texture = new Texture2D(image);
			appearances[5].setTexture(0, texture);
			appearances[6].setTexture(0, texture);
			img = Image.createImage("/st0.png");
			spriteImage = new Image2D(100, img);
			// The 14 track textures are loaded only once, from /vt0.png to /vt13.png.
			if (textures[1] == null) {
				for (int i = 0; i < textures.length; i++) {
					img = Image.createImage(new StringBuffer().append("/vt").append(i).append(".png").toString());
					image = new Image2D(99, img);
					textures[i] = new Texture2D(image);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();

		if (variantAppearances[0] == null) {
			// The array is resized to the current Actors.count, which can differ from its size
			// when the class was loaded.
			variantAppearances = new Appearance[Actors.count + 2];
			for (int i = 0; i < variantAppearances.length; i++) {
				variantAppearances[i] = (Appearance) appearances[1].duplicate();
			}
			wreckAppearance = (Appearance) variantAppearances[0].duplicate();
			wreckAppearance.setTexture(0, textures[0]);
		}
		System.gc();
	}

	/**
	 * Creates a single kart group containing: body mesh, a scaled particle mesh,
	 * side marker mesh, wreck mesh, and decoration mesh.
	 *
	 * @param kind
	 *            the kart kind, which is the body mesh's user ID in /vm1.m3g
	 * @param texIdx
	 *            the texture index for this kart, or -1 for a random one
	 * @return the populated Group node
	 */
	public static final Group createKartGroup(int kind, int texIdx) {
		Group g = new Group();
		World w = MathUtil.loadWorld("/vm1.m3g");
		Mesh template = (Mesh) w.find(10);
		w.removeChild(template);
		// The particle meshes are created once from the template and shared by every kart group
		// built later.
		for (int i = 0; i < particles.length; i++) {
			if (particles[i] == null) {
				particles[i] = (Mesh) template.duplicate();
				particles[i].setRenderingEnable(false);
			}
		}
		Mesh body = (Mesh) w.find(kind);
		w.removeChild(body);
		// Each kart takes its own appearance, so retexturing one kart leaves the others unchanged.
		// Calls beyond the array length will fail.
		appearanceIndex++;
		// Calculate texture range based on kind (2 slots per kind)
		int rangeIdx = (kind - 1) << 1;
		// Use provided texIdx unless it is -1, otherwise pick one from textureRanges
		int texture = (texIdx != -1) ? texIdx
				: (MathUtil.random(textureRanges[(rangeIdx + 1)] - textureRanges[rangeIdx])
						+ textureRanges[rangeIdx]);
		variantAppearances[appearanceIndex].setTexture(0, textures[texture]);
		body.setAppearance(0, variantAppearances[appearanceIndex]);
		g.addChild(body);

		Mesh sprite = (Mesh) particles[0].duplicate();
		sprite.scale(0.1f, 0.1f, 0.1f);
		sprite.setRenderingEnable(false);
		g.addChild(sprite);


		Mesh cornerMarks = (Mesh) w.find(kind + 20);
		w.removeChild(cornerMarks);
		cornerMarks.setAppearance(0, appearances[5]);
		if (GameCanvas.nightMode)
			cornerMarks.setRenderingEnable(true);
		else
			cornerMarks.setRenderingEnable(false);
		g.addChild(cornerMarks);



		Mesh wreck = (Mesh) w.find(5);
		w.removeChild(wreck);
		wreck.setAppearance(0, wreckAppearance);
		wreck.setRenderingEnable(false);
		g.addChild(wreck);

		Mesh background = (Mesh) w.find(40);
		w.removeChild(background);
		background.setAppearance(0, appearances[5]);
		background.setRenderingEnable(GameCanvas.nightMode);
		g.addChild(background);
		return g;
	}

	/** Initializes the 3x10 sprite grid used for effect particles.
	 * Each sprite has a velocity and animation frame counter. */
	public static final void initSprites() {
		spriteFrames = new int[3][10];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 10; j++) {
				sprites[i][j] = new Sprite3D(true, spriteImage, appearances[6]);
				sprites[i][j].setCrop(0, 0, 32, 32);
				spriteFrames[i][j] = 30;
			}
		}
		for (int i = 0; i < 3; i++) {
			effectTarget[i] = -2; // -2 = no effect active
		}
		System.gc();
	}

	/** Spawns 10 particles at the given position. Each particle
	 *  has random scale, rotation, and spin velocity. */
	public static final void spawnParticles(float x, float z) {
		for (int i = 0; i < particles.length; i++) {
			// Depth is spread randomly from 0 to z in fiftieths.
			particles[i].setTranslation(x, 0.3f, MathUtil.random(50) * z / 50.0f);
			particles[i].setRenderingEnable(true);
			float s = 0.25f + (MathUtil.random(50) / 100.0f);
			particles[i].setScale(s, s, s);
			particleAngle[i] = MathUtil.random(30) - 15; // Random orientation
			// Dividing by 0.05 multiplies the spin by 20, giving multiples of 20 from -100 upward.
			particleSpinX[i] = (MathUtil.random(10) - 5) / 0.05f;
			particleSpinY[i] = (MathUtil.random(10) - 5) / 0.05f;
			particleSpinZ[i] = (MathUtil.random(10) - 5) / 0.05f;
			particles[i].setOrientation(particleAngle[i], 0.0f, 1.0f, 0.0f);
		}
		effectEndTime = GameState.time + 1000L;
		effectActive = true;
	}

	/** Same as {@link #spawnParticles} but places all particles at one point and
	 *  replaces their transform with a rotation about the Y axis. */
	public static final void spawnParticlesWithTransform(float x, float z, float sine, float cosine) {
		for (int i = 0; i < particles.length; i++) {
			particles[i].setTranslation(x, 0.3f, z);
			particles[i].setRenderingEnable(true);
			float s = 0.25f + (MathUtil.random(50) / 100.0f);
			particles[i].setScale(s, s, s);
			particleAngle[i] = MathUtil.random(30) - 15;
			particleSpinX[i] = (MathUtil.random(10) - 5) / 0.05f;
			particleSpinY[i] = (MathUtil.random(10) - 5) / 0.05f;
			particleSpinZ[i] = (MathUtil.random(10) - 5) / 0.05f;
			particles[i].setOrientation(particleAngle[i], 0.0f, 1.0f, 0.0f);
			Transform t = new Transform();
			// This replaces the whole transform, including the translation, scale and orientation
			// set above, with a row-major rotation built from the two arguments.
			float[] data = { cosine, 0.0f, -sine, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, sine, 0.0f, cosine, 0.0f, 0.0f,
					0.0f, 0.0f, 1.0f };
			t.set(data);
			particles[i].setTransform(t);
		}
		// This burst lasts 100 ms, while spawnParticles lasts 1000 ms.
		effectEndTime = GameState.time + 100L;
		effectActive = true;
	}

	/**
	 * Activates the visual effect for a specific slot. Slot 0 is replaced by slot 2
	 * if slot 0 is already in use. Resets velocity and animation state for the
	 * chosen slot.
	 *
	 * @param actorIndex
	 *            the actor index to follow, or -1 for the player
	 * @param slot
	 *            the target slot index (0-2)
	 */
	public static final void startEffect(int actorIndex, int slot) {
		// Slot 0 is never overwritten while busy; a second request moves to slot 2, even if slot 2
		// is busy.
		if (slot == 0 && effectTarget[0] != -2) {
			slot = 2;
		}
		// A fresh frame array replaces the one built in initSprites, so no count carries over from
		// an earlier effect.
		spriteFrames[slot] = new int[10];
		effectTarget[slot] = actorIndex;
		effectStartTime[slot] = GameState.time;
		emittedCount[slot] = 0;
		effectProgress[slot] = 0.0f;
		for (int i = 0; i < 10; i++) {
			sprites[slot][i].setAppearance(appearances[5]);
			// Slots 0 and 2 emit sprites at an angle of 60 to 119 degrees with horizontal speed
			// 0.05. Slot 1 gets small random velocities and a random starting frame, so its
			// sprites begin spread out.
			if (slot == 0 || slot == 2) {
				float angle = 60 + MathUtil.random(60);
				spriteVelX[slot][i] = 0.05f * (float) Math.cos(Math.toRadians(angle));
				spriteVelZ[slot][i] = 0.05f * (float) Math.sin(Math.toRadians(angle));
				spriteVelY[slot][i] = MathUtil.random(5) * 0.05f;
				spriteFrames[slot][i] = 0;
			} else {
				spriteVelX[slot][i] = (MathUtil.random(100) - 50) * 0.001f;
				spriteVelZ[slot][i] = (MathUtil.random(100) - 50) * 0.001f;
				spriteVelY[slot][i] = MathUtil.random(100) * 0.003f;
				spriteFrames[slot][i] = MathUtil.random(30);
			}
			sprites[slot][i].setRenderingEnable(false);
			// Removing before adding keeps each sprite attached to the world only once when a slot
			// is restarted.
			world.removeChild(sprites[slot][i]);
			world.addChild(sprites[slot][i]);
		}
	}

	/** Updates the particle meshes and effect sprites. Particles move at half
	 *  of GameCanvas.speed until the effect ends; the per-slot sprites follow
	 *  the player or an actor. */
	public static final void updateSprites() {
		if (effectActive) {
			if (effectEndTime < GameState.time) { // Effect finished
				effectActive = false;
				for (int i = 0; i < particles.length; i++) {
					particles[i].setRenderingEnable(false);
					world.removeChild(world);
				}
			} else { // Effect in progress
				for (int i = 0; i < particles.length; i++) {
					particles[i].translate(0.0f, 0.0f, GameCanvas.speed / 2.0f); // Move at reduced speed
				}
			}
		}
		for (int slot = 0; slot < 3; slot++) {
			if (effectTarget[slot] >= -1) { // Slot has an active effect
				float x;
				float z;
				float y;
				if (effectTarget[slot] == -1) { // Follow the player
					x = GameState.playerX;
					z = GameState.playerZ;
					y = GameState.playerY;
				} else { // Follow the actor
					x = Actors.karts[effectTarget[slot]].x;
					z = Actors.karts[effectTarget[slot]].z;
					y = Actors.karts[effectTarget[slot]].y;
				}

				int j;
				if (slot == 0 || slot == 2) {
					// A new sprite is emitted each time another 10 ms has passed since the effect
					// started; emittedCount counts emissions, so after 35 ms three sprites have
					// been emitted.
					if (GameState.time - effectStartTime[slot] > emittedCount[slot] * 10) {
						// The emission index cycles through all 10 sprites, so the oldest sprite
						// is reused once ten have been emitted.
						int newest = emittedCount[slot] % 10;
						// j picks a sprite 2 to 4 emissions behind the newest one. Subtracting can
						// go below zero, so it wraps: with newest = 1, j can be -1, -2 or -3, which
						// becomes 9, 8 or 7.
						j = newest - 2 - MathUtil.random(3);
						if (j < 0) {
							j += 10;
						}
						spriteFrames[slot][newest] = newest;
						sprites[slot][newest].setRenderingEnable(true);
						sprites[slot][newest].setAppearance(appearances[5]);
						// Frame n of the strip is shown by cropping 32 pixels per frame: n % 5
						// shifted left by 5 gives x offsets 0, 32, 64, 96 or 128 in the top row.
						sprites[slot][newest].setCrop((spriteFrames[slot][newest] % 5) << 5, 0, 32, 32);
						float scale = 0.3f + (MathUtil.random(75) / 100.0f);
						sprites[slot][newest].setScale(scale, scale, scale);
						sprites[slot][newest].setTranslation(x + spriteVelX[slot][newest],
								y + 0.1f + spriteVelY[slot][newest], z + spriteVelZ[slot][newest]);
						for (int i = 0; i < 10; i++) {
							if (i != newest) {
								if (i == j) {
									// The sprite lagging behind the newest one switches to
									// appearances[6] and the second 32-pixel row, while the other
									// sprites keep their current row.
									sprites[slot][i].setAppearance(appearances[6]);
									sprites[slot][i].setCrop((MathUtil.random(4) << 5), 32, 32, 32);
								} else {
									int cropY = sprites[slot][i].getCropY();
									sprites[slot][i].setCrop(MathUtil.random(4) << 5, cropY, 32, 32);
								}
								sprites[slot][i].translate(0.0f, 0.0f, GameCanvas.speed);
								spriteFrames[slot][i]++;
							}
						}
						emittedCount[slot]++;
					} else {
						for (int i = 0; i < 10; i++) {
							sprites[slot][i].translate(0.0f, 0.0f, GameCanvas.speed);
						}
					}

				} else {
					for (j = 0; j < 10; j++) {
						// Frames above 20 draw from row 32 with appearances[6]. Lower frames use
						// row 0 with appearances[5].
						if (spriteFrames[slot][j] > 20) {
							sprites[slot][j].setAppearance(appearances[6]);
							sprites[slot][j].setCrop((MathUtil.random(4) << 5), 32, 32, 32);
						} else {
							sprites[slot][j].setAppearance(appearances[5]);
							sprites[slot][j].setCrop((MathUtil.random(4) << 5), 0, 32, 32);
						}
						sprites[slot][j].setRenderingEnable(true);
						// Offsets grow with the frame count, so a sprite drifts away from the
						// followed position and grows 0.05 in scale per frame, from 0.7 at frame 0
						// to 2.2 at frame 30.
						sprites[slot][j].setTranslation(x + spriteVelX[slot][j] * spriteFrames[slot][j],
								y + spriteVelY[slot][j] * spriteFrames[slot][j],
								z + spriteVelZ[slot][j] * spriteFrames[slot][j]);
						sprites[slot][j].setScale(0.7f + spriteFrames[slot][j] * 0.05f,
								0.7f + spriteFrames[slot][j] * 0.05f, 0.7f + spriteFrames[slot][j] * 0.05f);
						spriteFrames[slot][j] += MathUtil.random(3);
						// Frames advance by 0 to 2 per update at random. Above 30 a sprite
						// restarts at the followed position, so the slot loops.
						if (spriteFrames[slot][j] > 30) {
							spriteFrames[slot][j] = 0;

						}
					}
				}
			}
		}
	}

	public static final void initLevel() {
		GameCanvas.sceneReady = false;
		GameCanvas.loadingProgress = 0;
		GameCanvas.loadingSteps = 5;
		initRenderer();
		GameCanvas.advanceLoading();
		loadTextures(0);
		GameCanvas.advanceLoading();
		// The reset in initRenderer is overridden, so the first kart group uses appearance slot 1.
		appearanceIndex = 0;
		playerGroup = createKartGroup(1, 1);
		playerGroup.translate(Kart.laneBounds[(GameCanvas.difficulty << 1) + 1], 0.0f, 0.0f);
		world.removeChild(playerGroup);
		world.addChild(playerGroup);
		playerGroup.getTransform(playerTransform);
		GameState.initialize();
		GameCanvas.selectedIndex = -1;
		GameCanvas.advanceLoading();
		Background bg = new Background();
		bg.setColorClearEnable(false);
		world.setBackground(bg);
		// This replaces the lane-bound translation set above, but playerTransform already holds the
		// earlier transform.
		playerGroup.setTranslation(0.0f, 0.5f, 0.0f);
		GameCanvas.advanceLoading();
		camera = new Camera();
		// The aspect ratio uses float division; integer division would round it down, for example
		// to 1 on a 240 by 320 screen.
		camera.setPerspective(60.0f, (float) GameCanvas.screenWidth / GameCanvas.screenHeight, 0.1f, 40.0f);
		camera.setTranslation(0.0f, 1.0f, 2.5f);
		camera.setOrientation(20.0f, -1.0f, 0.0f, 0.0f);
		Light levelLight = new Light();
		levelLight.setColor(-1);
		levelLight.setMode(128);
		levelLight.setIntensity(10.0f);
		world.addChild(levelLight);
		world.addChild(camera);
		world.setActiveCamera(camera);
		GameCanvas.advanceLoading();
		GameCanvas.sceneReady = true;
	}

	public static final void stopEffect(int actorIndex) {
		for (int i = 0; i < 3; i++) {
			if (effectTarget[i] == actorIndex) {
				for (int j = 0; j < 10; j++) {
					world.removeChild(sprites[i][j]);
					// Any slot following this actor index returns to -2, the "no effect" marker
					// tested in updateSprites.
					effectTarget[i] = -2;
				}
			}
		}
	}

	public static void setChildRendering(Group group, int childIndex, boolean enable) {
		group.getChild(childIndex).setRenderingEnable(enable);
	}
}
