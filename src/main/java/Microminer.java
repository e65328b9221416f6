/*
 * Builds the game window: main creates the frame, builds the Options menu, then sizes and centres
 * the frame and adds an MM panel before showing it. Each menu item forwards to the static mm field
 * to restart, exit, toggle graphics, save or load. mm is set in launchGame, after the listeners
 * are attached and before the frame is shown, so clicks find it set.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Microminer extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private JMenuBar menuBar;
	private JMenu menu;
	private JMenuItem startMenuItem;
	private JMenuItem closeMenuItem;
	private JMenuItem checkBoxItem;
	private JMenuItem save;
	private JMenuItem load;
	/**
	 * Shared by the menu listeners; null until launchGame.
	 */
	private static MM mm;
	
	public static void main(String[] args) {
		Microminer microminer = new Microminer();
		microminer.buildMenuBar();
	}
	
	public void buildMenuBar() {
		menuBar = new JMenuBar();
		menu = new JMenu("Options");
		
		startMenuItem = new JMenuItem("New");
		startMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				mm.restartGame();
			}
		});
		menu.add(startMenuItem);
		
		closeMenuItem = new JMenuItem("Close");
		closeMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.exit(0);
			}
		});
		menu.add(closeMenuItem);
		
		menu.addSeparator();
		
		// Each click flips MM's graphics flag; the box starts unchecked while the panel starts
		// with full graphics, so checked means low graphics.
		checkBoxItem = new JCheckBoxMenuItem("Low Graphics");
		checkBoxItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				mm.changeGraphics();
			}
		});
		menu.add(checkBoxItem);
		
		menu.addSeparator();
		
		save = new JMenuItem("Save");
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				mm.saveMap();
			}
		});
		menu.add(save);
		
		load = new JMenuItem("Load");
		load.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					mm.loadMap();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		menu.add(load);
		
		menuBar.add(menu);
		
		buildGame();
	}
	
	public void buildGame() {
		setJMenuBar(menuBar);
		
		remove(menuBar);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Fixed outer size of the frame, including its decorations; the frame cannot be resized.
		setPreferredSize(new Dimension(262, 547));
		
		pack();
		setLocationRelativeTo(null);
		setResizable(false);
		
		launchGame();
	}
	
	public void launchGame() {
		add(mm = new MM());
		setVisible(true);
	}

}
