/*
 * Tests the BlackSheep Processing sketch by starting it once in a real window, stopping its draw
 * loop, and then driving it by setting key fields and calling its handlers directly. Every test
 * shares one static sketch. play() reloads a level and clears the screen flags, and arrows()
 * finishes each slide by stepping transition() until the slide ends. The first test has an Order
 * annotation so that it runs first and sees the state setup left behind; the other tests set up
 * their own level with play().
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ddf.minim.Controller;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import processing.core.PApplet;

/** Runs the real sketch in a window, as Processing does, and plays it through its own handlers. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlackSheepTest {
  /**
   * State carries over from one test to the next, which is why each test begins with play()
   * instead of relying on what the last test left.
   */
  static BlackSheep sketch = new BlackSheep();

  @BeforeAll
  static void start() throws InterruptedException {
    PApplet.runSketch(new String[] {"BlackSheep"}, sketch);
    // Polls up to 300 times at 100 ms each, about 30 seconds, until the first frame shows that
    // setup has finished.
    for (int i = 0; i < 300 && sketch.frameCount == 0; i++) {
      Thread.sleep(100);
    }
    // With draw stopped, only the calls made by the tests advance the game.
    sketch.noLoop();
    Thread.sleep(500);
  }

  /** Enters a level the way the game does and starts play on it. */
  static void play(int level) {
    sketch.level = level;
    // The level is set before restart() so that restart() builds that level; the screen flags are
    // cleared afterwards so the board is in play.
    sketch.restart();
    sketch.showStartScreen = false;
    sketch.showLevelScreen = false;
    sketch.showWinScreen = false;
    sketch.showFinalWinScreen = false;
  }

  /** Presses each arrow key (U, D, L or R) and lets its slide end, as draw() does. */
  static void arrows(String keys) {
    for (char c : keys.toCharArray()) {
      sketch.key = PApplet.CODED;
      // The position of c in "UDLR" selects the matching code; any other letter gives -1 and
      // throws ArrayIndexOutOfBoundsException.
      sketch.keyCode = new int[] {PApplet.UP, PApplet.DOWN, PApplet.LEFT, PApplet.RIGHT}[
          "UDLR".indexOf(c)];
      sketch.keyPressed();
      // Finishing the slide here matters because a key pressed during a slide is ignored, as the
      // slide test below shows.
      while (sketch.transitioning) {
        sketch.transition();
      }
    }
  }

  static void type(char c) {
    sketch.key = c;
    // Letter key codes are the upper-case character, so 'r' gives 82.
    sketch.keyCode = Character.toUpperCase(c);
    sketch.keyPressed();
  }

  static BlackSheep.Sheep sheep(int i) {
    return (BlackSheep.Sheep) sketch.sheeps.get(i);
  }

  static void assertAt(int x, int y, int i) {
    // The coordinates are compared as one "x,y" string so a failure shows both at once, for
    // example expected "1,7" but got "1,8".
    assertEquals(x + "," + y, sheep(i).x + "," + sheep(i).y, "sheep " + i);
  }

  @Test
  @Order(1)
  void startLoadsEverythingAndShowsTheStartScreen() {
    for (Object loaded : new Object[] {sketch.startScreen, sketch.finalWinScreen,
        sketch.grassBackground, sketch.lavaImage, sketch.shrubImage, sketch.blackSheepImage,
        sketch.sheepImage, sketch.leftOnlySheepImage, sketch.reverseSheepImage,
        sketch.flowersImage, sketch.step1, sketch.step2, sketch.step3, sketch.step4,
        sketch.winSound, sketch.dieSound}) {
      assertNotNull(loaded);
    }
    assertEquals("Black Sheep", sketch.frame.getTitle());
    assertEquals(500, sketch.width);
    assertTrue(sketch.showStartScreen);
    assertEquals(1, sketch.level);
    // Level 1 starts sheep 0 at (1,8).
    assertAt(1, 8, 0);
  }

  @Test
  void clicksAndSpaceLeadThroughTheScreens() {
    play(1);
    sketch.showStartScreen = true;
    // A click moves from the start screen to the level screen, and a space then dismisses it. A
    // space on the win screen leads to the level screen, and a click on the final win screen
    // returns to the start screen.
    sketch.mousePressed();
    assertTrue(sketch.showLevelScreen);
    assertFalse(sketch.showStartScreen);
    type(' ');
    assertFalse(sketch.showLevelScreen);
    type(' ');
    assertFalse(sketch.showStartScreen || sketch.showLevelScreen);
    sketch.showWinScreen = true;
    type(' ');
    assertTrue(sketch.showLevelScreen);
    assertFalse(sketch.showWinScreen);
    play(1);
    sketch.showFinalWinScreen = true;
    sketch.mousePressed();
    assertTrue(sketch.showStartScreen);
    assertFalse(sketch.showFinalWinScreen);
  }

  @Test
  void anArrowMovesOneSquareAndKeysDuringTheSlideAreIgnored() {
    play(1);
    sketch.key = PApplet.CODED;
    sketch.keyCode = PApplet.UP;
    sketch.keyPressed();
    assertTrue(sketch.transitioning);
    // The second press is ignored: sheep 0 has moved only from (1,8) to (1,7).
    sketch.keyPressed();
    assertAt(1, 7, 0);
    for (int i = 0; i < sketch.transitionDuration; i++) {
      sketch.transition();
    }
    assertFalse(sketch.transitioning);
  }

  @Test
  void theHerdMovesEachKindItsOwnWay() {
    play(3);
    arrows("R");
    // On level 3, sheep 0 goes right from (1,4) to (2,4) while sheep 3 goes left from (8,4) to
    // (7,4).
    assertAt(2, 4, 0);
    assertAt(1, 1, 1);
    assertAt(7, 4, 3);
    play(5);
    arrows("D");
    assertAt(0, 1, 0);
    assertAt(1, 0, 1);
    assertAt(4, 0, 2);
    assertAt(0, 7, 3);
    play(5);
    sketch.key = PApplet.CODED;
    sketch.keyCode = PApplet.SHIFT;
    sketch.keyPressed();
    assertFalse(sketch.transitioning);
    // SHIFT is a coded key but not an arrow, so no slide starts and sheep 2 stays at its start of
    // (5,0); the down press above had moved it to (4,0).
    assertAt(5, 0, 2);
  }

  @Test
  void edgesShrubsAndGatesBlockAndSheepInTheWayArePushed() {
    play(5);
    arrows("UL");
    assertAt(0, 0, 0);
    // Sheep 0 pushes sheep 1 one square ahead of it.
    arrows("R");
    assertAt(1, 0, 0);
    assertAt(2, 0, 1);
    play(1);
    arrows("R");
    assertAt(1, 8, 0);
    play(3);
    // Sheep 0 starts at (1,4) and sheep 3 at (8,4) and they move toward each other; they stop side
    // by side at (4,4) and (5,4).
    arrows("RRRR");
    assertAt(4, 4, 0);
    assertAt(5, 4, 3);
    play(10);
    arrows("RRRRRR");
    assertAt(7, 3, 0);
  }

  @Test
  void lavaBurnsSheepAndTheBlackSheepRestartsTheLevel() {
    play(9);
    // One step down burns sheep 4. The later steps reset level 9 with every sheep alive and the
    // level screen shown.
    arrows("D");
    assertFalse(sheep(4).alive);
    assertTrue(sheep(3).alive);
    arrows("DDDDDRR");
    assertTrue(sheep(0).alive);
    assertTrue(sheep(4).alive);
    assertTrue(sketch.showLevelScreen);
    assertEquals(9, sketch.level);
    assertAt(0, 0, 0);
  }

  @Test
  void aGateIsOpenOnlyWhileASheepStandsOnItsButton() {
    play(10);
    arrows("LLURRRRRRRD");
    assertTrue(((BlackSheep.Gate) sketch.gates.get(0)).open);
    arrows("RRRRRRRRR");
    assertAt(9, 3, 0);
    arrows("DDDDLLLLLLD");
    assertAt(1, 6, 2);
    play(10);
    // The final U moves the sheep off the button, and the gate closes again.
    arrows("LLURRRRRRRDU");
    assertFalse(((BlackSheep.Gate) sketch.gates.get(0)).open);
  }

  @Test
  void everyLevelIsWonInTurnThenTheFinalWinScreenLeadsBackToLevelOne() {
    // Each entry wins[i] solves level i + 1. After level 12 the level wraps to 1 and the final win
    // screen is shown.
    String[] wins = {"UUUULUUURRRRDDDDLDDDRRRRUUUULUURRRDDDDDD", "DRRRRRRRRR", "DRRRRRRRR",
        "UULURRRRUUURUUURRRR", "RDRDDDDDLRRRRRRDDLDDR", "DDDRRRRDDDLDDDRRRRR",
        "DRULDRULDRULDRULDRULDRULDRULDRULDRULDRULDRULDRULDRULDRULDRULDRULDRULD",
        "DDRRDURRDD", "DDDDDDDDDRRRRRRRRR", "LLURRRRRRRDRRRRRRRRRDDDDLLLLLLLDRDDRRRRLLLLLLLLL",
        "LUUUUUUUURRRRRRRRDDDDDLDDDLLLLULLURRRD", "LLDRRURRRDRRRDR"};
    play(1);
    for (int level = 1; level <= 12; level++) {
      arrows(wins[level - 1]);
      assertEquals(level == 12 ? 1 : level + 1, sketch.level);
      assertTrue(level == 12 ? sketch.showFinalWinScreen : sketch.showWinScreen);
      type(' ');
      assertTrue(level == 12 ? sketch.showStartScreen : sketch.showLevelScreen);
      type(' ');
    }
    assertAt(1, 8, 0);
  }

  @Test
  void rRestartsTheLevel() {
    play(3);
    arrows("RD");
    type('r');
    assertTrue(sketch.showLevelScreen);
    // 'r' puts sheep 0 and sheep 3 back at their starts, (1,4) and (8,4).
    assertAt(1, 4, 0);
    assertAt(8, 4, 3);
  }

  @Test
  void mMutesAndUnmutesEverySound() {
    List<Controller> sounds = new ArrayList<>(List.of(sketch.step1, sketch.step2, sketch.step3,
        sketch.step4, sketch.winSound, sketch.dieSound));
    // The music is checked only when the sketch loaded it.
    if (sketch.music != null) {
      sounds.add(sketch.music);
    }
    type('m');
    for (Controller sound : sounds) {
      assertTrue(sound.isMuted());
    }
    // Both 'm' and 'M' toggle muting, so the second press unmutes every sound.
    type('M');
    for (Controller sound : sounds) {
      assertFalse(sound.isMuted());
    }
  }
}
