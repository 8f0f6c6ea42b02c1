/*
 * Runs a grid puzzle game in Processing: the player steers the black sheep to a goal cell while
 * the other sheep react to the same arrow key, with shrubs as walls, lava that kills, and buttons
 * that open gates while a sheep stands on them. Screen flags form a small state machine, advanced
 * by click or space, through the start, level intro, play, win and final win screens. Each arrow
 * press moves the player first, then every other live sheep in list order. isBlocked lets a mover
 * push a sheep that has not yet moved this turn by moving that sheep recursively. The move is then
 * animated for transitionDuration frames, after which doneTransitioning applies lava deaths, the
 * goal exit, level changes and button state.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.AudioSample;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Game state lives in fields of the sketch, and the inner classes read width, height, grid size
 * and images from it, so they can be built only inside a running sketch instance.
 */
public class BlackSheep extends PApplet {
  PImage startScreen;
  PImage finalWinScreen;
  PImage grassBackground;
  PImage lavaImage;
  PImage shrubImage;
  PImage blackSheepImage;
  PImage sheepImage;
  PImage leftOnlySheepImage;
  PImage reverseSheepImage;
  PImage flowersImage;
  /**
   * nextScreen sets one flag and clears the one it came from; when all four are false, draw
   * renders the board and play is under way.
   */
  boolean showStartScreen = true;
  boolean showLevelScreen = false;
  boolean showWinScreen = false;
  boolean showFinalWinScreen = false;
  /**
   * Number of frames a slide lasts; at 30 frames per second a move takes a third of a second.
   * Sheep.draw divides by it, so it must not be zero.
   */
  int transitionDuration = 10;
  int currentTransitionFrame = 0;
  /**
   * While true, keyPressed ignores input and draw calls transition on every frame.
   */
  boolean transitioning = false;
  int level = 1;
  String levelTitle;
  String levelDescription;
  /**
   * Goal cell. The player leaves the grid from here, rightward if the goal is in the last column
   * and downward otherwise.
   */
  int goalX;
  int goalY;
  int gridWidthInSquares = 10;
  int gridHeightInSquares = 10;
  /**
   * Raw lists, cast on each read. Index 0 of sheeps is the player's black sheep, because every
   * level in restart adds it first; doAiMoves and doneTransitioning depend on that.
   */
  ArrayList sheeps = new ArrayList();
  ArrayList shrubs = new ArrayList();
  ArrayList lavas = new ArrayList();
  ArrayList gates = new ArrayList();
  ArrayList buttons = new ArrayList();
  AudioPlayer music;
  AudioSample step1;
  AudioSample step2;
  AudioSample step3;
  AudioSample step4;
  AudioSample winSound;
  AudioSample dieSound;
  Minim minim;

  public void setup() {
    size(500, 500);
    minim = new Minim(this);
    // Four step sounds, one picked at random for each arrow move; the second argument is Minim's
    // buffer size.
    step1 = minim.loadSample("bell1.wav", 2048);
    step2 = minim.loadSample("bell2.wav", 2048);
    step3 = minim.loadSample("bell3.wav", 2048);
    step4 = minim.loadSample("bell4.wav", 2048);
    dieSound = minim.loadSample("step2.wav", 2048);
    winSound = minim.loadSample("baah.wav", 2048);
    // A failed music load leaves music null, and every later use checks for null, so the game runs
    // without music.
    try {
      music = minim.loadFile("fiddle4.wav", 2048);
      music.setLoopPoints(0, 138759);
    } catch (Exception e) {
    }
    // The window title is set only when the sketch is not running online as an applet.
    if (!online) {
      frame.setTitle("Black Sheep");
    }
    // RADIUS makes the button ellipse's 10, 10 a radius, which gives a 20-pixel dot.
    ellipseMode(RADIUS);
    frameRate(30);
    smooth();
    startScreen = loadImage("startScreen.jpg");
    finalWinScreen = loadImage("finalWin.jpg");
    grassBackground = loadImage("grassBackground.jpg");
    lavaImage = loadImage("lava.jpg");
    shrubImage = loadImage("shrub5.png");
    sheepImage = loadImage("sheep8.png");
    blackSheepImage = loadImage("sheep7.png");
    reverseSheepImage = loadImage("sheep9.png");
    leftOnlySheepImage = loadImage("sheep4.png");
    flowersImage = loadImage("flowers.png");

    // Builds level 1. This must follow size(), because Gate computes its drawing box from width
    // and height.
    restart();

    winSound.trigger();
    if (music != null) {
      music.loop();
    }
  }

  /**
   * Closes each sample and the music player before stopping Minim, and then the sketch.
   */
  public void stop() {
    if (music != null) {
      music.close();
    }

    winSound.close();
    dieSound.close();
    step1.close();
    step2.close();
    step3.close();
    step4.close();
    minim.stop();
    super.stop();
  }

  /**
   * Clears every board list and rebuilds the layout for the current level; it is also used to
   * retry a level after a death or R. Only levels 1 to 12 add sheep, and other code reads
   * sheeps.get(0), so level must stay in that range; doneTransitioning keeps it there by wrapping
   * to 1. Coordinates are (column, row) from the top-left.
   */
  public void restart() {
    // Cancels any slide in progress so that the fresh board is drawn at rest.
    transitioning = false;
    sheeps.clear();
    shrubs.clear();
    lavas.clear();
    buttons.clear();
    gates.clear();

    if (level == 1) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 8;
      levelTitle = "Baah World";
      levelDescription = "Use the arrow keys to escape the pasture!";

      shrubs.add(new Shrub(1, 2));
      shrubs.add(new Shrub(1, 3));

      // Column 2, rows 2 to 9: a long wall between the start and the rest of the field.
      for (int i = 2; i < 10; i++) {
        shrubs.add(new Shrub(2, i));
      }

      shrubs.add(new Shrub(3, 2));
      shrubs.add(new Shrub(3, 3));

      shrubs.add(new Shrub(4, 6));
      shrubs.add(new Shrub(4, 7));

      for (int i = 0; i < 8; i++) {
        shrubs.add(new Shrub(5, i));
      }

      shrubs.add(new Shrub(6, 6));
      shrubs.add(new Shrub(6, 7));

      for (int i = 3; i < 10; i++) {
        shrubs.add(new Shrub(8, i));
      }
      
      shrubs.add(new Shrub(7, 3));

      // The player; false gives it the black image.
      sheeps.add(new Sheep(1, 8, false));
    } else if (level == 2) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 5;
      levelTitle = "Hello Sheep";
      levelDescription = "Most sheep follow the herd.";

      for (int i = 0; i < 10; i++) {
        shrubs.add(new Shrub(i, 3));
        shrubs.add(new Shrub(i, 6));
      }

      // Rows 3 and 6 are full shrub walls, so the two white sheep move in their own corridors
      // beside the player.
      sheeps.add(new Sheep(0, 4, false));
      sheeps.add(new Sheep(0, 0, true));
      sheeps.add(new Sheep(0, 9, true));
    } else if (level == 3) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 5;
      levelTitle = "Predictably Opposing";
      levelDescription = "Some sheep move in different ways.";

      for (int i = 0; i < 10; i++) {
        shrubs.add(new Shrub(i, 3));
        shrubs.add(new Shrub(i, 6));
      }

      sheeps.add(new Sheep(1, 4, false));
      sheeps.add(new Sheep(0, 1, true));
      sheeps.add(new Sheep(0, 8, true));
      // ReverseSheep moves opposite to the pressed key, so these move left whenever the player
      // moves right.
      sheeps.add(new ReverseSheep(8, 4, true));
      sheeps.add(new ReverseSheep(9, 1, true));
      sheeps.add(new ReverseSheep(9, 8, true));
    } else if (level == 4) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 0;
      levelTitle = "Environmentally Unfriendly";
      levelDescription = "Use your environment!";

      // A row 5 wall with a gap at column 4, and a column 4 wall with a gap at rows 3 to 6.
      for (int i = 0; i < 10; i++) {
        if (i != 4) {
          shrubs.add(new Shrub(i, 5));
        }
      }

      for (int i = 0; i < 10; i++) {
        if (i < 3 || i > 6) {
          shrubs.add(new Shrub(4, i));
        }
      }

      sheeps.add(new Sheep(0, 9, false));
      sheeps.add(new Sheep(1, 9, true));
      sheeps.add(new Sheep(2, 9, true));
      sheeps.add(new Sheep(2, 2, true));
      sheeps.add(new ReverseSheep(4, 5, true));
      sheeps.add(new ReverseSheep(5, 6, true));
      sheeps.add(new ReverseSheep(6, 3, true));
    } else if (level == 5) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 9;
      levelTitle = "Whoops";
      levelDescription = "Press R to restart";

      sheeps.add(new Sheep(0, 0, false));
      sheeps.add(new Sheep(1, 0, true));
      // LeftOnlySheep tries to move left on any arrow key.
      sheeps.add(new LeftOnlySheep(5, 0, true));
      sheeps.add(new LeftOnlySheep(1, 7, true));

      shrubs.add(new Shrub(1, 1));
      shrubs.add(new Shrub(1, 2));
      shrubs.add(new Shrub(1, 3));
      shrubs.add(new Shrub(1, 4));
      shrubs.add(new Shrub(1, 5));
      shrubs.add(new Shrub(1, 6));

      shrubs.add(new Shrub(2, 7));
      shrubs.add(new Shrub(3, 7));
      shrubs.add(new Shrub(4, 7));
      shrubs.add(new Shrub(5, 7));
      shrubs.add(new Shrub(6, 7));
      shrubs.add(new Shrub(7, 7));
    } else if (level == 6) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 9;
      levelTitle = "Butting Heads";
      levelDescription = "Use the herd against itself!";

      shrubs.add(new Shrub(0, 7));
      shrubs.add(new Shrub(1, 7));
      shrubs.add(new Shrub(2, 7));

      shrubs.add(new Shrub(2, 8));
      shrubs.add(new Shrub(2, 9));
      
      shrubs.add(new Shrub(7, 0));
      shrubs.add(new Shrub(7, 1));
      shrubs.add(new Shrub(7, 2));

      shrubs.add(new Shrub(8, 2));
      shrubs.add(new Shrub(9, 2));
      
      sheeps.add(new Sheep(0, 0, false));
      sheeps.add(new Sheep(2, 0, true));
      sheeps.add(new Sheep(2, 1, true));
      sheeps.add(new Sheep(2, 2, true));
      sheeps.add(new Sheep(1, 2, true));
      sheeps.add(new Sheep(0, 2, true));
      sheeps.add(new ReverseSheep(9, 7, true));
      sheeps.add(new ReverseSheep(8, 7, true));
      sheeps.add(new ReverseSheep(7, 7, true));
      sheeps.add(new ReverseSheep(7, 8, true));
      sheeps.add(new ReverseSheep(7, 9, true));
    } else if (level == 7) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 9;
      levelTitle = "35 Slider";
      levelDescription = "Press R to restart";

      sheeps.add(new Sheep(0, 0, false));
      
      // Fills the top and bottom rows with white sheep, skipping (0,0), where the player stands,
      // and (9,9), the goal.
      for (int i = 0; i < 10; i++) {
        if (i != 0) {
          sheeps.add(new Sheep(i, 0, true));
        }

        if (i != 9) {
          sheeps.add(new Sheep(i, 9, true));
        }
      }

      // Fills columns 0 and 9 for rows 1 to 8. Together with the loop above, this puts a sheep on
      // every border cell except the player's cell and the goal.
      for (int i = 1; i < 9; i++) {
        if (i != 0) {
          sheeps.add(new Sheep(0, i, true));
        }

        if (i != 9) {
          sheeps.add(new Sheep(9, i, true));
        }
      }
      
      // Places a shrub on each cell whose row or column is 1 or 8, within rows and columns 1 to 8:
      // a hollow square inside the ring of sheep.
      for (int i =1; i < 9; i++) {
        for (int j =1; j < 9; j++) {
          if (i<=1 || i >= 8 || j <= 1 || j >= 8) {
            shrubs.add(new Shrub(j, i));
          }
        }
      }

      sheeps.add(new ReverseSheep(5, 5, true));
    } else if (level == 8) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 9;
      levelTitle = "Entourage";
      levelDescription = "Get the flock away.";

      sheeps.add(new Sheep(5, 5, false)); 

      sheeps.add(new Sheep(4, 4, true));
      sheeps.add(new Sheep(5, 4, true));
      sheeps.add(new Sheep(6, 4, true));
      
      sheeps.add(new Sheep(4, 5, true));
      sheeps.add(new Sheep(6, 5, true));
      
      sheeps.add(new Sheep(4, 6, true));
      sheeps.add(new Sheep(5, 6, true));
      sheeps.add(new Sheep(6, 6, true));
      
      shrubs.add(new Shrub(1, 1));
      shrubs.add(new Shrub(8, 8));
      shrubs.add(new Shrub(1, 8));
      shrubs.add(new Shrub(8, 1));

    } else if (level == 9) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 9;
      levelTitle = "I Lava Ewe";
      levelDescription = "Lava burns up sheep!";

      sheeps.add(new Sheep(0, 0, false));

      sheeps.add(new Sheep(2, 2, true));
      sheeps.add(new Sheep(3, 3, true));
      sheeps.add(new Sheep(4, 4, true));
      sheeps.add(new Sheep(5, 5, true));

      shrubs.add(new Shrub(6, 6));

      // Lava on rows 6 and 7 for columns 2 to 7, and on columns 6 and 7 for rows 2 to 5, forming
      // an L of two-wide bands.
      for (int i = 2; i < 8; i++) {
        lavas.add(new Lava(i, 6));
        lavas.add(new Lava(i, 7));
      }

      for (int i = 2; i < 6; i++) {
        lavas.add(new Lava(6, i));
        lavas.add(new Lava(7, i));
      }
    } else if (level == 10) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 0;
      goalY = 9;
      levelTitle = "Baah Gates";
      levelDescription = "Stand on the button to open the gate.";

      sheeps.add(new Sheep(2, 3, false));
      sheeps.add(new Sheep(4, 0, true));

      for (int i = 0; i < 9; i++) {
        shrubs.add(new Shrub(i, 1));
      }

      // Gate between cells (7,3) and (8,3), open only while a live sheep stands on button (9,1).
      Gate g = new Gate(7, 3, 8, 3);
      Button b = new Button(9, 1, g);
      gates.add(g);
      buttons.add(b);

      for (int i = 0; i < 9; i++) {
        shrubs.add(new Shrub(i, 1));
      }
      
      for (int i = 1; i < 10; i++) {
        shrubs.add(new Shrub(i, 2));
      }
      
      shrubs.add(new Shrub(8, 4));

      for (int i = 0; i < 9; i++) {
        shrubs.add(new Shrub(i, 5));
      }

      g = new Gate(5, 6, 6, 6);
      b = new Button(8, 7, g);
      gates.add(g);
      buttons.add(b);
      
      sheeps.add(new Sheep(7, 6, true));

      
      // Gates from (i,6) to (i,7) with no button. They start closed and nothing opens them, so
      // they act as walls between rows 6 and 7 in columns 1 to 5.
      for (int i =1; i <=5; i++) {
        gates.add(new Gate(i, 6, i, 7));
      }

      g = new Gate(8, 9, 9, 9);
      b = new Button(5, 7, g);
      gates.add(g);
      buttons.add(b);
      
     
      shrubs.add(new Shrub(6, 7));
      shrubs.add(new Shrub(7, 7));

      shrubs.add(new Shrub(8, 6));
     
      for (int i =0; i< 9; i++) {
        shrubs.add(new Shrub(i, 8));
      }

    } else if (level == 11) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 5;
      goalY = 9;
      levelTitle = "Spiral";
      levelDescription = "Warning: wool is very flammable.";

      sheeps.add(new Sheep(0, 0, false));

      // Not the player despite white false: only index 0 is steered directly, and ReverseSheep
      // replaces the image anyway.
      sheeps.add(new ReverseSheep(7, 0, false));

      sheeps.add(new Sheep(1, 2, true));

      // The goal (5,9) is fenced from (5,8) above by this gate, which button (3,6) opens.
      Gate g = new Gate(5, 8, 5, 9);
      Button b = new Button(3, 6, g);
      gates.add(g);
      buttons.add(b);

      for (int i = 0; i < 10; i++) {
        lavas.add(new Lava(9, i));
      }

      for (int i = 0; i < 8; i++) {
        shrubs.add(new Shrub(i, 1));
      }

      for (int i = 3; i < 10; i++) {
        shrubs.add(new Shrub(0, i));
      }

      for (int i = 1; i < 7; i++) {
        shrubs.add(new Shrub(i, 3));
      }

      lavas.add(new Lava(7, 4));

      lavas.add(new Lava(7, 6));
      lavas.add(new Lava(7, 7));
      shrubs.add(new Shrub(7, 5));

      for (int i = 2; i < 7; i++) {
        shrubs.add(new Shrub(i, 7));
      }
      shrubs.add(new Shrub(2, 6));
      for (int i = 2; i < 6; i++) {
        shrubs.add(new Shrub(i, 5));
      }

      // Row 9 is shrubs except column 5, so the goal is the only open cell on that row.
      for (int i = 0; i < 9; i++) {
        if (i != 5) {
          shrubs.add(new Shrub(i, 9));
        }
      }
    } else if (level == 12) {
      gridWidthInSquares = 10;
      gridHeightInSquares = 10;
      goalX = 9;
      goalY = 5;
      levelTitle = "Cause and Effect";
      levelDescription = "Sorry I'm not sorry.";

      sheeps.add(new Sheep(1, 5, false));
      
      sheeps.add(new Sheep(1, 1, true));
      sheeps.add(new ReverseSheep(2, 8, true));
      sheeps.add(new Sheep(7, 7, true));
      sheeps.add(new Sheep(6, 1, true));

      for (int i = 0; i < 10; i++) {
        if (i != 6) {
          shrubs.add(new Shrub(i, 0));
        }
      }

      for (int i = 1; i < 7; i++) {
        if (i != 3) {
          shrubs.add(new Shrub(0, i));
        }
      }

      lavas.add(new Lava(6, 0));
      lavas.add(new Lava(0, 3));
      lavas.add(new Lava(2, 3));

      shrubs.add(new Shrub(2, 1));
      shrubs.add(new Shrub(2, 2));

      shrubs.add(new Shrub(7, 1));
      shrubs.add(new Shrub(7, 2));

      lavas.add(new Lava(1, 4));
      for (int i = 2; i < 10; i++) {
        shrubs.add(new Shrub(i, 4));
      }

      for (int i = 0; i < 10; i++) {
        shrubs.add(new Shrub(i, 6));
      }

      shrubs.add(new Shrub(3, 7));

      lavas.add(new Lava(0, 7));
      lavas.add(new Lava(1, 7));
      lavas.add(new Lava(2, 7));

      shrubs.add(new Shrub(5, 7));
      shrubs.add(new Shrub(6, 7));

      shrubs.add(new Shrub(5, 8));
      shrubs.add(new Shrub(6, 8));
      shrubs.add(new Shrub(8, 7));

      lavas.add(new Lava(0, 8));

      for (int i = 0; i < 10; i++) {
        lavas.add(new Lava(i, 9));
      }
      
      Button b;

      // Four gates split row 5, the player's corridor to the goal at (9,5), into sections; each
      // section opens only while a live sheep stands on its button.
      Gate g = new Gate(2, 5, 3, 5);
      b = new Button(4, 8, g);
      gates.add(g);
      buttons.add(b);

      g = new Gate(4, 5, 5, 5);
      b = new Button(9, 7, g);
      gates.add(g);
      buttons.add(b);

      g = new Gate(6, 5, 7, 5);
      b = new Button(6, 2, g);
      gates.add(g);
      buttons.add(b);

      g = new Gate(8, 5, 9, 5);
      b = new Button(1, 3, g);
      gates.add(g);
      buttons.add(b);
    }
  }

  /**
   * Advances the slide before painting so that each frame shows the next step. The screens are
   * tested in order, so if several flags were set, the first one wins.
   */
  public void draw() {
    if (transitioning) {
      transition();
    }

    background(0);
    strokeWeight(1);

    if (showStartScreen) {
      image(startScreen, 0, 0);
    } else if (showLevelScreen) {
      stroke(255);
      fill(255);
      textSize(36);
      // Text is centred by subtracting half its measured width from 250, the middle of the
      // 500-pixel window; textWidth uses the size set just before it.
      float w = textWidth("Level " + level);
      text("Level " + level, 250-w/2, 180);
      textSize(24);
      w = textWidth(levelTitle);
      text(levelTitle, 250-w/2, 270);
      textSize(18);
      w = textWidth(levelDescription);
      text(levelDescription, 250-w/2, 350);
      stroke(100);
      fill(100);
      text("(click or space to begin)", 250-textWidth("(click or space to begin)")/2, 480);
    } else if (showWinScreen) {
      stroke(255);
      fill(255);
      textSize(36);
      text("You Win!", 180, 220);
      textSize(22);
      text("(click or space for next level)", 100, 260);
    } else if (showFinalWinScreen) {
      image(finalWinScreen, 0, 0);
    } else {
      // The board is painted back to front: grass, goal flowers, shrubs, lava, buttons, live
      // sheep, grid lines, gates, border, then the exit mark.
      background(color(0, 100, 0));
      image(grassBackground, 0, 0);

      // Integer cell size: with 500 pixels and 10 squares, each cell is 50 by 50.
      int squareWidth = width/gridWidthInSquares;
      int squareHeight = height/gridHeightInSquares;

      image(flowersImage, goalX*squareWidth, goalY*squareHeight);

      for (int i = 0; i < shrubs.size(); i++) {
        ((Shrub)shrubs.get(i)).draw();
      }

      for (int i = 0; i < lavas.size(); i++) {
        ((Lava)lavas.get(i)).draw();
      }

      for (int i =0; i < buttons.size(); i++) {
        ((Button)buttons.get(i)).draw();
      }

      for (int i = 0; i < sheeps.size(); i++) {
        // Dead sheep stay in the list but are not drawn.
        if (((Sheep)sheeps.get(i)).alive) {
          ((Sheep)sheeps.get(i)).draw();
        }
      }

      fill(0);
      stroke(0);
      for (int i = 0; i < gridWidthInSquares; i++) {
        line(i*squareWidth, 0, i*squareWidth, height);
      }
      for (int i = 0; i < gridHeightInSquares; i++) {
        line(0, i*squareHeight, width, i*squareHeight);
      }

      // Gates are drawn after the grid lines so that their bars sit on top of the cell borders.
      for (int i = 0; i < gates.size(); i++) {
        ((Gate)gates.get(i)).draw();
      }

      noFill();
      strokeWeight(4);
      stroke(color(200, 100, 25));
      rect(0, 0, width-1, height-1);
      fill(color(15, 143, 56));
      strokeWeight(1);
      stroke(color(15, 143, 56));
      // A green strip marks the side the player will exit through, matching the direction
      // doneTransitioning pushes it. For goal (9,8) it is a 3-pixel strip at x 497 along the right
      // edge; for goal (5,9) it is a strip at y 497 along the bottom edge.
      if (goalX == gridWidthInSquares-1) {
        rect((goalX+1)*squareWidth-3, goalY*squareHeight, 3, squareHeight);
      } else {
        rect(goalX*squareWidth, (goalY+1)*squareHeight-3, squareWidth, 3);
      }
    }
  }

  public void mousePressed() {
    nextScreen();
  }

  /**
   * Start goes to the level intro, the final win screen goes back to start, the win screen goes to
   * the next level's intro, and the intro goes to play. During play this does nothing.
   */
  public void nextScreen() {
    if (showStartScreen) {
      showStartScreen = false;
      showLevelScreen = true;
    } else if (showFinalWinScreen) {
      showFinalWinScreen = false;
      showStartScreen = true;
    } else if (showWinScreen) {
      showWinScreen = false;
      showLevelScreen = true;
    } else if (showLevelScreen) {
      showLevelScreen = false;
    }
  }

  /**
   * Starts at 1 to skip the player. A sheep already pushed this turn has finishedTurn set, so it
   * keeps that single move.
   */
  public void doAiMoves(int keyCode) {
    for (int i = 1; i < sheeps.size(); i++) {
      if (((Sheep)sheeps.get(i)).alive == true && ((Sheep)sheeps.get(i)).finishedTurn == false) {
        ((Sheep)sheeps.get(i)).move(keyCode);
      }
    }
  }

  /**
   * Called once per frame while sliding; after transitionDuration frames the move is settled.
   */
  public void transition() {
    currentTransitionFrame++;
    if (currentTransitionFrame >= transitionDuration) {
      doneTransitioning();
    }
  }

  /**
   * Settles a finished slide in this order: lava deaths, player death, goal exit, level
   * completion, and then gate state. Because it runs after the animation, these effects appear
   * only once the sheep have finished sliding, not at the key press.
   */
  public void doneTransitioning() {
    transitioning = false;
    boolean deadSheepThisMove = false;
    // Any live sheep on a lava cell dies. Several deaths in one move still play the sound only
    // once.
    for (int i = 0; i < sheeps.size(); i++) {
      Sheep s = (Sheep)sheeps.get(i);
      if (s.alive == true) {
        for (int j = 0; j < lavas.size(); j++) {
          Lava l = (Lava)lavas.get(j);
          if (s.x == l.x && s.y == l.y) {
            s.alive = false;
            System.out.println("Dead sheep.");
            deadSheepThisMove = true;
          }
        }
      }
    }
    if (deadSheepThisMove) {
      dieSound.trigger();
    }
    // If the player died, the same level is rebuilt and its intro is shown; the checks below then
    // see the fresh board.
    if (((Sheep)sheeps.get(0)).alive == false) {
      showLevelScreen = true;
      restart();
    }
    // Reaching the goal starts one more slide, off the grid. All live sheep get prev equal to
    // their position so that only the player animates, and the player steps past the edge
    // directly, skipping isBlocked. Example: at goal (9,8), x becomes 10, and the next call finds
    // x >= gridWidthInSquares and completes the level.
    if (((Sheep)sheeps.get(0)).x == goalX && ((Sheep)sheeps.get(0)).y == goalY) {
      if (goalX == gridWidthInSquares-1) {
        for (int i = 0; i < sheeps.size(); i++) {
          Sheep s = (Sheep)sheeps.get(i);
          if (s.alive == true) {
            s.prevX = s.x;
            s.prevY = s.y;
          }
        }
        ((Sheep)sheeps.get(0)).x++;
        transitioning = true;
        currentTransitionFrame=0;
        return;
      } else {
        for (int i = 0; i < sheeps.size(); i++) {
          Sheep s = (Sheep)sheeps.get(i);
          if (s.alive == true) {
            s.prevX = s.x;
            s.prevY = s.y;
          }
        }
        ((Sheep)sheeps.get(0)).y++;
        transitioning = true;
        currentTransitionFrame=0;
        return;
      }
    }else if (((Sheep)sheeps.get(0)).x >= gridWidthInSquares || ((Sheep)sheeps.get(0)).y > gridHeightInSquares-1) { // left the grid
      level++;
      // After level 12 the final screen shows and play starts again from level 1.
      if (level > 12) {
        showFinalWinScreen = true;
        level = 1;
      } else {
        showWinScreen = true;
      }
      // The next level is built now so that its intro screen can show its title.
      restart();
      winSound.trigger();
    }

    // Each button first closes its gate, then reopens it if any live sheep stands on the button,
    // so a gate stays open only while its button is occupied.
    for (int i =0; i < buttons.size(); i++) {
      Button b = (Button)buttons.get(i);
      b.gate.open = false;
      for (int j = 0; j < sheeps.size(); j++) {
        Sheep s = (Sheep)sheeps.get(j);
        if (s.alive == true) {
          if (s.x == b.x && s.y == b.y) {
            b.gate.open = true;
          }
        }
      }
    }
  }

  /**
   * Input is ignored during a slide, so each move is fully settled before the next one starts.
   */
  public void keyPressed() {
    if (transitioning) {
      return;
    }


    if (key == CODED) {
      // Clears every sheep's finishedTurn before the moves so each sheep can move, or be pushed,
      // once this turn. Coded keys other than arrows clear it too but move nothing.
      for (int i = 0; i < sheeps.size(); i++) {
        ((Sheep)sheeps.get(i)).finishedTurn = false;
      }
      // check for arrow key
      if (keyCode == UP || keyCode == DOWN || keyCode == LEFT || keyCode == RIGHT) {
        // random(1) gives a value in [0, 1), and each quarter picks one of the four step sounds;
        // for example, 0.6 plays step3.
        double r = random(1);
        if (r < 0.25f) {
          step1.trigger();
        } else if (r < 0.5f) {
          step2.trigger();
        } else if (r < 0.75f) {
          step3.trigger();
        } else {
          step4.trigger();
        }
        // user's move (Player one is always first)
        ((Sheep)sheeps.get(0)).move(keyCode);
        // The herd moves and a new slide starts on arrow keys only.
        doAiMoves(keyCode);
        // Starts the slide at frame 0; the sheep are drawn moving from prev toward their new cells
        // over the next frames.
        transitioning = true;
        currentTransitionFrame=0;
      }
      // other keys
    } else {
      // space bar
      if (keyCode == 32) {
        // keyCode 32 is the space bar, which acts like a mouse click.
        nextScreen();
      } else if (key=='r' || key=='R') {
        // R replays the current level from its intro screen.
        showLevelScreen = true;
        dieSound.trigger();
        restart();
        //m is mute
      } else if (key=='m' || key=='M') {
        // winSound's mute state is used as the state of every sound, so M toggles all of them
        // together.
        if (winSound.isMuted()) {
          if (music != null) {
            music.unmute();
          }
          step1.unmute();
          step2.unmute();
          step3.unmute();
          step4.unmute();
          winSound.unmute();
          dieSound.unmute();
        } else {
          if (music != null) {
            music.mute();
          }
          step1.mute();
          step2.mute();
          step3.mute();
          step4.mute();
          winSound.mute();
          dieSound.mute();
        }
      }
    }
  }

  /**
   * Returns whether a one-step move from (px,py) to (newX,newY) is refused. It checks, in order,
   * the grid edge, shrubs, closed gates between the two cells, and then sheep. Lava never blocks;
   * it kills only after the slide. Because targets are always adjacent, the edge test only needs
   * to look one cell past each side.
   */
  public boolean isBlocked(int px, int py, int newX, int newY) {
    if (newX == -1 || newX == gridWidthInSquares) return true;
    if (newY == -1 || newY == gridHeightInSquares) return true;

    for (int i = 0; i < shrubs.size(); i++) {
      Shrub s = (Shrub)shrubs.get(i);
      if (s.x == newX && s.y == newY) {
        return true;
      }
    }

    // A closed gate blocks only the crossing between its two cells, in either direction; other
    // moves into those cells pass.
    for (int i =0; i < gates.size(); i++) {
      Gate g = (Gate)gates.get(i);
      if (!g.open) {
        if (px == g.x1 && py == g.y1) {
          if (newX == g.x2 && newY == g.y2) {
            return true;
          }
        } else if (px == g.x2 && py == g.y2) {
          if (newX == g.x1 && newY == g.y1) {
            return true;
          }
        }
      }
    }

    // check every sheep, so that we can recursively move some of the sheep
    for (int i = 0; i < sheeps.size(); i++) {
      // A live sheep in the target cell blocks if it already moved this turn; otherwise it is
      // moved now and blocks only if that move fails. The pushed sheep applies its own rule to the
      // sketch's pressed keyCode rather than to the pusher's direction, so a ReverseSheep pushed
      // during a RIGHT press tries to go left. Dead sheep are skipped, so they never block.
      Sheep sheep = (Sheep)sheeps.get(i);
      if (sheep.alive) {
        if (sheep.x == newX && sheep.y == newY) {
          if (sheep.finishedTurn) {
            // the sheep may have moved out of the way, but we already finished it's moves, so we're blocked
            return true;
          } else {
            // try to move the sheep, and if it succeeds, then we're NOT blocked...

            return !sheep.move(keyCode);
          }
        }
      }
    }

    return false;
  }

  /**
   * Impassable cell, drawn scaled to one grid square.
   */
  class Shrub {
    int x;
    int y;
    
    Shrub (int enterX, int enterY) {
      x = enterX;
      y = enterY;
      
    }
    
    public void draw() {
      int squareWidth = width/gridWidthInSquares;
      int squareHeight = height/gridHeightInSquares;
      
      image(shrubImage, x*squareWidth, y*squareHeight, squareWidth, squareHeight);
    }
  }
  
  /**
   * Cell that never blocks movement but kills any live sheep standing on it when a slide ends.
   */
  class Lava {
    int x, y;

    Lava(int xEnter, int yEnter) {
      x = xEnter;
      y = yEnter;
    }

    public void draw() {
      int squareWidth = width/gridWidthInSquares;
      int squareHeight = height/gridHeightInSquares;
      image(lavaImage, x*squareWidth, y*squareHeight, squareWidth, squareHeight);
    }
  }

  /**
   * Cell that holds its gate open while any live sheep stands on it; buttons do not block
   * movement.
   */
  class Button {
    int x;
    int y;
    Gate gate;

    Button(int enterX, int enterY, Gate enterGate) {
      x = enterX;
      y = enterY;
      gate = enterGate;
    }

    public void draw() {
      int squareWidth = width/gridWidthInSquares;
      int squareHeight = height/gridHeightInSquares;
      fill(color(100, 100, 100));
      stroke(color(100, 100, 100));
      rect(x*squareWidth, y*squareHeight, squareWidth, squareHeight);
      fill(color(0, 200, 0));
      stroke(color(0, 200, 0));
      ellipse (x*squareWidth+squareWidth/2, y*squareHeight+squareHeight/2, 10, 10);
    }
  }

  /**
   * Barrier between two adjacent cells. It is closed by default and opened only by its button's
   * check in doneTransitioning.
   */
  class Gate {
    int x1;
    int y1;
    int x2;
    int y2;
    int drawX;
    int drawY;
    int drawWidth;
    int drawHeight;
    boolean open = false;

    Gate(int enterX1, int enterY1, int enterX2, int enterY2) {
      x1 = enterX1;
      y1 = enterY1;
      x2 = enterX2;
      y2 = enterY2;
      // The drawing box is fixed at construction, so the grid size must already be set, which
      // restart does before building gates. Vertically stacked cells (x1 == x2) get a
      // 20-pixel-tall bar centred on the top edge of (x2,y2); side-by-side cells get a
      // 20-pixel-wide bar centred on the left edge of (x2,y2). That bar falls between the two
      // cells when the second cell is the lower or right one, as in every gate built here.
      // Example: Gate(7,3,8,3) draws at x 390, y 150, 20 by 50.
      int squareWidth = width/gridWidthInSquares;
      int squareHeight = height/gridHeightInSquares;
      if (x1 == x2) {
        drawX = x1 * squareWidth;
        drawY = y2*squareHeight - 10;
        drawWidth = squareWidth;
        drawHeight = 20;
      } else {
        drawX = x2*squareWidth - 10;
        drawY = y1*squareHeight;
        drawWidth = 20;
        drawHeight = squareHeight;
      }
    }

    public void draw() {
      fill (color(200, 100, 25));
      stroke(color(225, 125, 50));
      if (!open) {
        rect(drawX, drawY, drawWidth, drawHeight);
      }
    }
  }


  /**
   * A grid mover that follows the pressed arrow key. finishedTurn starts true and is cleared for
   * all sheep on each arrow press; prevX and prevY hold the cell the slide animates from.
   */
  class Sheep {
    int x;
    int y;
    /**
     * False selects the black image; the player is identified by list position, not by this flag.
     */
    boolean white;
    boolean alive = true;
    int prevX, prevY;
    boolean finishedTurn = true;
    PImage mySheepImage = sheepImage;
    Sheep(int enterX, int enterY, boolean isItWhite) {
      x = enterX;
      y = enterY;
      white = isItWhite;
      if (white == false) {
        mySheepImage = blackSheepImage;
      }
    }
    // returns true if was able to move up
    public boolean goUp() {
      // Each go method asks isBlocked, which may first push other sheep out of the way, and
      // changes position only if the way is free.
      if (isBlocked(x, y, x, y-1)) {
        return false;
      } else {
        y--;
        return true;
      }
    }
    // returns true if was able to move down
    public boolean goDown() {
      if (isBlocked(x, y, x, y+1)) {
        return false;
      } else {
        y++;
        return true;
      }
    }
    // returns true if was able to move left
    public boolean goLeft() {
      if (isBlocked(x, y, x-1, y)) {
        return false;
      } else {
        x--;
        return true;
      }
    }
    // returns true if was able to move right
    public boolean goRight() {
      if (isBlocked(x, y, x+1, y)) {
        return false;
      } else {
        x++;
        return true;
      }
    }
    /**
     * Marks the turn as finished before trying to move, so a sheep reached again later in the same
     * turn counts as an obstacle, and a chain of recursive pushes cannot loop back onto itself.
     * prev is set even when the sheep is blocked, so a stuck sheep animates with zero offset.
     */
    public boolean move(int keyCode) {
      finishedTurn = true;
      // move based on arrow keys
      boolean couldMove = false;
      prevX = x;
      prevY = y;
      if (keyCode == UP) {
        couldMove = goUp();
      } else if (keyCode == DOWN) {
        couldMove = goDown();
      } else if (keyCode == LEFT) {
        couldMove = goLeft();
      } else if (keyCode == RIGHT) {
        couldMove = goRight();
      }
      return couldMove;
    }

    public void draw() {
      int squareWidth = width/gridWidthInSquares;
      int squareHeight = height/gridHeightInSquares;
      // Integer division: with 50-pixel squares and 10 frames, a one-cell move advances 5 pixels a
      // frame, so at frame 4 the image is 20 pixels past prev. Frame 10 is never drawn mid-slide,
      // because transition ends the slide first.
      if (transitioning) {
        // per-frame step; the total change ranges from 0 to squareWidth
        int xChange = squareWidth * (x - prevX) / transitionDuration;
        int yChange = squareHeight * (y - prevY) / transitionDuration;
        image(mySheepImage, prevX*squareWidth + (currentTransitionFrame * xChange), prevY*squareHeight + (currentTransitionFrame * yChange));
      } else {
        image(mySheepImage, x*squareWidth, y*squareHeight);
      }
    }
  }
  /**
   * Moves opposite to the pressed key. A non-arrow key returns false without moving and without
   * updating prev.
   */
  class ReverseSheep extends Sheep {
    ReverseSheep (int initX, int initY, boolean isItWhite) {
      super(initX, initY, isItWhite);
      mySheepImage = reverseSheepImage;
    }
    public boolean move(int keyCode) {
      finishedTurn = true;
      if (keyCode == UP) {
        return super.move(DOWN);
      } else if (keyCode == DOWN) {
        return super.move(UP);
      } else if (keyCode == LEFT) {
        return super.move(RIGHT);
      } else if (keyCode == RIGHT) {
        return super.move(LEFT);
      }
      return false;
    }
  }
  /**
   * Tries to move left whatever key is given, including when it is pushed from another direction.
   */
  class LeftOnlySheep extends Sheep {
    LeftOnlySheep (int initX, int initY, boolean isItWhite) {
      super(initX, initY, isItWhite);
      mySheepImage = leftOnlySheepImage;
    }
    public boolean move(int keyCode) {
      return super.move(LEFT);
    }
  }
  /**
   * Launches the sketch as a desktop application with the given window background colour.
   */
  static public void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#ECE9D8", "BlackSheep" });
  }
}
