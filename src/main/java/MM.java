/*
 * Runs a small block-mining game on a 32-row by 16-column grid of integer block codes, drawn as
 * 16-pixel tiles. A Swing timer calls actionPerformed every 12 ms. Each tick applies gravity,
 * clears any block in the character's cell, settles sand, advances a horizontal slide and
 * repaints. Key presses call move, the build methods, block selection, save and load. The grid,
 * the character position in x[0]/y[0] and the currentRow/currentCol pair are shared by the tick
 * and key paths, and restartGame builds the world and drops the character onto grass.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class MM extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
/**
 * Timer period in milliseconds; with 4-pixel steps per tick, a one-block fall or slide takes 4
 * ticks, about 48 ms.
 */
private final int DELAY = 12;
	
	private final int BLOCK_SIZE = 16;
	private final int ROWS = 32;
	private final int COLS = 16;
	/**
	 * Only element 0 of the arrays sized by this is used: x[0]/y[0] hold the character's top-left
	 * pixel, menuSelectX[0]/menuSelectY[0] the hotbar selector's.
	 */
	private final int ALL_DOTS = ROWS * COLS;
	
	/**
	 * Code placed by building: 2, 4, 5 or 7, chosen with keys 1 to 4 and reset to 2 by buildMap.
	 */
	private int blockType = 0;
	
	/**
	 * Block codes indexed [row][col]: 0 is empty and 1 to 9 pick the image paint draws (1 dirt, 2
	 * grass, 3 smoothStone, 4 cobbleStone, 5 log, 6 leaf, 7 sand, 8 bedRock, 9 water); move and
	 * the build methods leave code 8 untouched.
	 */
	private int[][] map = new int[ROWS][COLS];
	
	private int x[] = new int[ALL_DOTS];
	private int y[] = new int[ALL_DOTS];
	private int menuSelectX[] = new int[ALL_DOTS];
	private int menuSelectY[] = new int[ALL_DOTS];
	
	/**
	 * Cell of the character, found by scanning for y[0]/16 and x[0]/16; addCave also overwrites
	 * these, so readers refresh them first or rely on the last gravity tick.
	 */
	private int currentRow;
	private int currentCol;
	/**
	 * Ticks into the current slide; it resets after the fourth 4-pixel step, so a slide covers
	 * exactly 16 pixels.
	 */
	private int slideSteps = 0;
	
	/**
	 * Set by the key handler just before move reads them, with exactly one true per call.
	 */
	private boolean left;
	private boolean right;
	private boolean up;
	private boolean down;
	/**
	 * True while gravity moved the character this tick; movement and build keys are ignored while
	 * set.
	 */
	private boolean falling = false;
	/**
	 * True draws the leaf image and the groundShader overlay, false draws lowLeaf and no overlay.
	 */
	private boolean graphics = true;
	
	/**
	 * Slide requests set by move and consumed by actionPerformed; while either is set, gravity is
	 * skipped.
	 */
	private boolean moveRight = false;
	private boolean moveLeft = false;
	
	private Timer timer;
	
	private Image dirt;
	private Image grass;
	private Image smoothStone;
	private Image sky;
	private Image character;
	private Image menu;
	private Image menuSelect;
	private Image cobbleStone;
	private Image log;
	private Image bedRock;
	private Image leaf;
	private Image sand;
	private Image groundShader;
	private Image lowLeaf;
	private Image water;
	
	private Writer writer = null;
	/**
	 * Save file, resolved against the working directory.
	 */
	private File file = new File("map.mtf");
	
	public MM() {
		addKeyListener(new TAdapter());
		
		// Import images
		
		ImageIcon iid = new ImageIcon(getClass().getResource("dirt.png"));
		dirt = iid.getImage();
		
		ImageIcon iig = new ImageIcon(getClass().getResource("grass.png"));
		grass = iig.getImage();
		
		ImageIcon iis = new ImageIcon(getClass().getResource("smoothstone.png"));
		smoothStone = iis.getImage();
		
		ImageIcon iiz = new ImageIcon(getClass().getResource("sky.png"));
		sky = iiz.getImage();
		
		ImageIcon iic = new ImageIcon(getClass().getResource("character.png"));
		character = iic.getImage();
		
		ImageIcon iim = new ImageIcon(getClass().getResource("menu.png"));
		menu = iim.getImage();
		
		ImageIcon iims = new ImageIcon(getClass().getResource("menuselect.png"));
		menuSelect = iims.getImage();
		
		ImageIcon iico = new ImageIcon(getClass().getResource("cobble.png"));
		cobbleStone = iico.getImage();
		
		ImageIcon iilog = new ImageIcon(getClass().getResource("log.png"));
		log = iilog.getImage();
		
		ImageIcon iil = new ImageIcon(getClass().getResource("leaf.png"));
		leaf = iil.getImage();
		
		ImageIcon iill = new ImageIcon(getClass().getResource("lowLeaf.png"));
		lowLeaf = iill.getImage();
		
		ImageIcon iibr = new ImageIcon(getClass().getResource("bedrock.png"));
		bedRock = iibr.getImage();
		
		ImageIcon iisa = new ImageIcon(getClass().getResource("sand.png"));
		sand = iisa.getImage();
		
		ImageIcon iiw = new ImageIcon(getClass().getResource("water.png"));
		water = iiw.getImage();
		
		ImageIcon iigs = new ImageIcon(getClass().getResource("groundShader.png"));
		groundShader = iigs.getImage();
		
		// Keys reach TAdapter only while the panel has focus.
		setFocusable(true);
		
		initGame();
	}
	
	public void initGame() {
		timer = new Timer(DELAY, this);
		timer.start();
		
		restartGame();
	}
	
	public void restartGame() {
		// Initial spawn location
		int r = (int) (Math.random() * COLS);
		x[0] = r * BLOCK_SIZE;
		y[0] = BLOCK_SIZE;
		
		// Initial selected item location
		menuSelectX[0] = 89;
		// Puts the selector on the first hotbar slot, matching blockType 2 set by buildMap.
		menuSelectY[0] = 472;
		
		buildMap();
		
		spawn();
		
		setFocusable(true);
	}
	
	/**
	 * Drops the character through empty cells: after y[0] grows by 16 the next row of the scan
	 * matches again, so one pass descends until a solid block is below, e.g. from row 1 down to
	 * row 12 over grass at row 13. If the block below is not grass (2), it picks another random
	 * column and recurses, keeping the current y[0].
	 */
	public void spawn() {
		for(int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
					currentRow = row;
					currentCol = col;
					if(map[currentRow+1][currentCol] == 0) {
						y[0] += BLOCK_SIZE;
					}
				}
			}
		}
		
		if(map[currentRow+1][currentCol] != 2) {
			int r = (int) (Math.random() * COLS);
			x[0] = r * BLOCK_SIZE;
			
			spawn();
		}
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		// Layers go back to front: sky, tiles, character, optional shader, hotbar, then text.
		g.drawImage(sky, 0, 0, this);
		
		Font small = new Font("Miriam", Font.BOLD, 20);
		
		g.setColor(Color.white);
		g.setFont(small);
		g.drawString("Psalm 18:2", 2, 463);
		
		for(int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				// Code 0 is left unpainted so the sky shows through.
				if(map[row][col] != 0) {
					if(map[row][col] == 1) {
						g.drawImage(dirt, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
					else if(map[row][col] == 2) {
						g.drawImage(grass, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
					else if (map[row][col] == 3) {
						g.drawImage(smoothStone, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
					else if (map[row][col] == 4) {
						g.drawImage(cobbleStone, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
					else if (map[row][col] == 5) {
						g.drawImage(log, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
					else if (map[row][col] == 6) {
						if(graphics) {
							g.drawImage(leaf, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
						}
						else {
							g.drawImage(lowLeaf, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
						}
					}
					else if (map[row][col] == 7) {
						g.drawImage(sand, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
					else if (map[row][col] == 8) {
						g.drawImage(bedRock, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
					else if (map[row][col] == 9) {
						g.drawImage(water, col * BLOCK_SIZE, row * BLOCK_SIZE, this);
					}
				}
			}
		}

		g.drawImage(character, x[0], y[0], this);	
		
		if(graphics) {
			g.drawImage(groundShader, 0, 0, this);
		}
		
		// Hotbar icons sit 18 pixels apart in the order of keys 1 to 4 (codes 2, 4, 5, 7); each
		// selector position those keys set is 3 pixels left of and above its icon.
		g.drawImage(menu, 87, 470, this);
		g.drawImage(grass, 92, 475, this);
		g.drawImage(cobbleStone, 110, 475, this);
		g.drawImage(log, 128, 475, this);
		g.drawImage(sand, 146, 475, this);
		g.drawImage(menuSelect, menuSelectX[0], menuSelectY[0], this);
		
		// The character's pixel position, drawn in black, then in white one pixel lower-right as a
		// shadow.
		String msg = x[0] + ", " + y[0];
		
		g.setColor(Color.black);
		g.setFont(small);
		g.drawString(msg, 2, 16);
		g.setColor(Color.white);
		g.drawString(msg, 3, 17);
		
		g.setColor(Color.black);
		g.drawString("v1.3", 210, 16);
		g.setColor(Color.white);
		g.drawString("v1.3", 211, 17);
		
		Toolkit.getDefaultToolkit().sync();
		g.dispose();
	}
	
	/**
	 * Order matters: stone fills rows 16 to 31, dirt overwrites some upper rows and adds grass,
	 * bedrock covers the bottom, trees need the grass tops, and caves cut rows 20 to 27 inside the
	 * stone. Trees and caves get three tries each, at 1-in-2 and 1-in-5 odds.
	 */
	public void buildMap() {
		clearMap();
		addStone();
		addDirt();
		addBedrock();
		for(int i = 0; i < 3; i++) {
			addTree();
		}
		for(int i = 0; i < 3; i++) {
			addCave();
		}
		
		blockType = 2;
	}
	
	public void clearMap() {
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				map[row][col] = 0;
			}
		}
	}
	
	public void addStone() {
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				if(row > 15) {
					map[row][col] = 3;
				}
			}
		}
	}
	
	public void addDirt() {
		for(int col = 0; col < COLS; col++) {
			// y1 is always below 15, so it becomes 13 or 14. A y2 of 18 to 24 is cut to 15 or 16,
			// while 15 to 17 is kept. E.g. r = 1 and y2 = 21 give dirt in rows 14 to 16 over the
			// stone.
			int y1 = (int) ((Math.random() * 10) + 5);
			int y2 = (int) ((Math.random() * 10) + 15);
			
			int r = (int) ((Math.random() * 2) + 1);
			
			if(y1 < 15) {
				y1 = 15 - r;
			}
			if(y2 > 17) {
				y2 = 17 - r;
			}
			
			for(int row = 0; row < ROWS; row++) {
				if(row >= y1 && row <= y2) {
					map[row][col] = 1;
				}
				// The top dirt cell, with empty above, becomes grass; && keeps row 0 from reading
				// map[-1], since row 0 is never dirt.
				if(map[row][col] == 1 && map[row-1][col] == 0) {
					map[row][col] = 2;
				}
			}
		}
	}
	public void addBedrock() {
		for(int col = 0; col < COLS; col++) {
			// Rows 30 and 31 are always bedrock; row 29 joins them in columns where r is 1, giving
			// an uneven top.
			int r = (int) (Math.random() * 2);
			map[30-r][col] = 8;
			map[30][col] = 8;
			map[31][col] = 8;
		}
	}
	
	/**
	 * Half the time, picks a random column, turns its grass cell with empty above into dirt and
	 * stacks a four-block log trunk on it. Leaves start at the trunk's third block: four rows tall
	 * one column out, two rows two columns out, and two rows above the trunk top. The r checks
	 * keep side columns within 0 to 15.
	 */
	public void addTree() {
		int r = (int) (Math.random() * 2);
		if(r == 1) {
			r = (int) (Math.random() * COLS);
			for(int row = 0; row < ROWS; row++) {
				if(map[row][r] == 2) {
					if(map[row - 1][r] == 0) {
						map[row][r] = 1;
						for(int i = 1; i < 5; i++) {
							map[row - i][r] = 5;
							if(i == 3 && r > 0) {
								for(int j = 3; j < 7; j++) {
									map[row - j][r - 1] = 6;
								}
							}
							if(i == 3 && r < 15) {
								for(int j = 3; j < 7; j++) {
									map[row - j][r + 1] = 6;
								}
							}
							if(i == 3 && r > 1) {
								for(int j = 3; j < 5; j++) {
									map[row - j][r - 2] = 6;
								}
							}
							if(i == 3 && r < 14) {
								for(int j = 3; j < 5; j++) {
									map[row - j][r + 2] = 6;
								}
							}
							if(i == 4) {
								for(int j = 5; j < 7; j++) {
									map[row - j][r] = 6;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * One time in five, picks a row from 20 to 24 and in every column clears three cells starting
	 * at that row or the one below, so the tunnel wanders by one row. The lowest cleared cell is
	 * row 27, above the bedrock.
	 */
	public void addCave() {
		int r = (int) (Math.random() * 5);
		if(r == 1) {
			currentCol = (int) (Math.random() * COLS);
			r = (int) ((Math.random() * 5) + 20);
			for(int row = 0; row < ROWS; row++) {
				if(row == r) {
					currentRow = r;
				}
			}
			for(int col = 0; col < COLS; col++) {
				r = (int) (Math.random() * 2);
				for(int i = 0; i < 3; i++) {
					map[currentRow+r+i][col] = 0;
				}
			}
		}
	}
	
	/**
	 * Writes one line: each of the 512 cells as two digits in row-major order (1024 characters),
	 * then the character's column and row as two digits each, for 1028 characters. E.g. a
	 * character at pixel (80, 192) ends the line with 0512. Positions are floored to whole blocks,
	 * so a mid-slide or mid-fall offset is lost. I/O errors are printed and the writer is closed
	 * in finally.
	 */
	public void saveMap() {
		String mapString = "";
		
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				if(map[row][col] > 9) {
					mapString += map[row][col] + "";
				}
				else if(map[row][col] <= 9) {
					mapString += "0" + map[row][col] + "";
				}
			}
		}
		
		if(x[0]/BLOCK_SIZE < 10) {
			mapString += "0" + ((x[0]/BLOCK_SIZE) + "");
		}
		else {
			mapString += (x[0]/BLOCK_SIZE) + "";
		}
		if(y[0]/BLOCK_SIZE < 10) {
			mapString += "0" + ((y[0]/BLOCK_SIZE) + "");
		}
		else {
			mapString += (y[0]/BLOCK_SIZE) + "";
		}
		
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(mapString);
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(writer != null) {
					writer.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the first whitespace-delimited token, expecting saveMap's layout, two characters per
	 * cell. The column sits at 1024 to 1025 and the row runs from 1026 to the end; both are scaled
	 * back to pixels. A missing file throws before anything changes; a short or non-numeric token
	 * throws midway and can leave the grid partly overwritten.
	 */
	public void loadMap() throws FileNotFoundException {
		int offset = 0;
		
		Scanner in = new Scanner(file);

		String mapString = in.next();
		in.close();
		
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				map[row][col] = Integer.parseInt(mapString.substring(offset, offset + 2));
				
				offset += 2;
			}
		}
		
		x[0] = Integer.parseInt(mapString.substring(1024, 1026)) * BLOCK_SIZE;
		y[0] = Integer.parseInt(mapString.substring(1026)) * BLOCK_SIZE;
	}
	
	public void changeGraphics() {
		if(graphics) {
			graphics = false;
		}
		else {
			graphics = true;
		}
	}
	
	/**
	 * Left and right either start a slide into an empty side cell or dig out the side block
	 * without moving; a bedrock side cell stops both. Up places blockType in the character's own
	 * cell when the cell above is empty, and down steps one block and clears the cell entered.
	 */
	public void move() {
		
		// x[0] of at least 16 keeps column - 1 at 0 or more.
		if(left && x[0] >= BLOCK_SIZE) {
			if(map[y[0]/BLOCK_SIZE][(x[0]/BLOCK_SIZE) - 1] != 8) {
				for(int row = 0; row < ROWS; row++) {
					for(int col = 0; col < COLS; col++) {
						if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
							currentRow = row;
							currentCol = col;
						}
					}
				}
				if(map[currentRow][currentCol - 1] == 0) {
					moveLeft();
				}
				else if(map[currentRow][currentCol - 1] != 0) {
					// Digging exposes the dirt beneath, which becomes grass.
					map[currentRow][currentCol - 1] = 0; 
					if(map[currentRow + 1][currentCol - 1] == 1) {
						map[currentRow + 1][currentCol - 1] = 2;
					}
				}
			}
			
		}
		// x[0] of at most 224 means column 14 or less, so column + 1 stays in range.
		if(right && x[0] <= 224) {
			if(map[y[0]/BLOCK_SIZE][(x[0]/BLOCK_SIZE) + 1] != 8) {
				for(int row = 0; row < ROWS; row++) {
					for(int col = 0; col < COLS; col++) {
						if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
							currentRow = row;
							currentCol = col;
						}
					}
				}
				if(map[currentRow][currentCol + 1] == 0) {
					moveRight();
				}
				else if(map[currentRow][currentCol + 1] != 0) {
					map[currentRow][currentCol + 1] = 0; 
					if(map[currentRow + 1][currentCol + 1] == 1) {
						map[currentRow + 1][currentCol + 1] = 2;
					}
				}
			}
		}
		if(up && y[0] >= BLOCK_SIZE) {
			for(int row = 0; row < ROWS; row++) {
				for(int col = 0; col < COLS; col++) {
					if(map[currentRow-1][currentCol] == 0 && y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
						if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
							// Builds a pillar: the block goes where the character stands and the
							// character then rises one block.
							map[row][col] = blockType;
						}
					
						// Grass now covered turns back to dirt.
						if(map[row + 1][col] == 2) {
							map[row + 1][col] = 1;
						}
					}
				}
			}
			// The rise happens even when the cell above is solid; checkPosition on the next tick
			// then clears the cell the character moved into.
			y[0] -= BLOCK_SIZE;
		}
		// y[0] of at most 464 keeps the row at 29 or less, so the rows read after the step stay in
		// range.
		if(down && y[0] <= 464) {
			if(map[(y[0]/BLOCK_SIZE) + 1][x[0]/BLOCK_SIZE] != 8) {
				y[0] += BLOCK_SIZE;
				for(int row = 0; row < ROWS; row++) {
					for(int col = 0; col < COLS; col++) {
						if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
							// The entered cell is dug out; dirt beneath it becomes grass.
							map[row][col] = 0;
							if(map[row + 1][col] == 1) {
								map[row + 1][col] = 2;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only flags the slide; actionPerformed does the 4-pixel steps.
	 */
	public void moveLeft() {
		moveLeft = true;
		moveRight = false;
	}
	
	public void moveRight() {
		moveRight = true;
		moveLeft = false;
	}
	
	/**
	 * Toggles the block diagonally below-left, only while the cell directly left is empty. An
	 * empty target gets blockType and grass below it becomes dirt; a solid one is removed and dirt
	 * below it becomes grass. A bedrock target is left alone, and the key handler calls this only
	 * when the column is above 0.
	 */
	public void buildLeft() {
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
					if(map[(y[0]/BLOCK_SIZE) + 1][(x[0]/BLOCK_SIZE) - 1] != 8) {
						if(map[row + 1][col - 1] == 0) {
							if(map[row + 1][col - 1] == 0 && map[row][col - 1] == 0) {
								map[row + 1][col - 1] = blockType; 
	
								if(map[row + 2][col - 1] == 2) {
									map[row + 2][col - 1] = 1;
								}
							}
						}
						else if(map[row][col - 1] == 0) {
							map[row + 1][col - 1] = 0; 
	
							if(map[row + 2][col - 1] == 1) {
								map[row + 2][col - 1] = 2;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of buildLeft for the lower-right diagonal; the key handler calls it only below column
	 * 15.
	 */
	public void buildRight() {
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
					if(map[(y[0]/BLOCK_SIZE) + 1][(x[0]/BLOCK_SIZE) + 1] != 8) {
						if(map[row + 1][col + 1] == 0) {
							if(map[row + 1][col + 1] == 0 && map[row][col + 1] == 0) {
								map[row + 1][col + 1] = blockType; 
	
								if(map[row + 2][col + 1] == 2) {
									map[row + 2][col + 1] = 1;
								}
							}
						}
						else if(map[row][col + 1] == 0) {
							map[row + 1][col + 1] = 0; 
	
							if(map[row + 2][col + 1] == 1) {
								map[row + 2][col + 1] = 2;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs before move for W, so the character's own cell is empty when move decides whether to
	 * place a block there.
	 */
	public void breakUp() {
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
					if(map[row][col] != 0) {
						map[row][col] = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Drops the character 4 pixels a tick while the cell below its floored row is empty, so one
	 * block takes 4 ticks; falling then holds off the movement keys.
	 */
	public void gravity() {
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				if(y[0]/BLOCK_SIZE == row && x[0]/BLOCK_SIZE == col) {
					currentRow = row;
					currentCol = col;
				}
			}
		}
		if(map[currentRow+1][currentCol] == 0) {
			y[0] += 4;
			falling = true;
		}
		else {
			falling = false;
		}
	}
	
	/**
	 * Clears the cell under the sprite's top-left corner, so after each tick that cell is empty.
	 */
	public void checkPosition() {
		if(map[y[0]/BLOCK_SIZE][x[0]/BLOCK_SIZE] != 0) {
			while(map[y[0]/BLOCK_SIZE][x[0]/BLOCK_SIZE] != 0) {
				map[y[0]/BLOCK_SIZE][x[0]/BLOCK_SIZE] = 0;
			}
		}
	}
	
	/**
	 * Scanning top-down, sand moved into row+1 is seen again on the next row, so it drops through
	 * a whole gap in one tick: sand at row 10 over empty rows 11 to 13 and stone at 14 ends at row
	 * 13.
	 */
	public void checkSand() {
		for(int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				if(map[row][col] == 7 && map[row+1][col] == 0) {
					map[row][col] = 0;
					map[row+1][col] = 7;
				}
			}
		}
	}

	
	/**
	 * Gravity is skipped during a slide, so a slide over a gap finishes horizontally before
	 * falling starts. After the fourth 4-pixel step, slideSteps resets and falling is set, keeping
	 * keys blocked until the next tick's gravity re-evaluates it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(!moveLeft && !moveRight) {
			gravity();
		}
		checkPosition();
		checkSand();
		
		if(moveRight) {
			x[0] += 4;
			slideSteps++;
			if(slideSteps > 3) {
				slideSteps = 0;
				moveRight = false;
				if(!falling) {
					falling = true;
				}
			}
		}
		else if(moveLeft) {
			x[0] -= 4;
			slideSteps++;
			if(slideSteps > 3) {
				slideSteps = 0;
				moveLeft = false;
				if(!falling) {
					falling = true;
				}
			}
		}
		
		repaint();
	}
	
	/**
	 * A and D need the character settled and block-aligned horizontally, so a new slide cannot
	 * start mid-slide. W, S and the build keys need it settled only, while Enter, 1 to 4, K and L
	 * work at any time.
	 */
	private class TAdapter extends KeyAdapter {
		
		@Override
		public void keyPressed(KeyEvent e) {
			
			int key = e.getKeyCode();
			
			if((key == KeyEvent.VK_A) && (!falling) && (x[0] % BLOCK_SIZE == 0)) {
				right = false;
				left = true;
				up = false;
				down = false;
				move();
			}
			else if((key == KeyEvent.VK_D) && (!falling) && (x[0] % BLOCK_SIZE == 0)) {
				left = false;
				right = true;
				up = false;
				down = false;
				move();
			}
			else if((key == KeyEvent.VK_W) && (!falling)) {
				up = true;
				down = false;
				right = false;
				left = false;
				breakUp();
				move();
			}
			else if((key == KeyEvent.VK_S) && (!falling)) {
				up = false;
				down = true;
				right = false;
				left = false;
				move();
			}
			else if(key == KeyEvent.VK_ENTER) {
				restartGame();
			}
			else if((key == KeyEvent.VK_LEFT || key == KeyEvent.VK_Q) && (!falling)) {
				if(x[0]/BLOCK_SIZE > 0) {
					buildLeft();
				}
			}
			else if((key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_E) && (!falling)) {
				if(x[0]/BLOCK_SIZE < 15) {
					buildRight();
				}
			}
			else if(key == KeyEvent.VK_1) {
				menuSelectX[0] = 89;
				menuSelectY[0] = 472;
				blockType = 2;
			}
			else if(key == KeyEvent.VK_2) {
				menuSelectX[0] = 107;
				menuSelectY[0] = 472;
				blockType = 4;
			}
			else if(key == KeyEvent.VK_3) {
				menuSelectX[0] = 125;
				menuSelectY[0] = 472;
				blockType = 5;
			}
			else if(key == KeyEvent.VK_4) {
				menuSelectX[0] = 143;
				menuSelectY[0] = 472;
				blockType = 7;
			}
			else if(key == KeyEvent.VK_K) {
				saveMap();
			}
			else if(key == KeyEvent.VK_L) {
				try {
					loadMap();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
