/*
 * Runs the application as a MIDlet: the constructor loads settings and sounds, shows the welcome
 * screen, and then builds the menu list, the text form, the cable images and the game canvas.
 * Every screen change goes through ShowWindow, which updates the numeric code in currentScreen,
 * while commandAction turns the pressed command and the menu's selectedIndex into the next code.
 * One MenuList is refilled by showMenu for both the main and skill menus, and one HighScoreForm
 * serves help, about and messages, with its commands swapped on each visit. Sounds play through a
 * small array of MIDI players addressed by an index starting at 1.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point. Screens are numeric states in currentScreen: a menu pick leads to
 * ShowWindow(currentScreen * 10 + menuList.selectedIndex), and Back or Ok leads to ShowWindow(currentScreen
 * / 10).
 */
public class Joints extends MIDlet implements CommandListener {
				
	public Display display;	

	public GameSkill gameSkill;
	
	public GameTimer gameTimer;
	
	public Cell prevClickedCell = null;
			
	private PipeGame gameView = null;
		
	private WelcomeScreen welcomeScreen; 
	
	Settings settings;
	
	int currentScreen;
		
	MenuList menuList;
	
	private TextLoader helpText;
	
	private	Command okCommand = new Command("Ok", Command.OK, 2);
	private	Command backCommand = new Command("BACK", Command.CANCEL, 1);
	private	Command exitCommand = new Command("EXIT", Command.CANCEL, 2);
	private	Command selectCommand = new Command("SELECT", Command.OK, 1);	
	private	Command proceedCommand = new Command("Proceed", Command.OK, 1);
	
	private HighScoreForm highScoreForm = null;
	
	public short start1 = 0;
			
	private boolean  soundReady=false;
	
	/**
	 * players[i] plays soundFiles[i]; playSound and stopSound take an index one higher than the
	 * array position.
	 */
	private String[] soundFiles={"0.mid","1.mid","2.mid"};	
	 
	private Player[] players=new Player[soundFiles.length];
					
	int screenWidth;
	int screenHeight;
	
	/**
	 * Key codes of the left and right soft keys, which the menu and the text form test.
	 */
	int leftSoftKey = -6;
	int rightSoftKey = -7;
		
	private int skillIndex;
	
	public int clickCount=0;
	
	/**
	 * Cell.loadImages runs before the PipeGame is created. ShowWindow(0) uses only the display and
	 * the welcome screen, so it can run before menuList exists.
	 */
	public Joints() {
		
		display=Display.getDisplay(this);
		settings=new Settings();		
		settings.load();
		welcomeScreen = new WelcomeScreen(this);
		loadSounds();
		ShowWindow(0);		
		TextPainter.init();				
		try {
			menuList = new MenuList("Menu1", this);			
		}catch (Exception e) {}
					
		menuList.setCommandListener(this);
		
		highScoreForm = new HighScoreForm("High score", this);
		highScoreForm.setCommandListener(this);
				
		Cell.loadImages(); 
					
		gameTimer = new GameTimer(this);		
		gameView = new PipeGame(this);		
		helpText=new TextLoader("/Game.txt");
	}
		
	/**
	 * Switches the canvas to full screen and records a fixed 320 by 240 size, whatever the canvas
	 * itself reports.
	 */
	public void setScreen(Canvas canvas) {
		
		canvas.setFullScreenMode(true);
		
		screenWidth = 320;
		screenHeight = 240;
		
	}
		
	/**
	 * Returns to the skill menu (code 10).
	 */
	public void resumeMidlet() {
		ShowWindow(10); 
	}
		
	/**
	 * Formats elapsed milliseconds as minutes:seconds without zero padding, so 125000 ms gives
	 * 2:5; minutes do not wrap into hours, so 3725000 ms gives 62:5.
	 */
	public String getTime() {
		
		long currentTime = gameTimer.getElapsed();
									  
		return ""+currentTime / 60000  + ":" + currentTime / 1000  % 60;
	
	}
		
	public long getElapsedTime() {
			
		return gameTimer.getElapsed();
				
	}
		
	/**
	 * Code 1 fills the main menu and code 10 the skill menu; code 11 flips the sound setting,
	 * saves it and rebuilds the main menu. The item order sets the codes that commandAction
	 * builds: main rows 0 to 4 lead to 10 to 14, and skill rows 0 to 4 lead to 100 to 104.
	 */
	private void showMenu(int cmd) {
		 
		MenuList menu;
		
		switch (cmd) {
	
			// main menu
			case 1:    				
				menu = menuList;

				// remove current items				
				int itemCount = menu.itemCount;				
				for (int i = 0; i < itemCount; i++) { 
					menuList.removeItem(0); 
				}
				
				// append menu items
				menuList.append("NEW GAME");
					
				// The sound row shows the current setting and always sits at index 1, where
				// ShowWindow(11) puts the cursor.
				if (!settings.soundOff ) {
					menuList.append("SOUND ON");	
				}	
				else {
					menuList.append("SOUND OFF");	
				}						
			
				menuList.append("HELP");				
				menuList.append("ABOUT US");				
				menuList.append("EXIT");
					
				// Back is dropped on the main menu and added on the skill menu, where it leads to
				// code 10 / 10 = 1.
				menuList.removeCommand(backCommand); 				
			 
				break;

			// new game (skill) menu
			case 10:
			
				menu = menuList;

				// remove current items				
				itemCount = menu.itemCount;							
				for (int i = 0; i < itemCount; i++) { 
					menuList.removeItem(0); 
				}
				// append menu items
		
				menuList.append("BEGINNER");
				menuList.append("NORMAL");
				menuList.append("PROFICIENT");
				menuList.append("EXPERT");
				menuList.append("CRAZED");
								
				menuList.removeCommand(exitCommand);				
				menuList.addCommand(backCommand); 				
			
				break;
			
			// toggle sound and rebuild the main menu
			case 11:
				if (!settings.soundOff)
				{
					settings.soundOff = true;
				}
				else if (settings.soundOff ){					
						settings.soundOff =false;
										
				  }				
				settings.save();				
				showMenu(1);				
				break;
			
		}
				
		 // Added on every rebuild because commandAction removes selectCommand each time it is
		 // pressed.
		 menuList.addCommand(selectCommand);

	 }
					
	/**
	 * Shows the screen for a code and records it in currentScreen: 0 welcome, 1 main menu, 10
	 * skill menu, 11 sound toggle, 12 help, 13 about, 14 exit, 100 to 104 a game, 1210 to 1213 the
	 * form with Ok. Unknown codes do nothing.
	 */
	public void ShowWindow(int command) {
		
		switch (command) {
		
			case 0:
			
			display.setCurrent(welcomeScreen);
			
			currentScreen = 0;
			
				break;
				
			case 1: 
			case 10:
			case 11:
				
				showMenu(command);	
				
					// On a return to the main menu the cursor goes back to the row that was left:
					// 3 from about, 2 from help, otherwise 0.
					if (command == 1) {
					
						if(currentScreen == 13) {
							  
							  // return from the about screen
							  display.setCurrent(menuList);
							 
							  menuList.selectedIndex = 3;
					    } 
					
					    else if(currentScreen == 12) {
							
							display.setCurrent(menuList);							  
							menuList.selectedIndex = 2;						  					  
											           
						} else {
							
							display.setCurrent(menuList);							
							
							menuList.selectedIndex = 0;													
											   
						} 
					}	
					else if (command != 13 && (command / 100) == 0){  	
						if (command == 11) {				
							display.setCurrent(menuList); 
							menuList.selectedIndex = 1; 							
							
						}
						else{
							display.setCurrent(menuList);
							// Coming back from a game at 101 to 104 puts the cursor on that skill;
							// coming from 100 or 10 puts it on 0; from any other screen it stays
							// where it was.
							if (currentScreen != 100 && currentScreen != 10) {					  
							   if(currentScreen == 101) {
									  
								menuList.selectedIndex = 1;						  
									
							   } 
								else if(currentScreen == 102) {
									
									menuList.selectedIndex = 2;
								} 
								else if(currentScreen == 103) {
									
									menuList.selectedIndex = 3;
								} 
								else if(currentScreen == 104) {
									
									menuList.selectedIndex = 4;
								}
							}  							
							else {

					  	 		menuList.selectedIndex = 0;						
							}
								
						}
					 }
					else {
						display.setCurrent(menuList);
					}
					
						// Code 11 is stored as 1, so later selects and Backs after the sound
						// toggle behave as on the main menu.
						currentScreen = command;
					  
						if (currentScreen == 11 ) 
						{
							currentScreen = 1;
						}
					
				break;
				
	
			case 100:			
			case 101:
			case 102:			
			case 103:
			case 104:		 
			
				// set skill
				skillIndex = (command/100  - 1) * 100 + command % 100 + 1;
									  
				// Switch to the selected screen						  
				if(skillIndex == 1) {
				  
					currentScreen = 100;
					gameSkill = GameSkill.BEGINNER;
					
				} else if(skillIndex == 2) {
					currentScreen = 101;
					gameSkill = GameSkill.NORMAL;
				} else if(skillIndex == 3) {
					currentScreen = 102;
					gameSkill = GameSkill.PROFICIENT;
				} else if(skillIndex == 4) {
					currentScreen = 103;
					gameSkill = GameSkill.EXPERT;
				} else {
					currentScreen = 104;
					gameSkill = GameSkill.CRAZED;
				}				 
				 startGame(gameSkill); 							
				 display.setCurrent(gameView);
				 
				 break;
				
			case 12:
				
				currentScreen = 12;	
				// The form is shared, so each visit sets its title and text and swaps Proceed for
				// Back; Back then leads to code 1.
				highScoreForm.setTitle("Help");
				highScoreForm.setText(helpText.load("Help"));
				highScoreForm.removeCommand(proceedCommand);
				highScoreForm.addCommand(backCommand);
				display.setCurrent(highScoreForm);
				break;
				
			case 13:
		
				  currentScreen = 13; 
				  
				  highScoreForm.setTitle("About");	
				  
				  highScoreForm.setText(helpText.load("About")); 
				  
				  highScoreForm.setText("Developed by:" +"\r"
									   +"Example Soft" 	+ "\r" +"Application Name:" + "\r" 
									 +"Joints " + "\r" +"Version:" +"\r" +"1.0" );							   
									  
				  highScoreForm.removeCommand(proceedCommand);
				  highScoreForm.addCommand(backCommand);
				
				  display.setCurrent(highScoreForm);
				  
				  break;
				
			case 14:			
				// destroyApp saves settings and calls notifyDestroyed before currentScreen is set.
				destroyApp(true);
					currentScreen = 14;
				break;				
			case 1210:			
					
				  highScoreForm.removeCommand(proceedCommand);
				  
				  highScoreForm.addCommand(okCommand);				
				  display.setCurrent(highScoreForm);				 
				  currentScreen = 1210;
					
				  break;
							  
			case 1211:
		
				  highScoreForm.removeCommand(proceedCommand);				  
				  highScoreForm.addCommand(okCommand);				
				  display.setCurrent(highScoreForm);				 
				  currentScreen = 1211;
		
				  break;

			case 1212:
					
					  highScoreForm.removeCommand(proceedCommand);					  
					  highScoreForm.addCommand(okCommand);					
					  display.setCurrent(highScoreForm);					 
					  currentScreen = 1213;				 
					 
					  break;
					
			case 1213:
					
					  highScoreForm.removeCommand(proceedCommand);					 
					  highScoreForm.addCommand(okCommand);				
					  display.setCurrent(highScoreForm);					 
					  currentScreen = 1212;
					 
					  break;
			
		}
		
	}
	 
	protected void startApp() {		
		// The screen set in the constructor is shown again now that the MIDlet is active.
		display.setCurrent(display.getCurrent());
	}
		
	protected void pauseApp() {		
	}
		
	/**
	 * Marks the settings as closing, pauses 50 ms and then saves before telling the platform the
	 * MIDlet is done; an interrupted sleep is ignored and the save still happens.
	 */
	protected void destroyApp(boolean unconditional) {			
				
		settings.closing = true;
		
		try{
			
			 Thread.sleep(50); 
		
		}catch (Exception e) {}
		
			settings.save();
			
			notifyDestroyed();
			
	}
			
	/**
	 * Shows s on the shared form with Ok, which commandAction then turns into currentScreen / 10.
	 */
	public void alertShow(String s) { 
		
		highScoreForm.setTitle("Massage");	
		highScoreForm.setText(s);	
		highScoreForm.addCommand(okCommand);		
		display.setCurrent(highScoreForm);
	
	}	
		
	/**
	 * Select, the list's implicit select and Proceed go to currentScreen * 10 plus the menu's
	 * selectedIndex; Back and Ok go to currentScreen / 10; Exit ends the app. From the main menu
	 * (1) with row 2 chosen, 1 * 10 + 2 = 12 shows help, and Back there gives 12 / 10 = 1.
	 */
	public void commandAction(Command command, Displayable displayable) {		

		// Select and Ok are removed once pressed; showMenu and the screens that need Ok add them
		// again.
		if (command == selectCommand) {			
				
			menuList.removeCommand(selectCommand);			
		}
		else if(command == okCommand ){
				
			highScoreForm.removeCommand(okCommand);			 
		}
		if(command == List.SELECT_COMMAND || command == selectCommand || command == proceedCommand) {
							
			int cmd;
			int group = currentScreen / 10; 
			
			if (group == 0)	{
						
				// main menu       
					cmd = menuList.selectedIndex; 
						
					// Codes below 10 count as the main menu here, and choosing row 3 there also
					// calls settings.applyChoice before moving on.
					if(cmd == 3) {	 			
								
						settings.applyChoice();
												 
					} 
						
			} else {
					
				// skill window			    
					cmd = menuList.selectedIndex;               
			}
				
			// Determine new state
			ShowWindow(currentScreen * 10 + cmd);				
				
		}  
		else if(command == backCommand || command == okCommand) {
					 			
			ShowWindow(currentScreen / 10);	
			
		}  
		else if(command == exitCommand) {
			
			destroyApp(true);
			
		}
		
	}
			
	/**
	 * Reads a resource fully: getLength reads one stream to the end to count its bytes, then a
	 * second stream fills an array of that size. A missing resource makes the count fail inside
	 * its catch, so the length is 0.
	 */
	public byte[] readFromFile(String fileName) {
			
		byte[] b = new byte[getLength(fileName)];		
		DataInputStream data = new DataInputStream(getClass().getResourceAsStream(fileName));
		
	    try {				
	      data.readFully(b, 0, b.length);
	      data.close();					
				
	    } catch (Exception e) {}
	    
		return b;
			
	}
		
	public int getLength(String fileName) {		
			
		int count = 0;
		DataInputStream data = new DataInputStream(getClass().getResourceAsStream(fileName));				

	    try {

	      while (data.read() != -1) {
	        count++;
	      }
	      
	      data.close();
	      
	    } catch (Exception e) {}
		
		return count;
			
	}
	  
	public static void backLightOn() {
	}
		
	/**
	 * Resets the game view's clock, win, pointer and scroll state, applies the skill, clears click
	 * tracking and restarts the timer. A null argument keeps the previous skill, and gameSkill is
	 * set before setLevel reads it.
	 */
	public void startGame(GameSkill gameLevel) {
				
		gameView.seconds = 0;
		gameView.minutes = 0;
		gameView.hours = 0;								
		gameView.tickFlag = 0;
		gameView.solved = false;
		gameView.pointerDown = false;
		gameView.winFrame = 0;
						
		this.gameSkill = gameLevel != null ? gameLevel : this.gameSkill;
	
		// set skill level
		gameView.setLevel(this.gameSkill);
		gameView.dragDelta = 0;
		gameView.scrollOffset = 0;
		clickCount=0;		
		prevClickedCell = null;
		gameTimer.reset();
		gameTimer.start(); 
	}
		
	/**
	 * Plays soundFiles[index - 1] when sound is on. Every other player is deallocated and stopped
	 * first, the chosen one is created and prefetched if it is null, and it starts only when it is
	 * not already playing. An index outside 1 to 3 throws inside the try and plays nothing.
	 */
	public void playSound( int index ) {	 		
		
		if(!settings.soundOff) {
			 
			try {				
				for ( int i = 0; i < players.length; i++ ) {
												
				  if(( index-1 ) !=i ){
															
					if(players[i] != null) {											
							players[i].deallocate();
							players[i].stop();							
					  }
				   }
				}				
					
				// Players are created lazily, and again after stopSound has nulled them.
				if(players[( index-1 )] == null) 
				{				
					players[( index-1 )]=Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/"+soundFiles[( index-1 )])), "audio/midi" );
					players[( index-1 )].realize();
					players[( index-1 )].prefetch();
					  
				 }				
			
				if(players[( index-1 )].getState()!=Player.STARTED) {			
			
												
					if(players[( index-1 )] == null){			
						players[( index-1 )]=Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/"+soundFiles[( index-1 )])), "audio/midi" );
						
					}
					// Indexes 1 to 3 cover all three files, so each sound is set to play once.
					if( index == 2  || index == 3 || index == 1){
						
						players[( index-1 )].setLoopCount ( 1 ); 
					}
					else {
						
						players[( index-1 )].setLoopCount ( -1 );
					}
													
					players[( index-1 )].start();
												
				}
											
			}catch ( Exception e ) {}
								
		}
		 		
	}
		
	/**
	 * Closes and nulls the player for index so that the next playSound builds a new one; other
	 * players are left alone.
	 */
	public void stopSound( int index ) {	 		
		
		try {
			
			 for ( int i = 0; i < players.length; i++ ) {
				 if((index-1)==i){
					if(players[i] != null) {
						
						players[i].deallocate();
						players[i].stop(); 
						players[i].close(); 						
						players[i] = null;
					}
				 }
			 }
		}catch(Exception e) {
					 
		}
		
	}
	
	/**
	 * Builds the players up front from /sound. A failure stops the loop, and the remaining entries
	 * stay null for playSound to create.
	 */
	private void loadSounds(){				
		
		try {				
			for ( int i = 0; i < players.length; i++) {					
				players[i]=Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/"+soundFiles[i])), "audio/midi" );
			}			
					
		} catch ( Exception e ) {}
					
	}
		  
}
