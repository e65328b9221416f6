/*
 * These JUnit 4 tests drive the game's panel directly rather than through real input or a running
 * clock. setUp builds the window and menu, then reads private fields of MM by reflection so the
 * tests can edit and inspect the same grid and player arrays the game uses. Key presses go
 * straight to the panel's first key listener, and each tick is one direct call to actionPerformed.
 * Most tests begin with stand, and tearDown deletes the save file that the save tests write to the
 * working directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opens the game as main does, stops MM's timer and ticks by hand, so results do not depend on
 * timing. Cell codes as in MM: 1 dirt, 2 grass, 3 stone, 4 cobble, 5 log, 7 sand, 8 bedrock.
 */
public class MicrominerTest {
	
	private Microminer frame;
	private MM mm;
	private JMenu options;
	private int[][] map;
	private int[] x;
	private int[] y;
	
	@Before
	public void setUp() throws Exception {
		frame = new Microminer();
		frame.buildMenuBar();
		mm = get(frame, "mm");
		((Timer) get(mm, "timer")).stop();
		// Posting an empty task and waiting for it lets events already queued during window
		// creation finish before any field is read.
		SwingUtilities.invokeAndWait(() -> { });
		options = frame.getJMenuBar().getMenu(0);
		// The tests rely on these being MM's own arrays, so writes here change the game and MM's
		// updates show up here.
		map = get(mm, "map");
		x = get(mm, "x");
		y = get(mm, "y");
	}
	
	@After
	public void tearDown() {
		frame.dispose();
		new File("map.mtf").delete();
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T get(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, not its superclasses, and
		// throws NoSuchFieldException for an unknown name.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
	
	private void press(int key) {
		// The event carries only a key code and no character, and only the first registered
		// listener receives it.
		mm.getKeyListeners()[0].keyPressed(new KeyEvent(mm, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}
	
	private void tick(int times) {
		for(int i = 0; i < times; i++) {
			// The null event stands for one timer step.
			mm.actionPerformed(null);
		}
	}
	
	/**
	 * Empties the grid, lays a floor of the given code in row 11 and stands the player on it in
	 * the given column.
	 */
	private void stand(int col, int floor) {
		for(int[] row : map) {
			Arrays.fill(row, 0);
		}
		Arrays.fill(map[11], floor);
		// Cells are 16 pixels wide, so column 5 gives x 80, and y 160 puts the player in row 10,
		// just above the floor in row 11.
		x[0] = col * 16;
		y[0] = 160;
		tick(1);
	}
	
	@Test
	public void startShowsWindowWhoseMenuDrivesThePanel() throws Exception {
		assertTrue(frame.isShowing());
		assertSame(mm, frame.getContentPane().getComponent(0));
		assertEquals("Options", options.getText());
		String[] names = { "New", "Close", null, "Low Graphics", null, "Save", "Load" };
		for(int i = 0; i < names.length; i++) {
			assertEquals(names[i], options.getItem(i) == null ? null : options.getItem(i).getText());
		}
		// Dividing by 16 and adding one gives the row under the player's feet.
		assertEquals(2, map[y[0] / 16 + 1][x[0] / 16]);
		
		stand(3, 0);
		options.getItem(0).doClick();
		assertEquals(8, map[31][0]);
		options.getItem(3).doClick();
		assertFalse((Boolean) get(mm, "graphics"));
		options.getItem(5).doClick();
		map[0][0] = 9;
		options.getItem(6).doClick();
		assertEquals(0, map[0][0]);
	}
	
	@Test
	public void enterBuildsNewWorldWithPlayerOnGrass() {
		for(int i = 0; i < 20; i++) {
			stand(3, 0);
			press(KeyEvent.VK_ENTER);
			assertEquals(2, map[y[0] / 16 + 1][x[0] / 16]);
			for(int col = 0; col < 16; col++) {
				for(int row : new int[] { 18, 19, 28 }) {
					assertEquals(3, map[row][col]);
				}
				assertEquals(8, map[30][col]);
				assertEquals(8, map[31][col]);
				int top = 0;
				while(map[top][col] != 1 && map[top][col] != 2) {
					top++;
				}
				// Only the dirt under a tree trunk is left without grass.
				assertTrue(map[top][col] == 2 || map[top - 1][col] == 5);
			}
		}
	}
	
	@Test
	public void sideKeysWalkIntoEmptyCellOrDigButNeverBedrock() {
		for(int side : new int[] { -1, 1 }) {
			int key = side < 0 ? KeyEvent.VK_A : KeyEvent.VK_D;
			// next is two columns from the start: after one step from column 5 to the left, the
			// cell ahead is column 3.
			int next = 5 + 2 * side;
			stand(5, 1);
			press(key);
			tick(5);
			assertEquals(80 + 16 * side, x[0]);
			
			map[10][next] = 4;
			press(key);
			assertEquals(0, map[10][next]);
			// Digging the side cell leaves grass on the dirt floor beneath it.
			assertEquals(2, map[11][next]);
			
			map[10][next] = 8;
			press(key);
			tick(5);
			assertEquals(8, map[10][next]);
			assertEquals(80 + 16 * side, x[0]);
		}
	}
	
	@Test
	public void upPlacesChosenBlockBelowAndDownDigs() {
		stand(5, 2);
		press(KeyEvent.VK_2);
		press(KeyEvent.VK_W);
		// Key 2 chose code 4, so W lifts the player 16 pixels and places cobble where the player
		// stood. The grass under that block turns back to dirt.
		assertEquals(144, y[0]);
		assertEquals(4, map[10][5]);
		assertEquals(1, map[11][5]);
		
		press(KeyEvent.VK_S);
		assertEquals(160, y[0]);
		assertEquals(0, map[10][5]);
		assertEquals(2, map[11][5]);
		
		map[11][5] = 8;
		press(KeyEvent.VK_S);
		assertEquals(160, y[0]);
		
		// A filled cell above: the player still rises, and nothing is placed.
		tick(1);
		map[9][5] = 1;
		press(KeyEvent.VK_W);
		assertEquals(144, y[0]);
		assertEquals(0, map[10][5]);
	}
	
	@Test
	public void diagonalKeysBreakOrBuildBelowAndStopAtEdge() {
		stand(5, 3);
		press(KeyEvent.VK_3);
		map[12][4] = 1;
		// Q clears the cell below and to the left, and the dirt under it becomes grass.
		press(KeyEvent.VK_Q);
		assertEquals(0, map[11][4]);
		assertEquals(2, map[12][4]);
		press(KeyEvent.VK_LEFT);
		assertEquals(5, map[11][4]);
		assertEquals(1, map[12][4]);
		
		press(KeyEvent.VK_E);
		assertEquals(0, map[11][6]);
		press(KeyEvent.VK_RIGHT);
		assertEquals(5, map[11][6]);
		
		// A filled side cell guards the diagonal, and bedrock is never broken.
		map[10][6] = 1;
		press(KeyEvent.VK_E);
		assertEquals(5, map[11][6]);
		map[10][4] = 0;
		map[11][4] = 8;
		press(KeyEvent.VK_Q);
		assertEquals(8, map[11][4]);
		
		// Column 0 and column 15 (x 240) are the grid edges, so this passes as long as no
		// exception is thrown.
		x[0] = 0;
		press(KeyEvent.VK_Q);
		x[0] = 240;
		press(KeyEvent.VK_E);
	}
	
	@Test
	public void numberKeysChooseHotbarBlock() throws Exception {
		int[] codes = { 2, 4, 5, 7 };
		int[] menuSelectX = get(mm, "menuSelectX");
		for(int i = 3; i >= 0; i--) {
			press(KeyEvent.VK_1 + i);
			assertEquals(codes[i], (int) (Integer) get(mm, "blockType"));
			// The hotbar marker moves 18 pixels per slot: key 1 gives 89 and key 4 gives 143.
			assertEquals(89 + 18 * i, menuSelectX[0]);
		}
	}
	
	@Test
	public void keysSaveAndLoadMapAndPlayer() throws Exception {
		stand(3, 3);
		map[20][3] = 9;
		press(KeyEvent.VK_K);
		String saved = new String(Files.readAllBytes(new File("map.mtf").toPath()));
		// The 32 by 16 grid gives 512 cells of two digits each, and four more digits hold the
		// player's column and row, so cell (20,3) starts at index 646 and "0310" means column 3,
		// row 10.
		assertTrue(saved.matches("\\d{1028}"));
		assertEquals("09", saved.substring((20 * 16 + 3) * 2, (20 * 16 + 3) * 2 + 2));
		assertTrue(saved.endsWith("0310"));
		
		stand(7, 0);
		press(KeyEvent.VK_L);
		assertEquals(9, map[20][3]);
		assertEquals(3, map[11][0]);
		assertEquals(48, x[0]);
		assertEquals(160, y[0]);
	}
	
	@Test
	public void loadWithoutMapPrintsErrorAndPlaysOn() {
		String before = Arrays.deepToString(map) + x[0] + "," + y[0];
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err));
		try {
			press(KeyEvent.VK_L);
			options.getItem(6).doClick();
		}
		finally {
			System.setErr(stderr);
		}
		// Three pieces means the exception name appears twice, once for the key and once for the
		// menu item.
		assertEquals(3, err.toString().split("FileNotFoundException").length);
		assertEquals(before, Arrays.deepToString(map) + x[0] + "," + y[0]);
	}
	
	@Test
	public void tickDropsPlayerAndSandAndClearsPlayersCell() {
		stand(5, 3);
		y[0] = 96;
		map[3][2] = 7;
		tick(1);
		// The player falls 4 pixels per tick, while sand drops all the way to rest on the stone
		// floor in a single tick.
		assertEquals(100, y[0]);
		assertEquals(0, map[3][2]);
		assertEquals(7, map[10][2]);
		
		tick(20);
		// From 100 the player needs 15 ticks to reach 160 and stops on the floor there.
		assertEquals(160, y[0]);
		
		map[10][5] = 1;
		tick(1);
		assertEquals(0, map[10][5]);
	}

}
